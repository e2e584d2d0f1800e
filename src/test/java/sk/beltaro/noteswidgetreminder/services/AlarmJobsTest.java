/*
 * Tests alarm handling in the services package. On boot, NotesWidget.onReceive queues job 1 for
 * UpdateService, and the test then runs that job's work by hand with the reschedule action. The
 * result must be an alarm only for the future alert, a cleared past alert and one notification
 * that reports the missed note. A second test fires alarm intents through IntentReceiver for an
 * archived note and for an id with no note, and expects no notification. setUp resets TestState
 * and allows exact alarms before it fetches the preferences singleton.
 */
package sk.beltaro.noteswidgetreminder.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.beltaro.noteswidgetreminder.datahandlers.AlarmSchedulerTest.note;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import notes.TimeUtils;
import sk.beltaro.noteswidgetreminder.NotesWidget;
import sk.beltaro.noteswidgetreminder.TestState;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.model.NotesItem;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

    private Application app;
    private PreferencesHandler prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestState.reset();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        prefs = PreferencesHandler.getInstance();
    }

    /**
     * Reads every notification posted so far from the shadow NotificationManager.
     */
    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void bootReschedulesFutureAlertsAndReportsPastOnes() {
        long future = TimeUtils.now() + 3600000;
        // Note 1 alerts an hour ahead, note 2's alert at 1000 ms after the epoch is long past, and
        // note 3 has no alert.
        prefs.saveNotes(new ArrayList<>(Arrays.asList(note(1, future), note(2, 1000), note(3, 0))));

        new NotesWidget().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast only queues the job; no alarm exists until onHandleWork below runs.
        assertEquals(UpdateService.class.getName(),
                app.getSystemService(JobScheduler.class).getPendingJob(1).getService().getClassName());
        // The queued job, run as the job scheduler would run it.
        Robolectric.buildService(UpdateService.class).create().get().onHandleWork(
                new Intent(app, UpdateService.class).setAction("BELTARO_NOTES_WIDGETACTION_RESCHEDULE_ALARMS"));

        List<ScheduledAlarm> scheduled = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // Exactly one alarm is scheduled, for note 1 at its stored time; the past alert of note 2
        // and the missing alert of note 3 add none.
        assertEquals(1, scheduled.size());
        assertEquals(future, scheduled.get(0).triggerAtTime);
        assertEquals(1L, shadowOf(scheduled.get(0).operation).getSavedIntent().getLongExtra("BELTARO_NOTES_WIDGETNOTE_ID", 0));
        assertTrue(prefs.findNoteByCreationTs(1).hasAlert());
        assertFalse(prefs.findNoteByCreationTs(2).hasAlert());
        // The past alert of note 2 is reported in a single notification whose title ends ": 1
        // note" and whose text starts with its content.
        assertEquals(1, notifications().size());
        assertTrue(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString().endsWith(": 1 note"));
        assertTrue(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("note 2, "));
    }

    @Test
    public void firedAlarmOfAnArchivedOrGoneNoteShowsNothing() {
        NotesItem archived = note(1, TimeUtils.now());
        archived.setArchived(true);
        prefs.saveNotes(new ArrayList<>(Arrays.asList(archived)));

        // Id 1 is the archived note and id 2 matches no stored note; each action string ends with
        // the id.
        for (long id : new long[]{1, 2}) {
            new IntentReceiver().onReceive(app, new Intent("BELTARO_NOTES_WIDGETACTION_ALARM_FIRED" + id)
                    .putExtra("BELTARO_NOTES_WIDGETNOTE_ID", id));
        }
        assertTrue(notifications().isEmpty());
    }
}
