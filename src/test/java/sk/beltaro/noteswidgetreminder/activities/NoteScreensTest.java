/*
 * Robolectric tests that drive the note screens from a hosted widget through the WidgetHost
 * shadows. Each test places a widget, clicks a button or a row in it, takes the intent that was
 * started and builds the target activity from that intent. Work the screens queue for the widget
 * runs only when runQueuedWork is called. After that, the widget's rows are laid out again and
 * read, so each test checks both what PreferencesHandler stores and what the widget list displays.
 */
package sk.beltaro.noteswidgetreminder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.beltaro.noteswidgetreminder.services.WidgetHost.text;
import static sk.beltaro.noteswidgetreminder.services.WidgetHost.nextStarted;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import res.AppIds;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.model.NotesItem;
import sk.beltaro.noteswidgetreminder.services.WidgetHost;

/** The note screens as the widget opens them: add, edit (share, save, delete) and the archive. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WidgetHost.class, WidgetHost.Lists.class})
public class NoteScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WidgetHost.restart();
    }

    // Presses the positive button of the latest dialog, then idles the main looper so that
    // anything the click posts has run before the next assertion.
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void plusOnTheWidgetOpensTheQuickNoteWhoseDoneStoresTheNoteAndRefreshesTheWidget() {
        View widget = WidgetHost.widgetView(WidgetHost.placeWidget());
        widget.findViewById(AppIds.addNoteButton).performClick();
        // Running the queued work lets the add click take effect, after which nextStarted yields
        // the intent that opens AddQuickNoteActivity.
        WidgetHost.runQueuedWork();
        ActivityController<AddQuickNoteActivity> screen = Robolectric.buildActivity(AddQuickNoteActivity.class, nextStarted()).setup();

        EditText input = screen.get().findViewById(AppIds.note_add_content);
        input.setText("water the plants");
        ((Spinner) screen.get().findViewById(AppIds.note_add_priority_spinner)).setSelection(2);
        // The keyboard's Done action, not a button, saves the note and finishes the screen.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(screen.get().isFinishing());
        // Pausing the screen before running the queued work lets any update issued on leaving it
        // reach the widget before the rows are read.
        screen.pause();
        WidgetHost.runQueuedWork();

        // The newly added note is the only active note, so index 0 is that note. Priority 2 is the
        // spinner position chosen above.
        NotesItem note = (NotesItem) PreferencesHandler.getInstance().getActiveNotes().get(0);
        assertEquals(2, note.getPriority());
        ListView rows = WidgetHost.showRows(widget, 720, 900);
        assertEquals(1, rows.getChildCount());
        assertEquals("water the plants", text(rows.getChildAt(0), AppIds.noteText));
    }

    @Test
    public void aTappedRowOpensTheNoteToShareSaveOrArchive() {
        // Two notes with creation timestamps 1000 and 2000. Tapping row index 1 opens 'draft',
        // which shows that the widget lists 'other' (priority 1) above 'draft' (priority 0).
        WidgetHost.storeNotes("[{content:'draft',priority:0,creationTs:1000},{content:'other',priority:1,creationTs:2000}]");
        View widget = WidgetHost.widgetView(WidgetHost.placeWidget());
        WidgetHost.tap(WidgetHost.showRows(widget, 720, 900), 1, AppIds.itemRoot);
        // The intent is kept so the same note can be opened a second time further down.
        Intent open = nextStarted();
        EditNoteActivity screen = Robolectric.buildActivity(EditNoteActivity.class, open).setup().get();

        EditText content = screen.findViewById(AppIds.list_note_text);
        assertEquals("draft", content.getText().toString());
        content.setText("final");
        // The more button starts a chooser whose wrapped intent already carries the edited, still
        // unsaved text.
        screen.findViewById(AppIds.editMorebutton).performClick();
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("final", share.getStringExtra(Intent.EXTRA_TEXT));
        ((Spinner) screen.findViewById(AppIds.prioritySelectSpinner)).setSelection(2);
        screen.findViewById(AppIds.okbutton).performClick();
        assertTrue(screen.isFinishing());
        WidgetHost.runQueuedWork();
        // Once saved with priority 2, the edited note rises above 'other' (priority 1) and becomes
        // row 0.
        assertEquals("final", text(WidgetHost.showRows(widget, 720, 900).getChildAt(0), AppIds.noteText));
        assertEquals(2, PreferencesHandler.getInstance().findNoteByCreationTs(1000).getPriority());

        screen = Robolectric.buildActivity(EditNoteActivity.class, open).setup().get();
        // In the edit screen the cancel button, after the dialog is confirmed, archives the note
        // rather than just discarding the edits.
        screen.findViewById(AppIds.cancelbutton).performClick();
        confirm();
        assertTrue(screen.isFinishing());
        assertTrue(PreferencesHandler.getInstance().findNoteByCreationTs(1000).isArchived());
    }

    @Test
    public void archiveListsTheLastMonthsArchivedNotesNewestFirstAndRestoresOne() {
        // The archived notes were last modified 7, 1 and 32 days before now. The assertions show
        // that 1 and 7 days fall inside the archive's window and 32 days falls outside it.
        long now = System.currentTimeMillis();
        long day = 86_400_000L;
        WidgetHost.storeNotes("[{content:'week',priority:1,creationTs:1000,archived:true,lastModificationTs:" + (now - 7 * day) + "},"
                + "{content:'yesterday',priority:0,creationTs:2000,archived:true,lastModificationTs:" + (now - day) + "},"
                + "{content:'too old',priority:1,creationTs:3000,archived:true,lastModificationTs:" + (now - 32 * day) + "},"
                + "{content:'active',priority:0,creationTs:4000}]");
        View widget = WidgetHost.widgetView(WidgetHost.placeWidget());
        widget.findViewById(AppIds.archiveButton).performClick();
        ActivityController<ArchiveActivity> screen = Robolectric.buildActivity(ArchiveActivity.class, nextStarted()).setup();

        ListView list = screen.get().findViewById(AppIds.archiveList);
        // Only 'yesterday' and 'week' are listed, the most recently modified first. 'too old' and
        // the active note are left out.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("yesterday", text(list.getAdapter().getView(0, null, list), AppIds.list_note_text));
        assertEquals("week", text(list.getAdapter().getView(1, null, list), AppIds.list_note_text));
        // Position 1 is 'week'. Confirming restores it, and the list shrinks from two entries to
        // one.
        shadowOf(list).performItemClick(1);
        confirm();
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(PreferencesHandler.getInstance().findNoteByCreationTs(1000).isArchived());

        // After the archive screen stops and the queued work runs, the widget shows the restored
        // 'week' (priority 1) above 'active' (priority 0).
        screen.pause().stop();
        WidgetHost.runQueuedWork();
        ListView rows = WidgetHost.showRows(widget, 720, 900);
        assertEquals("week", text(rows.getChildAt(0), AppIds.noteText));
        assertEquals("active", text(rows.getChildAt(1), AppIds.noteText));
    }
}
