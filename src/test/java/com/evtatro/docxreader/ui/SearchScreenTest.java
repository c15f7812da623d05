/*
 * Robolectric tests of the file search screen. search creates three documents in storage, starts
 * ActivitySearchFiles and types the query. The controller is kept in a field so the last test can
 * send the screen to the background and bring it back while the viewer deletes or renames a file.
 * On return the test checks that the list shows the new state and that the static fileRemoved and
 * fileRenamed flags are cleared.
 */
package com.evtatro.docxreader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evtatro.docxreader.AppHost;
import com.evtatro.docxreader.docx.docxviewer.document.doc.office.viewer.reader.word.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SearchScreenTest extends AppHost {

    private ActivityController<ActivitySearchFiles> controller;

    private ActivitySearchFiles search(String query) throws Exception {
        docx("Budget 2024.docx", 1, "Line");
        docx("budget-notes.docx", 1, "Line");
        docx("Letter.docx", 1, "Line");
        controller = Robolectric.buildActivity(ActivitySearchFiles.class).setup();
        ((EditText) controller.get().findViewById(R.id.et_search)).setText(query);
        idle();
        return controller.get();
    }

    private static String rows(ActivitySearchFiles search) {
        // Each row prints as a name followed by two more lines, and the regex turns each row's
        // tail into a comma. So rows a and b give "a,b,", and an empty list gives "".
        return text(search.findViewById(R.id.rv_files)).replaceAll("\n[^\n]*\n[^\n]*\n", ",");
    }

    @Test
    public void listsTheFilesWhoseNameContainsTheQuery() throws Exception {
        // An upper-case query still matches both budget files, so matching ignores case;
        // Letter.docx is left out.
        ActivitySearchFiles search = search("BUDGET");
        assertEquals("Budget 2024.docx,budget-notes.docx,", rows(search));
        assertEquals(View.GONE, search.findViewById(R.id.tv_message).getVisibility());
        // Tapping a row must open ActivityShowFile with that file's full path in storage.
        tap(search.findViewById(R.id.rv_files), "budget-notes.docx");
        Intent viewer = nextActivity();
        assertEquals(ActivityShowFile.class.getName(), viewer.getComponent().getClassName());
        assertEquals(new File(storage, "budget-notes.docx").getPath(), viewer.getStringExtra("file_path"));
    }

    @Test
    public void aQueryMatchingNothingShowsTheMessage() throws Exception {
        ActivitySearchFiles search = search("invoice");
        assertEquals("", rows(search));
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_message).getVisibility());
    }

    @Test
    public void showsTheNewStateAfterTheViewerRenamedOrDeletedAFile() throws Exception {
        ActivitySearchFiles search = search("budget");
        tap(search.findViewById(R.id.rv_files), "budget-notes.docx");
        // Pause and stop first, as happens when the viewer covers this screen.
        controller.pause().stop();
        ActivityShowFile viewer = openViewer(nextActivity());
        viewer.ivOptions.performClick();
        choose("Delete");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the delete's pending work before the search screen comes back.
        idle();
        // Back to the foreground; the list and the flag are checked only after this cycle.
        controller.restart().start().resume();
        idle();
        assertEquals("Budget 2024.docx,", rows(search));
        assertFalse(ActivitySearchFiles.fileRemoved);

        tap(search.findViewById(R.id.rv_files), "Budget 2024.docx");
        viewer = openViewer(nextActivity());
        viewer.ivOptions.performClick();
        choose("Rename");
        ((EditText) dialog().findViewById(R.id.et_file_name)).setText("Budget 2025.docx");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The same background-and-return cycle, now after the rename.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("Budget 2025.docx,", rows(search));
        assertFalse(ActivitySearchFiles.fileRenamed);
    }
}
