/*
 * Shows toasts through the application context, so callers need no activity, but
 * LApplication.onCreate must already have run.
 */
package com.evtatro.docxreader.utils;

import android.widget.Toast;

import com.evtatro.docxreader.LApplication;

public class ToastUtils {

    public static void showToast(String message) {
        Toast.makeText(LApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String message) {
        Toast.makeText(LApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
    }
}
