/*
 * Tests AlarmScheduler.setAlarm under Robolectric. The first test denies exact-alarm access and
 * checks that the call returns false, schedules nothing, leaves the note without an alert and
 * shows a toast. The second forces the reported SDK level to P and checks that the scheduled
 * PendingIntent starts AlarmExecuteActivity for the note. setUp calls TestState.reset before it
 * fetches the PreferencesHandler singleton, and allows exact alarms by default, so each test
 * starts from the same stored state.
 */
package sk.beltaro.noteswidgetreminder.datahandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.os.Build;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import notes.TimeUtils;
import sk.beltaro.noteswidgetreminder.TestState;
import sk.beltaro.noteswidgetreminder.activities.AlarmExecuteActivity;
import sk.beltaro.noteswidgetreminder.model.NotesItem;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    private Application app;
    private PreferencesHandler prefs;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestState.reset();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        prefs = PreferencesHandler.getInstance();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    /**
     * Builds a note through Gson from JSON, which fills fields without setters; hasAlert is true
     * only when alertTime is above zero, so note(1, 0) gives content "note 1", creationTs 1 and no
     * alert. AlarmJobsTest also uses this helper.
     */
    public static NotesItem note(long created, long alertTime) {
        return new Gson().fromJson("{\"content\":\"note " + created + "\",\"priority\":1,\"creationTs\":" + created
                + ",\"hasAlert\":" + (alertTime > 0) + ",\"alertTimeMillis\":" + alertTime + "}", NotesItem.class);
    }

    @Test
    public void withoutExactAlarmAccessNothingIsScheduledOrStored() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        prefs.saveNotes(new ArrayList<>(Arrays.asList(note(1, 0))));

        assertFalse(new AlarmScheduler(app).setAlarm(prefs.findNoteByCreationTs(1), TimeUtils.now() + 60000));
        // Runs the main looper's pending work so a toast posted by setAlarm exists before the
        // toast assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(prefs.findNoteByCreationTs(1).hasAlert());
        assertTrue(ShadowToast.showedToast(
                "Please grant the permission to set EXACT alarms!\n\nSettings > Apps > Special app access > Alarms & reminders!"));
    }

    @Test
    public void belowAndroid10TheAlarmOpensTheAlarmScreenDirectly() {
        prefs.saveNotes(new ArrayList<>(Arrays.asList(note(1, 0))));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is overwritten by reflection, and the finally block puts the real value back so
        // later tests see the true level even if the assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            assertTrue(new AlarmScheduler(app).setAlarm(prefs.findNoteByCreationTs(1), TimeUtils.now() + 60000));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        ShadowPendingIntent operation = shadowOf(alarms.getScheduledAlarms().get(0).operation);
        assertTrue(operation.isActivityIntent());
        assertEquals(AlarmExecuteActivity.class.getName(), operation.getSavedIntent().getComponent().getClassName());
        // The extra carries the note's creationTs, here 1, as its id.
        assertEquals(1L, operation.getSavedIntent().getLongExtra("BELTARO_NOTES_WIDGETNOTE_ID", 0));
    }
}
