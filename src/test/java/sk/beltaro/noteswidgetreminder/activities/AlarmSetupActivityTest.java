/*
 * Robolectric tests of AlarmSetupActivity opened with a note id. They check three outcomes: a date
 * in the past is rejected with a toast and the screen stays open; opening the screen for a note
 * that already has an alert cancels that alert and closes; an unknown id closes with an error
 * toast. Before each test, state is reset, one note with creation timestamp 1 is stored, exact
 * alarms are allowed, and full-screen intents are granted through ReminderFlowTest's helper. The
 * notification service that helper swaps out is written back after each test.
 */
package sk.beltaro.noteswidgetreminder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.beltaro.noteswidgetreminder.datahandlers.AlarmSchedulerTest.note;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.DatePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import notes.TimeUtils;
import res.AppIds;
import res.AppStrings;
import sk.beltaro.noteswidgetreminder.TestState;
import sk.beltaro.noteswidgetreminder.datahandlers.AlarmScheduler;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;

@RunWith(RobolectricTestRunner.class)
public class AlarmSetupActivityTest {

    private Application app;
    private PreferencesHandler prefs;
    private ShadowAlarmManager alarms;
    /**
     * Keeps the service returned by grantFullScreenIntents so that tearDown can write it back into
     * NotificationManager's static field in place of the granting proxy.
     */
    private Object notificationService;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestState.reset();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        notificationService = ReminderFlowTest.grantFullScreenIntents();
        prefs = PreferencesHandler.getInstance();
        // The tests find this note by creation timestamp 1, and open(2) depends on no stored note
        // having timestamp 2.
        prefs.saveNotes(new ArrayList<>(Arrays.asList(note(1, 0))));
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(NotificationManager.class, "sService", notificationService);
    }

    /**
     * Builds the activity through its whole setup with the note id extra, so onCreate already sees
     * which note is meant.
     */
    private AlarmSetupActivity open(long noteId) {
        return Robolectric.buildActivity(AlarmSetupActivity.class,
                new Intent(app, AlarmSetupActivity.class).putExtra("BELTARO_NOTES_WIDGETNOTE_ID", noteId)).setup().get();
    }

    @Test
    public void aPastTimeShowsItsMessageAndSchedulesNothing() {
        AlarmSetupActivity setup = open(1);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        ((DatePicker) setup.findViewById(AppIds.datePicker)).updateDate(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        setup.findViewById(AppIds.okbutton).performClick();

        // The format holds one %s placeholder, and splitting on it gives the fixed text before and
        // after it. This checks the toast without depending on how the date inside it is
        // formatted.
        String[] format = app.getString(AppStrings.alarmInPastFormat).split("%s");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(format[0]));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(format[1]));
        assertFalse(setup.isFinishing());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(prefs.findNoteByCreationTs(1).hasAlert());
    }

    @Test
    public void openingItForANoteWithAnAlertCancelsTheAlert() {
        // An alert one hour ahead (3600000 ms) makes exactly one scheduled alarm, so the later
        // empty checks show that opening the screen removed it.
        new AlarmScheduler(app).setAlarm(prefs.findNoteByCreationTs(1), TimeUtils.now() + 3600000);
        assertEquals(1, alarms.getScheduledAlarms().size());

        assertTrue(open(1).isFinishing());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(prefs.findNoteByCreationTs(1).hasAlert());
    }

    @Test
    public void anUnknownNoteShowsItsErrorAndCloses() {
        assertTrue(open(2).isFinishing());
        assertTrue(ShadowToast.showedToast(app.getString(AppStrings.note_not_found_error)));
    }
}
