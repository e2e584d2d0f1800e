/*
 * Runs MyApplication.onCreate a second time on prepared leftovers from an earlier install and
 * checks the first-start work. The preferences are reset, the newer of two note backup files is
 * restored, an alarm is scheduled for the note still due, and a receiver for package installs is
 * registered. WidgetHost and WidgetHost.Lists are installed as shadows, and WidgetHost.writeFile
 * creates the backup files.
 */
package sk.beltaro.noteswidgetreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.model.NotesItem;
import sk.beltaro.noteswidgetreminder.services.IntentReceiver;
import sk.beltaro.noteswidgetreminder.services.WidgetHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WidgetHost.class, WidgetHost.Lists.class})
public class MyApplicationTest {

    @Before
    public void setUp() throws Exception {
        WidgetHost.restart();
    }

    @Test
    public void firstStartResetsToTheDefaultsRestoresTheNewestBackupAndListensForInstalls() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Data left from an earlier install, without the first-start mark.
        prefs.edit().clear().putString(PreferencesHandler.themeKey, "O").commit();
        long now = System.currentTimeMillis();
        long alert = now + 3600_000L;
        File nw = new File(Environment.getExternalStorageDirectory(), "nw");
        // Two backups: the external one is stamped a minute ago and the internal one now. The
        // assertions expect the notes of the later one.
        WidgetHost.writeFile(new File(nw, "notes_old.txt"), "[{content:'old',priority:1,creationTs:1}]", now - 60_000);
        // One alert an hour ahead and one a second in the past. After the restore, the first keeps
        // its alert and the missed one loses it.
        WidgetHost.writeFile(new File(app.getFilesDir(), "notes_new.txt"), "[{content:'soon',priority:1,creationTs:2,hasAlert:true,alertTimeMillis:" + alert
                + "},{content:'missed',priority:0,creationTs:3,hasAlert:true,alertTimeMillis:" + (now - 1000) + "}]", now);
        // Allows exact alarms, which the check on the next scheduled alarm depends on.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);

        app.onCreate();

        assertEquals("M", prefs.getString(PreferencesHandler.themeKey, null));
        assertTrue(PreferencesHandler.getInstance().isFirstInit());
        List<NotesItem> notes = PreferencesHandler.getInstance().getActiveNotes();
        assertEquals(2, notes.size());
        assertEquals("soon", notes.get(0).getContent());
        assertTrue(notes.get(0).hasAlert());
        assertFalse(notes.get(1).hasAlert());
        // The next alarm must fire exactly at the surviving note's alert time.
        assertEquals(alert, shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().getTriggerAtMs());
        // An install of the unlock key package must reach IntentReceiver.
        Intent installed = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:sk.beltaro.noteswidget.unlockkey"));
        assertTrue(shadowOf(app).getReceiversForIntent(installed).get(0) instanceof IntentReceiver);
    }
}
