/*
 * Robolectric tests of the reminder path. IntentReceiver handles the set-alarm action and starts
 * AlarmSetupActivity. The chosen date and time become a scheduled alarm and the note's alert time.
 * Firing that alarm posts a call-category notification whose full-screen intent opens
 * AlarmExecuteActivity. Dismiss clears the alert, the notification and the alarm, while snooze
 * leaves one alarm set ten minutes later. setUp permits exact alarms, installs a notification
 * service that grants full-screen intents and stores one high-priority note, and tearDown writes
 * the original service back.
 */
package sk.beltaro.noteswidgetreminder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.INotificationManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.lang.reflect.Proxy;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import notes.TimeUtils;
import res.AppIds;
import sk.beltaro.noteswidgetreminder.TestState;
import sk.beltaro.noteswidgetreminder.datahandlers.AlarmScheduler;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.model.NotesItem;
import sk.beltaro.noteswidgetreminder.services.IntentReceiver;

/** A reminder from the row's alarm button through the fired alarm to the alarm screen. */
@RunWith(RobolectricTestRunner.class)
public class ReminderFlowTest {

    private Application app;
    private PreferencesHandler prefs;
    private ShadowAlarmManager alarms;
    private NotesItem note;
    /**
     * The unwrapped notification service that tearDown writes back into NotificationManager's
     * static field.
     */
    private Object notificationService;

    /**
     * AlarmSetupActivity asks for full-screen intent access on Android 14+; the host's notification
     * service grants it while a test runs (restore the returned service afterwards).
     */
    static Object grantFullScreenIntents() {
        // The current service is fetched first so the proxy can forward to it. The proxy answers
        // true only for canUseFullScreenIntent and passes every other call through with the same
        // arguments.
        Object service = ReflectionHelpers.callStaticMethod(NotificationManager.class, "getService");
        // The proxy replaces NotificationManager's cached static service, so it affects the whole
        // process until the saved service is written back.
        ReflectionHelpers.setStaticField(NotificationManager.class, "sService", Proxy.newProxyInstance(
                INotificationManager.class.getClassLoader(), new Class<?>[]{INotificationManager.class},
                (proxy, method, args) -> method.getName().equals("canUseFullScreenIntent") ? true : method.invoke(service, args)));
        return service;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestState.reset();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        notificationService = grantFullScreenIntents();
        prefs = PreferencesHandler.getInstance();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        note = new NotesItem("Call the dentist", NotesItem.PRIORITY_HIGH);
        // The note's creation timestamp is the id that the set-alarm intent and every later lookup
        // use.
        prefs.createNotes(note);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(NotificationManager.class, "sService", notificationService);
    }

    /** Fires the scheduled alarm and opens the screen that the alarm notification's full-screen intent names. */
    private ActivityController<AlarmExecuteActivity> fireAlarm() {
        // Fires the first scheduled alarm, which the tests expect to be the only one.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // Idling runs the work the fired alarm posts, so the notification exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The alarm notification is read by id 12345, and the dismiss test later expects the same
        // id to be gone.
        Notification alarm = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(12345);
        assertEquals(Notification.CATEGORY_CALL, alarm.category);
        // The screen is built from the intent saved inside the full-screen PendingIntent, so it
        // receives the same extras the notification would deliver.
        return Robolectric.buildActivity(AlarmExecuteActivity.class,
                shadowOf(alarm.fullScreenIntent).getSavedIntent()).setup();
    }

    @Test
    public void setFireAndDismiss() {
        // onReceive is called directly with the set-alarm action and the note id. It starts
        // AlarmSetupActivity, which getNextStartedActivity then returns.
        new IntentReceiver().onReceive(app, new Intent("BELTARO_NOTES_WIDGETACTION_SET_ALARM")
                .putExtra("BELTARO_NOTES_WIDGETNOTE_ID", note.getCreationTs()));
        AlarmSetupActivity setup = Robolectric.buildActivity(AlarmSetupActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Tomorrow at 09:30 local time. The seconds and milliseconds keep their current values,
        // which is why the check below compares whole minutes only.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_YEAR, 1);
        when.set(Calendar.HOUR_OF_DAY, 9);
        when.set(Calendar.MINUTE, 30);
        ((DatePicker) setup.findViewById(AppIds.datePicker)).updateDate(
                when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) setup.findViewById(AppIds.timePicker1)).setHour(9);
        ((TimePicker) setup.findViewById(AppIds.timePicker1)).setMinute(30);
        // The screen stays open until OK is pressed.
        assertFalse(setup.isFinishing());
        setup.findViewById(AppIds.okbutton).performClick();

        assertTrue(setup.isFinishing());
        ScheduledAlarm scheduled = alarms.getScheduledAlarms().get(0);
        // Dividing both values by 60000 compares whole minutes, because the pickers have no
        // seconds while when still carries the current ones.
        assertEquals(when.getTimeInMillis() / 60000, scheduled.triggerAtTime / 60000);
        // The note's stored alert time equals the scheduled trigger time exactly.
        assertEquals(scheduled.triggerAtTime, prefs.findNoteByCreationTs(note.getCreationTs()).getAlertTime());

        ActivityController<AlarmExecuteActivity> screen = fireAlarm();
        assertEquals("Call the dentist",
                ((TextView) screen.get().findViewById(AppIds.note_alarm_text)).getText().toString());
        screen.get().findViewById(AppIds.note_alarm_dismiss).performClick();
        // The screen is driven all the way to destroyed, so the checks below describe the state
        // after it is gone.
        screen.pause().stop().destroy();

        assertFalse(prefs.findNoteByCreationTs(note.getCreationTs()).hasAlert());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(12345));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void snoozeReschedulesAfterTheSnoozeMinutes() {
        // An alarm one minute ahead gives fireAlarm something to fire.
        new AlarmScheduler(app).setAlarm(note, TimeUtils.now() + 60000);
        ActivityController<AlarmExecuteActivity> screen = fireAlarm();
        screen.get().findViewById(AppIds.note_alarm_snooze).performClick();
        // The time is read right after the snooze click and serves as the reference for the
        // expected trigger.
        long snoozed = TimeUtils.now();
        screen.pause().stop().destroy();

        ScheduledAlarm scheduled = alarms.getScheduledAlarms().get(0);
        // The expected trigger is 10 minutes (600000 ms) after the snooze, with 1000 ms of
        // tolerance for the gap between the click and reading the time.
        assertEquals(snoozed + 10 * 60000, scheduled.triggerAtTime, 1000);
        assertEquals(scheduled.triggerAtTime, prefs.findNoteByCreationTs(note.getCreationTs()).getAlertTime());
        // After the snooze exactly one alarm remains scheduled.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
