/*
 * Robolectric tests of ClearNotesActivity, which asks for a typed key before wiping the stored
 * notes. The setup stores one note and opens the screen. Accepted input clears the notes,
 * schedules UpdateService as pending job 1 and finishes the screen. Rejected input shows a "Bad
 * key" toast and leaves the notes, the jobs and the open screen as they were, and only Cancel then
 * closes it.
 */
package sk.beltaro.noteswidgetreminder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import sk.beltaro.noteswidgetreminder.R;
import sk.beltaro.noteswidgetreminder.TestState;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.model.NotesItem;
import sk.beltaro.noteswidgetreminder.services.UpdateService;

@RunWith(RobolectricTestRunner.class)
public class ClearNotesActivityTest {

    private Application app;
    private PreferencesHandler prefs;
    private JobScheduler jobs;
    private ClearNotesActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestState.reset();
        prefs = PreferencesHandler.getInstance();
        jobs = app.getSystemService(JobScheduler.class);
        ArrayList<NotesItem> notes = new ArrayList<>();
        notes.add(new NotesItem("milk", 1));
        prefs.saveNotes(notes);
        activity = Robolectric.buildActivity(ClearNotesActivity.class,
                new Intent(app, ClearNotesActivity.class)).setup().get();
    }

    @Test
    public void opensWithItsTitleAndOkWithInputHoldingTheKeyClearsTheNotesAndTellsTheWidget() {
        // The title is looked up in the window's decor view by the platform title id, so the
        // assertion checks the text the window shows rather than a stored string.
        TextView title = activity.getWindow().getDecorView().findViewById(android.R.id.title);
        assertEquals(activity.getString(R.string.clearTitle), title.getText().toString());
        ((EditText) activity.findViewById(R.id.txtCaptcha)).setText("x1234y");
        activity.findViewById(R.id.btnOk).performClick();

        assertTrue(prefs.loadNotes().isEmpty());
        // A pending job 1 that targets UpdateService is how clearing tells the widget to refresh.
        assertEquals(UpdateService.class.getName(), jobs.getPendingJob(1).getService().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherInputShowsBadKeyAndKeepsTheNotesAndCancelCloses() {
        ((EditText) activity.findViewById(R.id.txtCaptcha)).setText("123");
        activity.findViewById(R.id.btnOk).performClick();

        assertTrue(ShadowToast.showedToast("Bad key"));
        assertEquals(1, prefs.loadNotes().size());
        // No pending job 1 shows that the rejected key did not notify the widget.
        assertNull(jobs.getPendingJob(1));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btnCancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, prefs.loadNotes().size());
    }
}
