/*
 * Tests the alarm screen and AlarmPlayer for a single note with creation timestamp 1. setUp resets
 * process state, stores the note, schedules its alarm for now and shows its notification, so every
 * test starts from a ringing alarm. ring() then opens AlarmExecuteActivity for that note, and
 * alertTime() reads the note's alert back from storage after a snooze. The main looper is advanced
 * by hand with idleFor, which drives the screen's countdown without real waiting.
 */
package sk.beltaro.noteswidgetreminder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.beltaro.noteswidgetreminder.datahandlers.AlarmSchedulerTest.note;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import notes.TimeUtils;
import res.AppIds;
import res.AppStrings;
import sk.beltaro.noteswidgetreminder.TestState;
import sk.beltaro.noteswidgetreminder.datahandlers.AlarmScheduler;
import sk.beltaro.noteswidgetreminder.datahandlers.NotificationHelper;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.model.AlarmPlayer;

@RunWith(RobolectricTestRunner.class)
public class AlarmExecuteActivityTest {

    private Application app;
    private PreferencesHandler prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must run before getInstance, so the handler reads this test's preferences.
        TestState.reset();
        // Exact alarms must be allowed before setAlarm runs.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        prefs = PreferencesHandler.getInstance();
        prefs.saveNotes(new ArrayList<>(Arrays.asList(note(1, 0))));
        new AlarmScheduler(app).setAlarm(prefs.findNoteByCreationTs(1), TimeUtils.now());
        NotificationHelper.showAlarmNotification(app, 1);
    }

    private ActivityController<AlarmExecuteActivity> ring() {
        // setup() takes the activity through create, start and resume, so it is showing when the
        // test goes on. The note id travels as a long extra.
        return Robolectric.buildActivity(AlarmExecuteActivity.class,
                new Intent(app, AlarmExecuteActivity.class).putExtra("BELTARO_NOTES_WIDGETNOTE_ID", 1L)).setup();
    }

    private long alertTime() {
        return prefs.findNoteByCreationTs(1).getAlertTime();
    }

    @Test
    public void thePlayerFollowsTheAlarmTypeLimitedByTheRingerModeAndAnUnreadableMelodyFallsBack() throws Exception {
        // Both stored alarm types are set, and the first ring is expected to play sound and to
        // vibrate.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet(PreferencesHandler.alarmTypeKey, new HashSet<>(Arrays.asList("S", "V"))).commit();
        // ShadowMediaPlayer plays only data sources it has media info for. The default alarm sound
        // gets a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created, so the size of players counts the players made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        Vibrator vibrator = app.getSystemService(Vibrator.class);

        AlarmPlayer player = new AlarmPlayer(app);
        player.start(app);
        assertTrue(players.get(0).isPlaying());
        assertTrue(shadowOf(vibrator).isVibrating());
        // stop() must silence both the player and the vibrator.
        player.stop();
        assertFalse(players.get(0).isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());

        // In vibrate mode no new player is created (the size stays 1), but vibration starts.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        new AlarmPlayer(app).start(app);
        assertEquals(1, players.size());
        assertTrue(shadowOf(vibrator).isVibrating());
        // Vibration is stopped by hand, so the silent-mode check below starts at rest.
        vibrator.cancel();

        // Silent mode allows neither a player nor vibration.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        new AlarmPlayer(app).start(app);
        assertEquals(1, players.size());
        assertFalse(shadowOf(vibrator).isVibrating());

        // A stored melody that can no longer be read rings the default alarm sound instead.
        Uri gone = Uri.parse("content://media/internal/audio/media/7");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PreferencesHandler.alarmMelodyKey, gone.toString()).commit();
        // Makes opening the stored melody fail with an IOException, as it would if the file were
        // deleted.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, gone), new IOException("deleted"));
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        new AlarmPlayer(app).start(app);
        // The second player ever created is the one expected to play.
        assertTrue(players.get(1).isPlaying());
    }

    @Test
    public void aTimeoutSnoozesAndLeavesASummaryNotification() {
        // With duration 5, the countdown shows 2 after 2.5 s, and after 5 s the screen finishes by
        // itself.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PreferencesHandler.alarmDurationKey, "5").commit();
        ActivityController<AlarmExecuteActivity> screen = ring();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(String.format(app.getString(AppStrings.autodismiss_in), 2),
                ((TextView) screen.get().findViewById(AppIds.note_alarm_timer)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(screen.get().isFinishing());
        // Taken after the timeout, so the alert is compared within 1000 ms of this time plus the
        // snooze.
        long snoozed = TimeUtils.now();
        screen.pause().stop().destroy();

        // The default snooze is expected to be 10 minutes, so the alert moves to about now plus
        // 600000 ms.
        assertEquals(snoozed + 10 * 60000, alertTime(), 1000);
        // The stored alert and the scheduled alarm must agree.
        assertEquals(alertTime(), shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().get(0).triggerAtTime);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notification under id 12345 must be gone, while one under tag "1" and id 0 remains
        // and a job with id 1 is pending.
        assertNull(shadowOf(notifications).getNotification(12345));
        assertNotNull(shadowOf(notifications).getNotification("1", 0));
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(1));
    }

    @Test
    public void withVariableSnoozeTheMinutesArePickedFromTheList() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(PreferencesHandler.variableSnoozeKey, true).commit();
        ActivityController<AlarmExecuteActivity> screen = ring();
        // With variable snooze on, clicking snooze opens a list dialog instead of snoozing at
        // once.
        screen.get().findViewById(AppIds.note_alarm_snooze).performClick();
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("15 minutes", list.getItems()[2].toString());
        // Index 2 is the third entry, 15 minutes, so the alert moves about 900000 ms ahead.
        list.clickOnItem(2);
        long snoozed = TimeUtils.now();
        screen.pause().stop().destroy();

        assertEquals(snoozed + 15 * 60000, alertTime(), 1000);
    }
}
