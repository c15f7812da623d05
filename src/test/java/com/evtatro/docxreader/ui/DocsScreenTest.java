/*
 * Tests the all-documents screen against files made in shared storage: listing and sorting, the
 * empty message with and without access, reloads, opening and searching, renaming and deleting
 * from a row's menu, and qureka rows. Each test starts ActivityDocs through start, which keeps the
 * controller so a test can drive later lifecycle steps. It reads the list back with rows, one line
 * per visible text.
 */
package com.evtatro.docxreader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evtatro.docxreader.AppHost;
import com.evtatro.docxreader.StartApp;
import com.evtatro.docxreader.docx.docxviewer.document.doc.office.viewer.reader.word.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import prefs.Prefs;

public class DocsScreenTest extends AppHost {

    private ActivityController<ActivityDocs> controller;

    /**
     * Writes a file of the given number of zero bytes and sets its modification time from seconds,
     * so a test controls both size and date order; 1_600_000_000 becomes 1_600_000_000_000 ms.
     */
    private File file(String name, int bytes, long modifiedSeconds) throws IOException {
        File file = new File(storage, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        file.setLastModified(modifiedSeconds * 1000);
        return file;
    }

    private ActivityDocs start() {
        controller = Robolectric.buildActivity(ActivityDocs.class).setup();
        idle();
        return controller.get();
    }

    private static String rows(ActivityDocs docs) {
        return text(docs.findViewById(R.id.rv_files));
    }

    @Test
    public void listsTheDocumentsInTheStoredSort() throws Exception {
        // Date order is newest first: alpha (1.7e9 s), beta (1.6e9 s), then gamma in a subfolder
        // (1.5e9 s). Size order is largest first: beta 3000, gamma 2000, alpha 1000 bytes.
        file("beta.docx", 3000, 1_600_000_000);
        file("alpha.doc", 1000, 1_700_000_000);
        new File(storage, "papers").mkdir();
        file("papers/gamma.docx", 2000, 1_500_000_000);
        file("notes.txt", 10, 1_500_000_000);
        ActivityDocs docs = start();
        // 1000 bytes shows as 1.00 kB, so the size unit here is 1000 bytes.
        assertTrue(rows(docs).startsWith("alpha.doc\n1.00 kB\n"));
        assertTrue(rows(docs).matches("(?s)alpha.doc\n.*beta.docx\n.*gamma.docx\n.*"));
        // The .txt file has the same date as gamma but no document extension, and it never
        // appears.
        assertFalse(rows(docs).contains("notes"));
        shadowOf(docs).clickMenuItem(R.id.action_sort_size);
        idle();
        assertTrue(rows(docs).matches("(?s)beta.docx\n.*gamma.docx\n.*alpha.doc\n.*"));
        assertTrue(shadowOf(docs).getOptionsMenu().findItem(R.id.action_sort_size).isChecked());
        shadowOf(docs).clickMenuItem(R.id.action_sort_date);
        idle();
        assertTrue(rows(docs).matches("(?s)alpha.doc\n.*beta.docx\n.*gamma.docx\n.*"));
        // Choosing the date sort stores 102 under key_sort_type.
        assertEquals(102, Prefs.getInt("key_sort_type", 0));
    }

    @Test
    public void showsWhyTheListIsEmpty() {
        // With access held and no files, the message reports that nothing was found.
        ActivityDocs docs = start();
        assertEquals("No docx found", docs.<android.widget.TextView>findViewById(R.id.tv_message).getText().toString());

        StartApp.allowAllFiles(false);
        docs = start();
        // Without access a dialog appears on start; cancelling it leaves the permission message in
        // place of the list.
        dialog().cancel();
        idle();
        android.widget.TextView message = docs.findViewById(R.id.tv_message);
        assertEquals("Allow permission to read your documents", message.getText().toString());
        // Exactly one underline span overlaps the first five characters of the message.
        assertEquals(1, ((Spanned) message.getText()).getSpans(0, 5, UnderlineSpan.class).length);
        message.performClick();
        // Tapping the message asks for the all-files access settings screen through
        // startActivityForResult.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(docs).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void refreshAndNeedsReloadQueryAgain() throws Exception {
        ActivityDocs docs = start();
        // The file is made after the first query, so it shows only after a refresh.
        file("new.docx", 10, 1_600_000_000);
        shadowOf(docs).clickMenuItem(R.id.action_refresh);
        idle();
        assertEquals("Refreshed", toast());
        assertTrue(rows(docs).startsWith("new.docx\n"));

        file("later.docx", 10, 1_600_000_000);
        // With the flag set, coming back through restart and resume queries again and resets the
        // flag.
        ActivityDocs.needsReload = true;
        controller.pause().stop().restart().start().resume();
        idle();
        assertTrue(rows(docs).startsWith("later.docx\n"));
        assertFalse(ActivityDocs.needsReload);
    }

    @Test
    public void aTapOpensTheFileAndSearchOpensTheSearchScreen() throws Exception {
        File report = file("report.docx", 10, 1_600_000_000);
        ActivityDocs docs = start();
        // A tapped row opens the viewer with the file's name and path as extras.
        tap(docs.findViewById(R.id.rv_files), "report.docx");
        Intent viewer = nextActivity();
        assertEquals(ActivityShowFile.class.getName(), viewer.getComponent().getClassName());
        assertEquals("report.docx", viewer.getStringExtra("file_name"));
        assertEquals(report.getPath(), viewer.getStringExtra("file_path"));
        shadowOf(docs).clickMenuItem(R.id.action_search);
        assertEquals(ActivitySearchFiles.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void aRowRenamesAndDeletesItsFile() throws Exception {
        file("a.docx", 10, 1_600_000_000);
        File b = file("b.docx", 10, 1_600_000_000);
        ActivityDocs docs = start();
        RecyclerView list = docs.findViewById(R.id.rv_files);
        // Row 0 is a.docx: the rename below turns it into c.docx.
        list.getChildAt(0).findViewById(R.id.iv_options).performClick();
        choose("Rename");
        EditText name = dialog().findViewById(R.id.et_file_name);
        name.setText("b.docx");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Renaming onto an existing name fails with a toast and touches neither file; the dialog
        // stays open, so the same field is edited again.
        assertEquals("Something went wrong", toast());
        assertTrue(new File(storage, "a.docx").exists() && b.exists());
        name.setText("c.docx");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(storage, "c.docx").exists());
        // The list is queried again and resorted, putting b.docx ahead of c.docx.
        assertTrue(rows(docs).matches("(?s)b.docx\n.*c.docx\n.*"));

        // Row 0 is now b.docx; deleting it and then c.docx empties the list and brings back the
        // message.
        list.getChildAt(0).findViewById(R.id.iv_options).performClick();
        choose("Delete");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(b.exists());
        assertTrue(rows(docs).startsWith("c.docx\n"));
        list.getChildAt(0).findViewById(R.id.iv_options).performClick();
        choose("Delete");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, docs.findViewById(R.id.tv_message).getVisibility());
    }

    @Test
    public void qurekaRowsShowForAMatchingCountry() throws Exception {
        Prefs.putString("key_country", "India");
        for (int i = 0; i < 9; i++) {
            file("doc" + i + ".docx", 10, 1_600_000_000);
        }
        ActivityDocs docs = start();
        RecyclerView list = docs.findViewById(R.id.rv_files);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Nine files plus two qureka rows, at positions 2 and 8, make eleven items.
        assertEquals(11, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(2));
        assertEquals(1, adapter.getItemViewType(8));
        // Tapping a qureka row starts a VIEW intent for its link.
        list.getChildAt(2).performClick();
        assertEquals("https://quiz.example/play", nextActivity().getDataString());
    }
}
