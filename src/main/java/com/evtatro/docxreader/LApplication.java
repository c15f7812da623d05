/*
 * Keeps the one Application instance in a static field so static helpers can reach a context
 * without an activity, and sets up the DBFlow database at process start. onCreate stores the
 * instance before it initialises FlowManager. AdsManager.formatSize, ToastUtils and
 * LocaleTranslator all go through getAppContext, so they only work after onCreate has run. Screens
 * call checkStoragePermission with their own request code and read the answer in their result
 * callbacks.
 */
package com.evtatro.docxreader;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.raizlabs.android.dbflow.config.FlowManager;

public class LApplication extends Application {

    /**
     * Shared for the whole process and null until onCreate assigns it.
     */
    private static LApplication instance;

    public static Context getAppContext() {
        return instance;
    }

    /**
     * True when storage access is held. Otherwise it is asked for with the request code and false
     * is returned: on API 30+ the all-files-access settings screen answers in
     * ActivityBase.onActivityResult, below it the permission dialog in onRequestPermissionsResult.
     */
    public static boolean checkStoragePermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                return true;
            }
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
            return false;
        }
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // One missing permission is enough to request both together, so the system dialog is asked
        // for at most once per call.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so the context is already available to anything that runs during the
        // database setup below.
        instance = this;
        FlowManager.init(this);
    }
}
