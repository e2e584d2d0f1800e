/*
 * Tests the home-screen widget end to end through WidgetHost: notes are stored, the widget is
 * placed, its queued UpdateService work is run, and its rows are built from NotesWidgetService's
 * factory. Each test resets the shared state first, so queued work and recorded list reloads come
 * only from that test. Taps and button clicks go through real view clicks. Started activities are
 * then read back one at a time with nextStarted, and toasts through ShadowToast.
 */
package sk.beltaro.noteswidgetreminder.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.beltaro.noteswidgetreminder.services.WidgetHost.text;
import static sk.beltaro.noteswidgetreminder.services.WidgetHost.nextStarted;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import notes.AppUtils;
import notes.TimeUtils;
import res.AppIds;
import res.AppStrings;
import sk.beltaro.noteswidgetreminder.activities.AlarmSetupActivity;
import sk.beltaro.noteswidgetreminder.activities.ArchiveActivity;
import sk.beltaro.noteswidgetreminder.activities.EditNoteActivity;
import sk.beltaro.noteswidgetreminder.activities.settings.SettingsActivity;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;

/** The widget: its views by theme, its buttons, its rows, deleting from it and its refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WidgetHost.class, WidgetHost.Lists.class})
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    // This is 150 minutes, or 2.5 hours, ahead of now, and the row is expected to read "(in 2
    // hours)".
    private final long alert = System.currentTimeMillis() + 150 * 60_000L;

    @Before
    public void setUp() throws Exception {
        // Without this reset, a previous test's queued intents and reloaded ids would remain in
        // WidgetHost's static lists, and the count checked at the end of the date and time test
        // would be wrong.
        WidgetHost.restart();
    }

    @Test
    public void widgetShowsItsThemeWiresItsButtonsAndBuildsOneRowPerActiveNote() {
        PreferencesHandler prefs = PreferencesHandler.getInstance();
        // The theme is written before the widget is placed because the update run by placeWidget
        // is what builds the views.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PreferencesHandler.themeKey, "O").commit();
        // There are three notes, one of them archived. Only the two active notes should become
        // rows, and the note with priority 2 is expected first.
        WidgetHost.storeNotes("[{content:'call Anna',priority:2,creationTs:1000,hasAlert:true,alertTimeMillis:" + alert + "},"
                + "{content:'old',priority:0,creationTs:2000,archived:true},{content:'buy milk',priority:0,creationTs:3000}]");

        View widget = WidgetHost.widgetView(WidgetHost.placeWidget());
        // Under this theme the update hides notesList. showRows then moves to notesListAlt,
        // because notesList has no empty view set.
        assertEquals(View.GONE, widget.findViewById(AppIds.notesList).getVisibility());
        // The size is passed as EXACTLY specs. The ListView therefore lays out as many children as
        // fit in 900 pixels, and getChildCount counts only those rows, not the adapter's total.
        ListView list = WidgetHost.showRows(widget, 720, 900);
        assertEquals(AppIds.notesListAlt, list.getId());
        assertEquals(2, list.getChildCount());
        // The expected color is the configured background blended with the value 60, read through
        // the same PreferencesHandler the update used.
        assertEquals(util.ColorUtil.blend(prefs.getBackgroundColor(), 60),
                ((ColorDrawable) widget.findViewById(AppIds.widgetBackground).getBackground()).getColor());

        View urgent = list.getChildAt(0);
        assertEquals("call Anna", text(urgent, AppIds.noteText));
        assertEquals(ContextCompat.getColor(app, AppUtils.priorityColors[2]),
                ((ColorDrawable) urgent.findViewById(AppIds.priorityStrip).getBackground()).getColor());
        assertTrue(text(urgent, AppIds.createdText).endsWith(" " + TimeUtils.formatDate(app, 1000)));
        assertEquals(TimeUtils.formatAlertTime(alert, "h:mm a"), text(urgent, AppIds.alertTimeText));
        assertEquals("(in 2 hours)", text(urgent, AppIds.alertRelativeText));
        assertEquals(View.GONE, urgent.findViewById(AppIds.addAlertIcon).getVisibility());
        assertEquals("buy milk", text(list.getChildAt(1), AppIds.noteText));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(AppIds.alertTimeText).getVisibility());

        // Tapping the row root becomes the list's item click. The intent's note id extra is the
        // note's creationTs, here 1000.
        WidgetHost.tap(list, 0, AppIds.itemRoot);
        Intent edit = nextStarted();
        assertEquals(EditNoteActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1000, edit.getLongExtra("BELTARO_NOTES_WIDGETNOTE_ID", 0));
        // A second read giving null shows that the tap started exactly one activity.
        assertNull(nextStarted());
        // The alarm button is a view inside the row, so this is that view's own click, on the note
        // created at 3000.
        WidgetHost.tap(list, 1, AppIds.alarmButton);
        Intent alarm = nextStarted();
        assertEquals(AlarmSetupActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals(3000, alarm.getLongExtra("BELTARO_NOTES_WIDGETNOTE_ID", 0));

        widget.findViewById(AppIds.settingsButton).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        widget.findViewById(AppIds.archiveButton).performClick();
        assertEquals(ArchiveActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Sync is not run by the click itself. It queues UpdateService work, and only
        // runQueuedWork shows the missing-account toast.
        widget.findViewById(AppIds.syncButton).performClick();
        WidgetHost.runQueuedWork();
        assertTrue(ShadowToast.showedToast(app.getString(AppStrings.no_sync_account_specified)));
    }

    @Test
    public void deleteOnARowArchivesTheNoteThroughUpdateService() {
        WidgetHost.storeNotes("[{content:'a',priority:1,creationTs:1000},{content:'b',priority:1,creationTs:2000}]");
        View widget = WidgetHost.widgetView(WidgetHost.placeWidget());
        // Both notes have priority 1. Row 0 is the note created at 2000, as the archived check
        // below confirms.
        WidgetHost.tap(WidgetHost.showRows(widget, 720, 900), 0, AppIds.deleteButton);
        // At this point the delete is only queued. The note stays active until runQueuedWork hands
        // the intent to UpdateService.
        assertEquals("BELTARO_NOTES_WIDGETACTION_DELETE_MEMO", WidgetHost.queued.get(0).getAction());
        WidgetHost.runQueuedWork();

        assertTrue(PreferencesHandler.getInstance().findNoteByCreationTs(2000).isArchived());
        // Calling showRows again builds a new factory from the stored notes, so the list shows the
        // state after the archive.
        ListView list = WidgetHost.showRows(widget, 720, 900);
        assertEquals(1, list.getChildCount());
        assertEquals("a", text(list.getChildAt(0), AppIds.noteText));
    }

    @Test
    public void dateTimeAndZoneChangesReloadTheWidgetsList() {
        // No notes are stored for this test, so only the broadcast handling is exercised.
        View widget = WidgetHost.widgetView(WidgetHost.placeWidget());
        for (String action : new String[] {Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
            app.sendBroadcast(new Intent(action));
            WidgetHost.runQueuedWork();
            // After each broadcast's queued work runs, the widget shows its status indicator and
            // the data-changing text on the add button.
            assertEquals(View.VISIBLE, widget.findViewById(AppIds.statusIndicator).getVisibility());
            assertEquals(app.getString(AppStrings.dataProviderChanging), text(widget, AppIds.addNoteButton));
        }
        // Each of the three broadcasts makes exactly one reload of notesList.
        assertEquals(Arrays.asList(AppIds.notesList, AppIds.notesList, AppIds.notesList), WidgetHost.Lists.reloaded);
    }
}
