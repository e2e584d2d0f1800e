/*
 * Schedules, snoozes and cancels note reminder alarms through the system AlarmManager, using each
 * note's creation timestamp as its alarm key. The public methods all go through scheduleAlarm and
 * cancelAlarm. For a given timestamp, these build the same PendingIntent each time, so a later
 * cancel matches the earlier schedule. On API 29 and above the alarm targets the IntentReceiver
 * broadcast receiver; below that it opens AlarmExecuteActivity. After each successful schedule or
 * cancel, the note's alert is written to or cleared from the stored notes through the shared
 * PreferencesHandler, which also moves that note to the top of the saved list.
 */
package sk.beltaro.noteswidgetreminder.datahandlers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import util.PendingIntentFactory;
import notes.AppUtils;
import notes.TimeUtils;
import res.AppStrings;
import sk.beltaro.noteswidgetreminder.activities.AlarmExecuteActivity;
import sk.beltaro.noteswidgetreminder.model.NotesItem;
import sk.beltaro.noteswidgetreminder.services.IntentReceiver;
import ui.MessageDisplayer;

public class AlarmScheduler {
    private Context context;
    private AlarmManager alarmManager;
    private Resources resources;
    private PreferencesHandler preferences;

    /**
     * Resolves the system alarm service once per instance and takes the shared PreferencesHandler
     * singleton, where note alert times are stored.
     */
    public AlarmScheduler(Context context) {
        this.resources = context.getResources();
        this.context = context;
        this.preferences = PreferencesHandler.getInstance();
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Builds the API 29+ broadcast for one note. The request code 5678 is fixed, so different
     * notes are told apart only by the action string. FLAG_CANCEL_CURRENT is requested so an older
     * matching PendingIntent is replaced rather than reused with old extras.
     */
    private PendingIntent getPendingIntentForAndroid10(long creationTime) {

        Log.v("aaa", "getPendingIntentForAndroid10 :" + creationTime);

        Intent intent = new Intent(context, IntentReceiver.class);

        intent.setAction("BELTARO_NOTES_WIDGETACTION_ALARM_FIRED" + creationTime);
        intent.putExtra("BELTARO_NOTES_WIDGETNOTE_ID", creationTime);

        return PendingIntentFactory.getBroadcast(context, 5678, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    // The action contains the note id so each alarm gets its own PendingIntent
    private PendingIntent getPendingIntentForBelowAndroid10(long creationTime) {

        // Below API 29 the alarm opens AlarmExecuteActivity directly instead of going through a
        // receiver, with its own fixed request code 1234.
        Intent intent = new Intent(context, AlarmExecuteActivity.class);

        intent.setAction("BELTARO_NOTES_WIDGETACTION_ALARM_FIRED" + creationTime);
        intent.putExtra("BELTARO_NOTES_WIDGETNOTE_ID", creationTime);

        return PendingIntentFactory.getActivity(context, 1234, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Chooses the PendingIntent variant by API level, then the strongest exact-alarm call the
     * platform offers. Returns false only when API 31+ denies exact alarms; then nothing is
     * scheduled or stored.
     */
    private boolean scheduleAlarm(long creationTime, long alertTime) {
        PendingIntent pendingIntent;

        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.Q)) {
            pendingIntent = getPendingIntentForAndroid10(creationTime);
        } else {
            pendingIntent = getPendingIntentForBelowAndroid10(creationTime);
        }


        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.S)) {

            // Exact alarms need the user's permission on Android 12+
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alertTime, pendingIntent);

            } else {
                try {
                    // Posted to the main looper so the message is shown on the UI thread even when
                    // scheduling runs on another thread. Any exception while posting is swallowed,
                    // and the method still returns false.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            new MessageDisplayer(context).showLongMessage("Please grant the permission to set EXACT alarms!\n\nSettings > Apps > Special app access > Alarms & reminders!");
                        }
                    });
                } catch (Exception ex) {
                }
                return false;
            }

        } else if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.M)) {
            // API 23 to 30 need no permission; the AllowWhileIdle variant still fires while the
            // device is in Doze.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alertTime, pendingIntent);

        } else if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            // From API 19 a plain set() may be deferred and batched, so setExact is used to keep
            // the exact time.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alertTime, pendingIntent);

        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, alertTime, pendingIntent);
        }

        // Reached only after a successful schedule. addAlert stores the time on the note and moves
        // it to the top of the saved list.
        preferences.addAlert(context, creationTime, alertTime);

        return true;
    }

    // Schedules future alerts again; expired ones are cancelled and reported
    public boolean rescheduleAll(Context c) {
        // The result of scheduleAlarm is ignored here, so this method returns true even when exact
        // alarms are denied.
        ArrayList<NotesItem> notesArray = preferences.getActiveNotes();
        ArrayList<NotesItem> expiredNotes = new ArrayList<NotesItem>();

        for (NotesItem notesItem : notesArray) {
            if (notesItem.hasAlert()) {
                long now = TimeUtils.now();
                long alertTime = notesItem.getAlertTime();
                long creationTs = notesItem.getCreationTs();

                // now is read again for each note. An alert time equal to now counts as expired:
                // it is added to the list and cancelled.
                if (alertTime > now) {
                    scheduleAlarm(creationTs, alertTime);

                } else {
                    expiredNotes.add(notesItem);
                    cancelAlarm(creationTs);
                }
            }
        }

        // At most one summary notification is shown, covering every expired note and using the
        // passed context c.
        if (expiredNotes.size() > 0) {
            NotificationHelper.showSummaryNotification(c, expiredNotes);
        }

        return true;
    }

    public boolean setAlarm(NotesItem notesItem, long alertTime) {
        // canSetAlarm decides whether the time is accepted. On rejection, the message shows the
        // time left between alertTime and now, formatted with Locale.US, and nothing is scheduled.
        if (!notesItem.canSetAlarm(alertTime)) {
            Calendar rightNow = Calendar.getInstance();
            String messageFormat = resources.getString(AppStrings.alarmInPastFormat);
            String message = String.format(
                    Locale.US,
                    messageFormat,
                    TimeUtils.formatTimeLeft(context, alertTime, rightNow.getTimeInMillis())
            );

            new MessageDisplayer(context).showMessage(message);
            return false;
        }

        return scheduleAlarm(notesItem.getCreationTs(), alertTime);
    }

    public boolean snoozeAlarm(NotesItem notesItem, int snoozeMinutes) {
        // Cancelling first clears both the pending alarm and the stored alert, so the new time
        // fully replaces the old one.
        cancelAlarm(notesItem.getCreationTs());
        long now = TimeUtils.now();
        // Example: snoozeMinutes 10 gives now + 600000 ms. The L suffix keeps the product in long
        // arithmetic.
        long alertTime = now + snoozeMinutes * 60000L;

        return scheduleAlarm(notesItem.getCreationTs(), alertTime);
    }

    public boolean cancelAll() {
        // Covers only non-archived notes. Each cancelAlarm also clears the stored alert and
        // rewrites the notes list once per note, even for notes that had no alert.
        ArrayList<NotesItem> notesArray = preferences.getActiveNotes();
        for (NotesItem notesItem : notesArray) {
            cancelAlarm(notesItem.getCreationTs());
        }

        return true;
    }

    /**
     * Rebuilds the PendingIntent with the same API-level choice, action and request code used when
     * scheduling, which lets AlarmManager.cancel match it.
     */
    private void cancelAlarm(long creationTs) {
        PendingIntent pendingIntent;


        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.Q)) {
            pendingIntent = getPendingIntentForAndroid10(creationTs);
        } else {
            pendingIntent = getPendingIntentForBelowAndroid10(creationTs);
        }

        alarmManager.cancel(pendingIntent);
        // Clears the alert on the stored note and moves it to the top. If no note has this
        // timestamp, a not-found message is shown instead.
        preferences.removeAlert(context, creationTs);
    }

    /**
     * Returns true whether or not the note had an alarm.
     */
    public boolean cancelAlarmFor(NotesItem notesItem) {
        cancelAlarm(notesItem.getCreationTs());
        return true;
    }

}
