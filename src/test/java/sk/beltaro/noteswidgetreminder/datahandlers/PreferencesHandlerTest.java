/*
 * Tests PreferencesHandler's sort orders, backup restore, import and reset, with WidgetHost
 * installed as shadows and WidgetHost.restart run before each test. Notes are seeded through
 * WidgetHost.storeNotes as lenient JSON (single quotes, unquoted keys). Settings are written
 * straight into the default SharedPreferences, and each result is read back through loadNotes.
 * NoteFileLoader.restoreFromFile is called directly to reach the size limit.
 */
package sk.beltaro.noteswidgetreminder.datahandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import res.AppStrings;
import sk.beltaro.noteswidgetreminder.model.NotesItem;
import sk.beltaro.noteswidgetreminder.services.WidgetHost;

/** The note store's rules: sort orders, backup files, import and what a reset keeps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WidgetHost.class, WidgetHost.Lists.class})
public class PreferencesHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WidgetHost.restart();
    }

    // Joins note contents into one string such as "[a, b]", so a whole order is checked by a
    // single assertEquals.
    private static String contents(List<NotesItem> notes) {
        List<String> result = new ArrayList<>();
        for (NotesItem note : notes) {
            result.add(note.getContent());
        }
        return result.toString();
    }

    // commit writes synchronously, so the next loadNotes already sees the new value.
    private void set(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    @Test
    public void notesSortByPriorityThenNewestByNewestOrByReminder() {
        PreferencesHandler prefs = PreferencesHandler.getInstance();
        WidgetHost.storeNotes("[{content:'low new',priority:0,creationTs:4},{content:'high old',priority:2,creationTs:1},"
                + "{content:'high new',priority:2,creationTs:3,hasAlert:true,alertTimeMillis:90},"
                + "{content:'normal',priority:1,creationTs:2,hasAlert:true,alertTimeMillis:50}]");
        // Default order is priority descending, with ties broken by newer creationTs: high new (2,
        // ts 3), high old (2, ts 1), normal (1), low new (0).
        assertEquals("[high new, high old, normal, low new]", contents(prefs.loadNotes()));
        set(PreferencesHandler.sortByKey, "DC");
        // "DC" orders by creationTs alone, newest first: 4, 3, 2, 1.
        assertEquals("[low new, high new, normal, high old]", contents(prefs.loadNotes()));
        set(PreferencesHandler.sortByKey, "DR");
        // "DR" puts the two notes with reminders first, the earlier alert time (50) before 90, and
        // then the ones without.
        assertEquals("[normal, high new, high old, low new]", contents(prefs.loadNotes()));
    }

    @Test
    public void onlyNotesTxtBackupsCountTheNewestOfNwAndTheFilesFolderWinsAndNoneOver50Kb() throws Exception {
        PreferencesHandler prefs = PreferencesHandler.getInstance();
        long now = System.currentTimeMillis();
        // Without the nw folder the files folder is still read.
        WidgetHost.writeFile(new File(app.getFilesDir(), "notes_1.txt"), "[{content:'private',priority:1,creationTs:1}]", now);
        // Only notes_1.txt in the files folder exists here, so it is restored.
        prefs.restoreLatestBackup(app);
        assertEquals("[private]", contents(prefs.loadNotes()));

        File nw = new File(Environment.getExternalStorageDirectory(), "nw");
        WidgetHost.writeFile(new File(nw, "notes_2.TXT"), "[{content:'public',priority:1,creationTs:2}]", now + 30_000);
        WidgetHost.writeFile(new File(nw, "notes_3.Txt"), "[{content:'odd case',priority:1,creationTs:3}]", now + 60_000);
        WidgetHost.writeFile(new File(nw, "backup.txt"), "[{content:'other name',priority:1,creationTs:4}]", now + 60_000);
        // notes_2.TXT in nw is 30 s newer than notes_1.txt and wins; notes_3.Txt and backup.txt
        // are newer still but are not picked.
        prefs.restoreLatestBackup(app);
        assertEquals("[public]", contents(prefs.loadNotes()));

        File big = new File(nw, "notes_big.txt");
        // new String(new char[n]) holds n NUL chars, turned into spaces, so the file has 50 * 1024
        // + 2 = 51202 chars and is over the 50 KB limit.
        WidgetHost.writeFile(big, "[" + new String(new char[50 * 1024]).replace('\0', ' ') + "]", now);
        assertFalse(NoteFileLoader.restoreFromFile(app, prefs, big));
        assertTrue(ShadowToast.showedToast(app.getString(AppStrings.backupTooLarge)));
    }

    @Test
    public void importReplacesTheNotesAndUnreadableInputKeepsThem() {
        PreferencesHandler prefs = PreferencesHandler.getInstance();
        WidgetHost.storeNotes("[{content:'kept',priority:1,creationTs:1}]");
        // Input that is not JSON makes importNotes return false, and the stored notes stay as they
        // were.
        assertFalse(prefs.importNotes("not json", new AlarmScheduler(app)));
        assertEquals("[kept]", contents(prefs.loadNotes()));
        assertTrue(prefs.importNotes("[{content:'new',priority:1,creationTs:2}]", new AlarmScheduler(app)));
        assertEquals("[new]", contents(prefs.loadNotes()));
    }

    @Test
    public void resetKeepsNotesPromoCodeFirstRunMarksAndPromptCounts() {
        PreferencesHandler prefs = PreferencesHandler.getInstance();
        WidgetHost.storeNotes("[{content:'kept',priority:1,creationTs:1}]");
        prefs.setPromoCode("entered");
        prefs.setFirstLaunchDone();
        prefs.markFirstWidget();
        prefs.setLastSnackbarTime(5);
        prefs.setLastSnackbarTime(6);
        set(PreferencesHandler.sortByKey, "DC");

        // Before the reset the sort key is "DC" and setLastSnackbarTime was called twice, with 5
        // and then 6. After it the key is back to "P", while the notes, promo code and first-run
        // marks remain, the last time stays 6 and the dialog count reads 2.
        prefs.resetPreferences(app);

        assertEquals("P", PreferenceManager.getDefaultSharedPreferences(app).getString(PreferencesHandler.sortByKey, null));
        assertEquals("[kept]", contents(prefs.loadNotes()));
        assertEquals("entered", prefs.getPromoCode());
        assertFalse(prefs.isFirstLaunch());
        assertTrue(prefs.isFirstWidget());
        assertEquals(6, prefs.getLastSnackbarTime());
        assertEquals(2, prefs.getTimesShowedDialog());
    }
}
