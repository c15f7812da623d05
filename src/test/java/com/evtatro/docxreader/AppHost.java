/*
 * Gives every screen test a fresh host before it runs: shared storage, the media store provider
 * and all-files access come from StartApp.setUpHost, and the app's static reload flags are
 * cleared. Tests then create files under storage, start activities and act on them with tap and
 * choose. They read results back through text, dialog, toast and nextActivity. After each action
 * idle runs the main looper, so posted work has finished before anything is checked.
 */
package com.evtatro.docxreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evtatro.docxreader.docx.docxviewer.document.doc.office.viewer.reader.word.R;
import com.evtatro.docxreader.ui.ActivityDocs;
import com.evtatro.docxreader.ui.ActivitySearchFiles;
import com.evtatro.docxreader.ui.ActivityShowFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host for the screen tests: the device's storage and media store with all-files access
 * allowed, documents made in shared storage, and the taps a user makes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected Application app;
    protected File storage;

    @Before
    public void setUpHost() {
        StartApp.setUpHost(true);
        app = RuntimeEnvironment.getApplication();
        storage = Environment.getExternalStorageDirectory();
        // These static flags outlive a single test, so each test starts with them false.
        ActivityDocs.needsReload = false;
        ActivitySearchFiles.fileRemoved = false;
        ActivitySearchFiles.fileRenamed = false;
    }

    /**
     * A .docx in shared storage whose paragraphs are "text 1" to "text count".
     */
    protected File docx(String name, int count, String text) throws IOException {
        File file = new File(storage, name);
        // try-with-resources closes the document and the stream, so the file is complete on disk
        // before it is returned.
        try (XWPFDocument document = new XWPFDocument(); FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 1; i <= count; i++) {
                document.createParagraph().createRun().setText(text + " " + i);
            }
            document.write(out);
        }
        return file;
    }

    protected static void idle() {
        // Runs the tasks posted to the main looper that fall due within one second of looper time,
        // which also covers delayed posts shorter than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Taps the clickable view that holds the text shown, as a finger on that text would.
     */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        // Climbs from the matched text to the first ancestor with a click listener; find gives
        // null when no view shows the text, and the loop then throws.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /**
     * Every text the views under root show, one a line.
     */
    protected static String text(View root) {
        // The root adds its own text even if hidden, but only VISIBLE children are walked, in
        // child order; a row showing a name and a size gives "alpha.doc\n1.00 kB\n".
        StringBuilder texts = new StringBuilder(root instanceof TextView ? ((TextView) root).getText() + "\n" : "");
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (((ViewGroup) root).getChildAt(i).getVisibility() == View.VISIBLE) {
                texts.append(text(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    protected static View find(View root, String text) {
        // The whole text must match exactly; the search is depth first, and the first match wins
        // whatever its visibility.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Picks an item of the popup menu showing.
     */
    protected void choose(String title) {
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every item whose title matches is clicked, not just the first.
            if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
                list.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    /**
     * Starts the viewer as the app does and waits for the document's pages.
     */
    protected static ActivityShowFile openViewer(Intent intent) {
        return waitForPages(Robolectric.buildActivity(ActivityShowFile.class, intent).setup().get());
    }

    protected static ActivityShowFile waitForPages(ActivityShowFile viewer) {
        TextView pageNumber = viewer.findViewById(R.id.et_page_number);
        // Waits for a page counter such as "1 / 4", whose pattern rejects a zero total; a
        // finishing viewer also ends the wait, so a failed open doesn't run on to the timeout.
        StartApp.idleUntil(() -> viewer.isFinishing() || pageNumber.getText().toString().matches("\\d+ / [1-9]\\d*"));
        return viewer;
    }

    protected Intent viewerIntent(File file) {
        // Carries the same file_name and file_path extras that the docs list sends when a row is
        // tapped.
        return new Intent(app, ActivityShowFile.class).putExtra("file_name", file.getName()).putExtra("file_path", file.getPath());
    }
}
