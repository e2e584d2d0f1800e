/*
 * Posts three kinds of notifications on one shared high-importance channel. A reminder opens a
 * PendingIntent supplied by the caller. A summary lists several notes whose alerts have passed. A
 * full-screen alarm launches AlarmExecuteActivity for one note. Each show method first registers
 * the channel, then builds the notification with NotificationCompat and posts it through
 * NotificationManager. The tag and ID chosen for each kind decide which notifications replace each
 * other: reminders use a millisecond tag, summaries use the first note's creation time, and alarms
 * share the fixed ID 12345 that cancelNotification removes.
 */
package sk.beltaro.noteswidgetreminder.datahandlers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Locale;

import res.AppDrawables;
import res.AppPlurals;
import res.AppStrings;
import notes.AppUtils;
import notes.TimeUtils;
import util.PendingIntentFactory;
import sk.beltaro.noteswidgetreminder.activities.AlarmExecuteActivity;
import sk.beltaro.noteswidgetreminder.model.NotesItem;

public abstract class NotificationHelper {

    /**
     * All three notification kinds use this channel ID. Android keeps user settings per channel
     * ID, so a different value would create a separate channel.
     */
    private static String CHANNEL_ID = "sk.acme.noteswidgetreminder.ID";
    private static String CHANNEL_NAME = "NWR Channel";
    private static String CHANNEL_DESCRIPTION = "NWR Channel Description";
    private static int CHANNEL_LIGHT_COLOR = 0xFFFF6600;

    /**
     * The text is the reminderText string, a space, then where. Tapping the notification fires
     * pendingIntent, and auto-cancel then removes it.
     */
    public static void showReminderNotification(Context context, String where, PendingIntent pendingIntent) {

        createNotificationChannel(context);

        Resources res = context.getResources();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(AppDrawables.notificationIcon)
                .setContentTitle(res.getString(AppStrings.reminderTitle))
                .setContentText(""+res.getString(AppStrings.reminderText)+" "+where)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        mBuilder.setAutoCancel(true);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A current-time tag with ID 0 makes each call post a new notification instead of
        // replacing the last one, unless two calls fall in the same millisecond.
        nm.notify("" + System.currentTimeMillis(), 0, mBuilder.build());
    }

    /**
     * happenedNotes must hold at least one note, because the first note's creation time becomes
     * the tag and get(0) throws on an empty list.
     */
    public static void showSummaryNotification(Context context, ArrayList<NotesItem> happenedNotes) {

        createNotificationChannel(context);

        int count = happenedNotes.size();
        Resources res = context.getResources();

        // count picks the plural form of noteCount and also fills its placeholder. Locale.US keeps
        // the number in ASCII digits.
        String title = res.getString(AppStrings.notificationTitle) + ": " + String.format(Locale.US, res.getQuantityString(AppPlurals.noteCount, count), count);

        String content = "";
        // Lines are joined with a comma and a space, with no separator after the last one. For
        // example, two notes give line1, line2.
        for (int i = 0; i < happenedNotes.size(); i++) {
            NotesItem item = happenedNotes.get(i);
            boolean isLastItem = (i + 1 == happenedNotes.size());
            content += formatNoteLine(context,item) + (isLastItem ? "" : ", ");
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(AppDrawables.notificationIcon)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        mBuilder.setAutoCancel(true);

        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the tag is the first note's creation time, a later summary that starts with the
        // same note replaces the earlier one.
        nm.notify("" + happenedNotes.get(0).getCreationTs(), 0, mBuilder.build());
    }

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(12345);
    }

    /**
     * The note is identified by its creation timestamp. That value goes into the extra read by
     * AlarmExecuteActivity and into the lookup done by getNoteText.
     */
    public static void showAlarmNotification(Context context, long noteCreationTs) {

        createNotificationChannel(context);

        Intent notificationIntent = new Intent(context, AlarmExecuteActivity.class);
        notificationIntent.putExtra("BELTARO_NOTES_WIDGETNOTE_ID", noteCreationTs);
        // PendingIntent matching ignores extras, so putting the timestamp in the action gives each
        // note its own PendingIntent. With FLAG_UPDATE_CURRENT, a repeat alarm for the same note
        // only refreshes the extras.
        notificationIntent.setAction("BELTARO_NOTES_WIDGETACTION_ALARM_FIRED" + noteCreationTs);
        // NEW_TASK lets the activity start from whatever context posts the alarm. CLEAR_TASK
        // clears any existing task, so the alarm screen starts fresh.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent contentIntent = PendingIntentFactory.create(context, 1234, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String content = getNoteText(context, noteCreationTs);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(AppDrawables.notificationIcon)
                        .setContentTitle(context.getString(AppStrings.notificationTitle))
                        .setContentText(content)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setCategory(Notification.CATEGORY_CALL);

        builder.setAutoCancel(true);
        // The full-screen intent lets the system open AlarmExecuteActivity directly, for example
        // over a locked screen. From API 34 this needs the access that
        // PermissionHelper.requestFullScreenIntentPermission sends the user to grant.
        builder.setFullScreenIntent(contentIntent, true);
        final Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // ID 12345 is fixed and has no tag, so a newer alarm replaces the one shown, and
        // cancelNotification removes it.
        notificationManager.notify(12345  , notification);
    }

    /**
     * Every show method calls this before posting so the channel exists on API 26 and above.
     * Creating it again with the same ID leaves the existing channel in place.
     */
    private static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.O)) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            channel.setDescription(CHANNEL_DESCRIPTION);
            channel.enableLights(true);
            channel.setLightColor(CHANNEL_LIGHT_COLOR);
            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Looks the note up in PreferencesHandler by its creation timestamp. An unknown ID gives an
     * empty string; a found note gives its content plus a newline.
     */
    private static String getNoteText(Context context, long noteId) {
        String noteText = "";
        NotesItem item = PreferencesHandler.getInstance().findNoteByCreationTs(noteId);
        if (item != null) {
            noteText = item.getContent() + "\n";
        }

        return noteText;
    }

    private static String formatNoteLine(Context context, NotesItem note) {
        String text = note.getContent();
        String content = "";

        // Text longer than 20 characters is cut to 17 characters plus "...", so a 25-character
        // note becomes exactly 20 characters. Text of 20 characters or fewer stays whole.
        if (text.length() > 20) {
            content = text.substring(0, 17) + "...";
        } else {
            content = text;
        }

        // Appends a comma and the alert time as formatted by TimeUtils.
        return content + ", " + TimeUtils.format(context, note.getAlertTime());
    }

}
