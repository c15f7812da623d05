/*
 * Robolectric tests of the recent-documents list. Each test opens files through the AppHost viewer
 * helpers, then reaches ActivityRecentDocs as a user would, by tapping "Recent docs" on the main
 * screen. It then reads the list back as text. Each row prints as three lines: the file name, then
 * two more. So a name check anchors on the start of a line.
 */
package com.evtatro.docxreader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evtatro.docxreader.AppHost;
import com.evtatro.docxreader.LApplication;
import com.evtatro.docxreader.docx.docxviewer.document.doc.office.viewer.reader.word.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RecentDocsTest extends AppHost {

    /**
     * Robolectric records the intent the main screen starts instead of launching it, so the recent
     * screen is built from that intent. idle then runs pending main-looper work before the rows
     * are read.
     */
    private ActivityRecentDocs openRecentDocs() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        tap(main.getWindow().getDecorView(), "Recent docs");
        ActivityRecentDocs recent = Robolectric.buildActivity(ActivityRecentDocs.class, nextActivity()).setup().get();
        idle();
        return recent;
    }

    @Test
    public void listsEachOpenedFileOnceAndReopensIt() throws Exception {
        File first = docx("first.docx", 2, "Line");
        openViewer(viewerIntent(first));
        openViewer(viewerIntent(docx("second.docx", 2, "Line")));
        // Opening first.docx again must move it to the top without adding a second row for it.
        openViewer(viewerIntent(first));
        ActivityRecentDocs recent = openRecentDocs();
        String rows = text(recent.findViewById(R.id.rv_files));
        // Exactly two rows, newest first: opening first, second, first gives first then second.
        assertTrue(rows.matches("(?s)first.docx\n[^\n]*\n[^\n]*\nsecond.docx\n[^\n]*\n[^\n]*\n"));
        tap(recent.findViewById(R.id.rv_files), "first.docx");
        Intent reopen = nextActivity();
        // A file opened by path reopens by that same path.
        assertEquals(first.getPath(), reopen.getStringExtra("file_path"));
        assertTrue(text(openViewer(reopen).llMain).contains("Line 2"));
    }

    @Test
    public void aFileFromAnotherAppReopensFromItsUri() throws Exception {
        Uri uri = Uri.fromFile(docx("shared.docx", 2, "Line"));
        // Opened through ACTION_VIEW, so the entry keeps the Uri and reopens as a picked document
        // rather than by path.
        openViewer(new Intent(Intent.ACTION_VIEW, uri));
        tap(openRecentDocs().findViewById(R.id.rv_files), "shared.docx");
        Intent reopen = nextActivity();
        assertEquals(uri.toString(), reopen.getStringExtra("file_uri"));
        assertTrue(reopen.getBooleanExtra("is_from_picker", false));
    }

    @Test
    public void withNothingOpenedTheMessageShows() {
        assertEquals(View.VISIBLE, openRecentDocs().findViewById(R.id.tv_message).getVisibility());
    }

    @Test
    public void theRowsSurviveANewAppStart() throws Exception {
        openViewer(viewerIntent(docx("kept.docx", 2, "Line")));
        ((LApplication) app).onCreate();
        assertTrue(text(openRecentDocs().findViewById(R.id.rv_files)).startsWith("kept.docx\n"));
    }
}
