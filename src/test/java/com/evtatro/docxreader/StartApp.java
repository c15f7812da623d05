/*
 * Runs the app in Robolectric outside the test suite and prints the screen it reaches. main passes
 * the optional file path through a system property and runs the Screen test class with JUnitCore.
 * Screen starts either the home activity or the viewer on a VIEW intent, waits for it to settle
 * and dumps the visible view tree. setUpHost, allowAllFiles and idleUntil are shared with AppHost,
 * which relies on them for every screen test.
 */
package com.evtatro.docxreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtatro.docxreader.ui.ActivityMain;
import com.evtatro.docxreader.ui.ActivityShowFile;

import java.io.File;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host here, and prints what the screen shows: the home
 * screen, or with a file path the viewer that another app's VIEW intent opens for that file.
 * Not a surefire test (its name matches none of surefire's patterns). Run it with
 *   mvn -q test-compile exec:exec@start [-Dfile=path/to/document.docx]
 */
public class StartApp {
    public static void main(String[] args) {
        // A system property reaches the screen, which runs in Robolectric's own class loader.
        System.setProperty("start.file", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(Screen.class);
        // Failures print their stack traces to stderr; the final line and the exit code, 0 or 1,
        // report the outcome to the caller.
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "START OK" : "START FAILED");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The host's part: the device's shared storage and media store, and all-files access as the
     * user set it.
     */
    public static void setUpHost(boolean allowAllFiles) {
        // Gives the emulated device an external storage directory and registers MediaStoreProvider
        // under the media authority, so the app's media store queries reach that provider.
        ShadowEnvironment.addExternalDir("shared");
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        allowAllFiles(allowAllFiles);
    }

    public static void allowAllFiles(boolean allow) {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the MANAGE_EXTERNAL_STORAGE app-op for this app's uid and package; MODE_ERRORED
        // makes the access check fail the way a user's refusal would.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), allow ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * Runs the main looper until the condition holds; the document is read on a thread of its own.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // At most 500 rounds with a 20 ms sleep each, about ten seconds of real time, before the
        // AssertionError. The condition is checked after each idle, so one that is already true
        // returns after a single drain.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("Timed out");
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void show() {
            setUpHost(true);
            Activity activity;
            String file = System.getProperty("start.file", "");
            if (file.isEmpty()) {
                activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
                // The condition is already true, so this only drains the main looper once.
                idleUntil(() -> true);
            } else {
                // An absolute file: URI, the form another app's VIEW intent would carry.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(file).getAbsoluteFile()));
                activity = Robolectric.buildActivity(ActivityShowFile.class, intent).setup().get();
                final TextView pageNumber = activity.findViewById(com.evtatro.docxreader.docx.docxviewer.document.doc.office.viewer.reader.word.R.id.et_page_number);
                // Stops on whichever comes first: a finishing viewer, any toast, or a page counter
                // with a non-zero total.
                idleUntil(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null || pageNumber.getText().toString().matches("\\d+ / [1-9]\\d*"));
            }
            System.out.println("== " + activity.getClass().getSimpleName());
            dump(activity.getWindow().getDecorView(), "  ");
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            }
        }

        private static void dump(View view, String indent) {
            // A view that isn't shown or has no on-screen area is skipped together with all its
            // children.
            if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
                return;
            }
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
            if (view.getId() != View.NO_ID) {
                // getResourceEntryName throws for an id with no resource entry, so the raw id is
                // printed in hex instead.
                try {
                    line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (RuntimeException e) {
                    line.append(" #").append(Integer.toHexString(view.getId()));
                }
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                // Newlines become \n, so each view stays on one output line.
                line.append(" \"").append(((TextView) view).getText().toString().replace("\n", "\\n")).append('"');
            }
            System.out.println(line);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    // Each level of the tree indents two more spaces.
                    dump(((ViewGroup) view).getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
