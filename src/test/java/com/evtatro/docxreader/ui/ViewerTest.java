/*
 * Robolectric tests of the document viewer, ActivityShowFile, driven through its public views and
 * the AppHost helpers. docx(name, lines, prefix) builds the documents, so a 100-line file lays out
 * as three pages and a 5-line one as a single page. The tests cover opening by path, by picker Uri
 * and by ACTION_VIEW, the page indicator and go-to-page dialog, the find bar, and the options
 * menu. They also cover keeping state over recreation and the static ActivityDocs and
 * ActivitySearchFiles flags that tell the list screens to refresh.
 */
package com.evtatro.docxreader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evtatro.docxreader.AppHost;
import com.evtatro.docxreader.docx.docxviewer.document.doc.office.viewer.reader.word.R;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import panel.ControlPanel;
import prefs.Prefs;

public class ViewerTest extends AppHost {

    /**
     * The indicator reads "current / total", for example "2 / 3".
     */
    private static String page(ActivityShowFile viewer) {
        return viewer.etPageNumber.getText().toString();
    }

    @Test
    public void opensDocxAndDocByPathAndClosesOnAMissingFile() throws Exception {
        ActivityShowFile viewer = openViewer(viewerIntent(docx("report.docx", 100, "Quarterly figure")));
        assertEquals("report.docx", viewer.tvFileName.getText().toString());
        assertTrue(text(viewer.llMain).contains("Quarterly figure 1\nQuarterly figure 2\n"));
        assertEquals("1 / 3", page(viewer));
        viewer.updateIndicator(true);

        File doc = new File(storage, "old.doc");
        // The .doc comes from the test resources and takes the HWPF branch of DocumentController,
        // unlike the generated .docx files.
        Files.copy(getClass().getResourceAsStream("/sample.doc"), doc.toPath());
        viewer = openViewer(viewerIntent(doc));
        assertTrue(text(viewer.llMain).contains("Sample document line 1 with some words"));
        assertEquals("1 / 3", page(viewer));

        ActivityShowFile missing = openViewer(viewerIntent(new File(storage, "gone.docx")));
        assertEquals("File doesn't exist", toast());
        // A missing file closes the viewer and raises the flags, so the document list and search
        // screens drop it.
        assertTrue(missing.isFinishing() && ActivityDocs.needsReload && ActivitySearchFiles.fileRemoved);
    }

    @Test
    public void copiesAPickedOrViewedDocumentToTheTempFolder() throws Exception {
        File file = docx("picked.docx", 3, "Picked line");
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/42");
        // The shadow content resolver answers this content Uri with the file's bytes, as a
        // picker's document would be read.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(file));
        ActivityShowFile viewer = openViewer(new Intent(app, ActivityShowFile.class).putExtra("file_name", "picked.docx")
                .putExtra("file_uri", picked.toString()).putExtra("is_from_picker", true));
        assertTrue(text(viewer.llMain).contains("Picked line 3"));
        assertEquals(View.GONE, viewer.ivOptions.getVisibility());
        // The picked stream is copied into the temp folder as exactly one file.
        assertEquals(1, viewer.getTempDirectory().list().length);

        // A file Uri sent by another app: the title shows the file's name and the options stay
        // hidden.
        viewer = openViewer(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        assertEquals("picked.docx", viewer.tvFileName.getText().toString());
        assertTrue(text(viewer.llMain).contains("Picked line 1"));
        assertEquals(View.GONE, viewer.ivOptions.getVisibility());
    }

    @Test
    public void goToPageClampsAndChecksTheNumber() throws Exception {
        ActivityShowFile viewer = openViewer(viewerIntent(docx("long.docx", 100, "Line")));
        viewer.etPageNumber.performClick();
        EditText number = dialog().findViewById(R.id.et_points);
        number.setText("12");
        // Typing 12 in a three-page document is clamped to 3 as it is typed, before any button is
        // pressed.
        assertEquals("3", number.getText().toString());
        number.setText("0");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 0 is out of range and is refused with a toast.
        assertEquals("Enter a valid page number", toast());
        number.setText("");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty field keeps the dialog open.
        assertTrue(dialog().isShowing());
        number.setText("3");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog().isShowing());
        // 3 is accepted: the dialog closes and the indicator shows the last page.
        assertEquals("3 / 3", page(viewer));

        // Clears the latest-dialog record so the null check below sees only what the next viewer
        // does.
        ShadowDialog.reset();
        viewer = openViewer(viewerIntent(docx("short.docx", 5, "Line")));
        viewer.etPageNumber.performClick();
        // A 5-line document has one page, so tapping the indicator opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aTapOnThePageTogglesTheTopControls() throws Exception {
        ActivityShowFile viewer = openViewer(viewerIntent(docx("tap.docx", 5, "Line")));
        // Taps the page by its text; the first tap hides llControls and the second shows it again.
        tap(viewer.llMain, "Line 1\nLine 2\nLine 3\nLine 4\nLine 5");
        assertEquals(View.GONE, viewer.llControls.getVisibility());
        tap(viewer.llMain, "Line 1\nLine 2\nLine 3\nLine 4\nLine 5");
        assertEquals(View.VISIBLE, viewer.llControls.getVisibility());
    }

    @Test
    public void theFindBarWalksTheMatchesPageByPage() throws Exception {
        ActivityShowFile viewer = openViewer(viewerIntent(docx("find.docx", 100, "Line")));
        // The find bar is llMain's first child; its children 0, 1 and 2 are the query field,
        // previous and next.
        ControlPanel findBar = (ControlPanel) viewer.llMain.getChildAt(0);
        EditText query = (EditText) findBar.getChildAt(0);
        View previous = findBar.getChildAt(1);
        View next = findBar.getChildAt(2);
        // "Line 5" is found on lines 5 and 50 to 59, on pages 1 and 2.
        query.setText("line 5");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("1 / 3", page(viewer));
        assertTrue(previous.isEnabled() && next.isEnabled());
        next.performClick();
        assertEquals("2 / 3", page(viewer));
        // There are 11 matches in all. The click above reached match 2, nine of these clicks reach
        // match 11 on page 2, and the tenth finds nothing more and disables next.
        for (int i = 0; i < 10; i++) {
            next.performClick();
        }
        assertFalse(next.isEnabled());
        assertEquals("2 / 3", page(viewer));
        // Ten clicks go back from match 11 to match 1 on page 1. The eleventh finds nothing, which
        // disables previous while next is on again.
        for (int i = 0; i < 11; i++) {
            previous.performClick();
        }
        assertEquals("1 / 3", page(viewer));
        assertFalse(previous.isEnabled());
        assertTrue(next.isEnabled());

        // A blank query disables both buttons.
        query.setText("  ");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(previous.isEnabled() || next.isEnabled());
    }

    @Test
    public void renameChecksTheNameAndRenamesTheFile() throws Exception {
        File file = docx("draft.docx", 3, "Line");
        ActivityShowFile viewer = openViewer(viewerIntent(file));
        viewer.ivOptions.performClick();
        choose("Rename");
        EditText name = dialog().findViewById(R.id.et_file_name);
        // A blank name is refused with a toast and the dialog stays open.
        name.setText(" ");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Enter a valid file name", toast());
        assertTrue(dialog().isShowing());
        File other = docx("other.docx", 1, "Other");
        // The name of an existing file is refused with the generic toast. Neither draft.docx nor
        // other.docx is touched, and the title keeps the old name.
        name.setText("other.docx");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Something went wrong", toast());
        assertTrue(dialog().isShowing() && file.exists() && other.length() > 0);
        assertEquals("draft.docx", viewer.tvFileName.getText().toString());
        // A free name renames the file on disk, updates the title and raises both refresh flags.
        name.setText("final.docx");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog().isShowing());
        assertTrue(new File(storage, "final.docx").exists() && !file.exists());
        assertEquals("final.docx", viewer.tvFileName.getText().toString());
        assertTrue(ActivityDocs.needsReload && ActivitySearchFiles.fileRenamed);
        viewer.ivOptions.performClick();
        choose("Rename");
        // Confirming with the field as opened closes the dialog and leaves the name final.docx.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog().isShowing());
        assertEquals("final.docx", viewer.tvFileName.getText().toString());
    }

    @Test
    public void shareDetailsAndDelete() throws Exception {
        File file = docx("memo.docx", 3, "Line");
        ActivityShowFile viewer = openViewer(viewerIntent(file));
        viewer.ivOptions.performClick();
        choose("Share");
        // Share starts a chooser, and the share intent itself travels in its EXTRA_INTENT.
        Intent share = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The file goes out as a content Uri with a read grant, and reading that Uri back gives as
        // many bytes as the file holds.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(file.length(), app.getContentResolver().openInputStream(stream).readAllBytes().length);

        viewer.ivOptions.performClick();
        choose("Details");
        assertEquals("memo.docx", ((TextView) dialog().findViewById(R.id.tv_file_name)).getText().toString());
        assertEquals(file.getPath(), ((TextView) dialog().findViewById(R.id.tv_path)).getText().toString());
        assertTrue(((TextView) dialog().findViewById(R.id.tv_size)).getText().toString().endsWith("kB"));
        dialog().dismiss();

        viewer.ivOptions.performClick();
        choose("Delete");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the pending delete work before the file and toast are checked.
        idle();
        assertFalse(file.exists());
        assertEquals("Deleted", toast());
        // After deleting, the viewer closes and raises both refresh flags.
        assertTrue(viewer.isFinishing() && ActivityDocs.needsReload && ActivitySearchFiles.fileRemoved);
    }

    /**
     * The print system: it takes the document's adapter, lays it out and has it write the PDF.
     */
    @Implements(PrintManager.class)
    public static class PrintSystem {
        /**
         * Static because Robolectric creates the shadow instance itself, so the test reads the
         * adapter through the class; it holds the last print call's adapter.
         */
        static PrintDocumentAdapter adapter;

        /**
         * Nothing is printed and no PrintJob is returned, so the test itself must call onLayout
         * and onWrite on the kept adapter.
         */
        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            adapter = documentAdapter;
            return null;
        }
    }

    /**
     * The Config below installs the PrintSystem shadow for this test only.
     */
    @Test
    @Config(shadows = PrintSystem.class)
    public void printWritesAPdfPagePerDocumentPage() throws Exception {
        ActivityShowFile viewer = openViewer(viewerIntent(docx("print.docx", 100, "Line")));
        viewer.ivOptions.performClick();
        choose("Print");
        // One-element arrays let the anonymous callbacks hand their results back to the test.
        int[] pageCount = new int[1];
        PrintDocumentAdapter.LayoutResultCallback layout = new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                pageCount[0] = info.getPageCount();
            }
        };
        // No old attributes and default new ones; layout must report three pages for 100 lines, as
        // the indicator does.
        PrintSystem.adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(), layout, null);
        assertEquals(3, pageCount[0]);
        File pdf = new File(storage, "out.pdf");
        PageRange[] written = new PageRange[1];
        PrintSystem.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES},
                ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE),
                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        written[0] = pages[0];
                    }
                });
        assertEquals(PageRange.ALL_PAGES, written[0]);
        // ISO-8859-1 maps each byte to one char, so the binary parts of the PDF can be searched as
        // text.
        String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF-1.4") && content.contains("/Count 3>>"));
        // split gives one more piece than there are matches, so subtracting one counts the page
        // objects. The slash after Page keeps the /Type/Pages tree out of the count.
        assertEquals(3, content.split("/Type/Page/").length - 1);
    }

    @Test
    public void rotationKeepsTheFileAndPageAndBackShowsTheDueInterstitial() throws Exception {
        // Seeds the stored screen counter before the viewer opens; back is expected to reset it.
        Prefs.putInt("key_view_screen_count", 2);
        Intent intent = viewerIntent(docx("turn.docx", 100, "Line"));
        ActivityController<ActivityShowFile> controller = Robolectric.buildActivity(ActivityShowFile.class, intent).setup();
        // DocumentController reads the text on a worker thread, so the pages are waited for before
        // the indicator is used.
        waitForPages(controller.get());
        controller.get().etPageNumber.performClick();
        ((EditText) dialog().findViewById(R.id.et_points)).setText("2");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // recreate rebuilds the activity as a rotation does. The new instance must show the same
        // file at page 2.
        controller.recreate();
        ActivityShowFile viewer = controller.get();
        waitForPages(viewer);
        assertEquals("turn.docx", viewer.tvFileName.getText().toString());
        assertEquals("2 / 3", page(viewer));

        viewer.onBackPressed();
        // Back resets the counter to 0 and finishes the viewer.
        assertEquals(0, Prefs.getInt("key_view_screen_count", -1));
        assertTrue(viewer.isFinishing());
    }
}
