/*
 * Robolectric tests of SettingsActionBarActivity, a settings screen whose action-bar tabs and
 * ViewPager stay in step. The first test checks for three tabs, that selecting a tab moves the
 * pager and that moving the pager selects the tab. It also checks that the third page is a
 * Tab3Fragment holding a rate preference, and that OK closes the screen after scheduling
 * UpdateService as job 1. The second test shows that restore defaults changes the stored sort
 * order only when its dialog is confirmed, then closes the screen and schedules the same job.
 */
package sk.beltaro.noteswidgetreminder.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import sk.beltaro.noteswidgetreminder.R;
import sk.beltaro.noteswidgetreminder.TestState;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.services.UpdateService;

@RunWith(RobolectricTestRunner.class)
public class SettingsActionBarActivityTest {

    private Application app;
    private JobScheduler jobs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestState.reset();
        jobs = app.getSystemService(JobScheduler.class);
    }

    /**
     * Idles the main looper after setup so that work posted while creating the tabs and pages has
     * run before any test reads them.
     */
    private SettingsActionBarActivity open() {
        SettingsActionBarActivity activity = Robolectric.buildActivity(SettingsActionBarActivity.class,
                new Intent(app, SettingsActionBarActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void opensWithThreeTabsThatSwitchWithThePagerAndOkTellsTheWidget() {
        SettingsActionBarActivity activity = open();
        ActionBar bar = activity.getActionBar();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, bar.getTabCount());
        assertEquals(activity.getString(R.string.settingsTab3Title), bar.getTabAt(2).getText());

        bar.selectTab(bar.getTabAt(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        // The pager adapter tags each page "android:switcher:<pager id>:<position>", so position 2
        // finds the page behind the third tab.
        PreferenceFragment about = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        assertTrue(about instanceof Tab3Fragment);
        assertNotNull(about.findPreference("keyRate"));

        // Setting the pager directly, with no looper idle, is enough for the tab selection to
        // follow it.
        pager.setCurrentItem(1);
        assertEquals(1, bar.getSelectedNavigationIndex());

        shadowOf(activity).clickMenuItem(R.id.actionOk);
        assertTrue(activity.isFinishing());
        assertEquals(UpdateService.class.getName(), jobs.getPendingJob(1).getService().getClassName());
    }

    @Test
    public void restoreDefaultsResetsThePreferencesOnlyAfterOkAndTellsTheWidget() {
        // A sort value of 'DC' is committed before the screen opens, so a reset shows up as a
        // change away from it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(PreferencesHandler.sortByKey, "DC").commit();
        SettingsActionBarActivity activity = open();

        shadowOf(activity).clickMenuItem(R.id.actionRestore);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Declining the dialog leaves 'DC' stored.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DC", PreferenceManager.getDefaultSharedPreferences(app).getString(PreferencesHandler.sortByKey, null));

        shadowOf(activity).clickMenuItem(R.id.actionRestore);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the change away from 'DC' is checked here, not the default value itself.
        assertNotEquals("DC", PreferenceManager.getDefaultSharedPreferences(app).getString(PreferencesHandler.sortByKey, null));
        assertTrue(activity.isFinishing());
        assertEquals(UpdateService.class.getName(), jobs.getPendingJob(1).getService().getClassName());
    }
}
