/*
 * Robolectric tests of SettingsActivity on a 360 by 720 dp xhdpi screen, with WidgetHost shadows
 * so that leaving the screen can be checked against a hosted widget. Helpers find FragmentSettings
 * in the settings container, locate a preference's row by its key, click rows, pick entries in
 * list dialogs, step sliders with D-pad presses and read the intents the screen starts. The tests
 * cover the toolbar, the drawer, the summaries, what each preference stores, theme defaults, the
 * trial lock, the drawer links, the promo dialog, sharing, the rate reminder, the menu actions and
 * picking a sync account.
 */
package sk.beltaro.noteswidgetreminder.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.beltaro.noteswidgetreminder.services.WidgetHost.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import notes.AppUtils;
import res.AppIds;
import res.AppStrings;
import res.AppThemes;
import sk.beltaro.noteswidgetreminder.R;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.model.NotesItem;
import sk.beltaro.noteswidgetreminder.services.WidgetHost;

/** The settings screen as the launcher and the widget's settings button open it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi", shadows = {WidgetHost.class, WidgetHost.Lists.class})
public class SettingsActivityTest {

    private PreferencesHandler prefs;
    // Set by open. Tests that drive the lifecycle later, such as assertWidgetToldOnLeaving with
    // pause and stop, need it.
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        WidgetHost.restart();
        prefs = PreferencesHandler.getInstance();
    }

    // Stores the controller and activity in fields that every helper below reads, so each test
    // must call open before using them.
    private SettingsActivity open() {
        // As the launcher opens it.
        controller = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).setAction(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The preference fragment is looked up by its container id through the platform fragment
    // manager.
    private FragmentSettings fragment() {
        return (FragmentSettings) activity.getFragmentManager().findFragmentById(AppIds.SETTINGS_CONTAINER);
    }

    private ListView list() {
        return fragment().getView().findViewById(android.R.id.list);
    }

    // Searches the adapter's items for the key. A missing key throws an AssertionError naming it,
    // instead of letting a later call fail on a bad index.
    private int position(String key) {
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                return i;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** The row the list shows for a preference. */
    private View row(String key) {
        // With no view to recycle, getView binds a fresh row, so each call reflects the current
        // summary and alpha.
        return list().getAdapter().getView(position(key), null, list());
    }

    private void click(String key) {
        int position = position(key);
        // The list's item click is what opens a preference. Idling afterwards runs anything the
        // click posts.
        list().performItemClick(row(key), position, position);
        idle();
    }

    /** Taps a preference's row, then the list entry at index in the dialog it opens. */
    private void choose(String key, int index) {
        click(key);
        AlertDialog dialog = (AlertDialog) ((DialogPreference) fragment().findPreference(key)).getDialog();
        // Picking an entry can close a dialog by itself. OK is pressed only if the dialog is still
        // showing, for example in a list where several entries can be checked.
        dialog.getListView().performItemClick(null, index, index);
        if (dialog.isShowing()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    /** Taps a slider preference and moves its bar by steps key presses before OK or Cancel. */
    private void slide(String key, int steps, int button) {
        click(key);
        AlertDialog dialog = (AlertDialog) ((DialogPreference) fragment().findPreference(key)).getDialog();
        SeekBar bar = dialog.findViewById(R.id.seekBar);
        for (int i = 0; i < steps; i++) {
            // Each right press moves the bar one step. Transparency goes from 60 to 70 with two
            // presses, so one step is 5 there, and text size goes from 0 to 3 with three presses,
            // so one step is 1.
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        // OK stores the moved value, and Cancel leaves both the stored value and the summary
        // unchanged.
        dialog.getButton(button).performClick();
        idle();
    }

    private static boolean unlockDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The unlock dialog is recognised by containing the buy button. Dismissing the latest
        // dialog means a later call returns false unless a new dialog was shown, since
        // getLatestDialog still returns the dismissed one.
        boolean shown = dialog != null && dialog.isShowing() && dialog.findViewById(AppIds.buyButton) != null;
        if (dialog != null) {
            dialog.dismiss();
        }
        return shown;
    }

    private Intent nextStarted() {
        // Each call takes the next started intent, so consecutive calls see successive starts in
        // order.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text a share chooser offers. */
    private String sharedText() {
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private void tapDrawer(int position) {
        ListView drawer = activity.findViewById(AppIds.DRAWER_LIST);
        // Drawer rows are clicked by position. In trial, positions 0 and 1 are the buy-PRO entry
        // and its separator, which shifts every other entry down by two.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        idle();
    }

    /** Leaving the screen told UpdateService once, and its work reloads the widget's list. */
    private void assertWidgetToldOnLeaving() {
        // After pause and stop, exactly one data-provider-change intent must be queued.
        controller.pause().stop();
        assertEquals(1, WidgetHost.queued.size());
        assertEquals("BELTARO_NOTES_WIDGETACTION_DATAPROVIDER_CHANGE", WidgetHost.queued.get(0).getAction());
        WidgetHost.runQueuedWork();
        // The notes list must be the only widget view reloaded. placeWidget cleared the record
        // beforehand, so it holds just this reload.
        assertEquals(Arrays.asList(AppIds.notesList), WidgetHost.Lists.reloaded);
    }

    private void placeWidget() {
        WidgetHost.placeWidget();
        // Clearing the reload record after placing the widget keeps the reloads from placement
        // itself out of later checks.
        WidgetHost.Lists.reloaded.clear();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsItsToolbarDrawerAndEveryPreferenceWithItsSummary() throws Exception {
        open();
        assertEquals(activity.getString(AppStrings.SETTINGS_TITLE), ((Toolbar) activity.findViewById(AppIds.toolbar)).getTitle());
        ListView drawer = activity.findViewById(AppIds.DRAWER_LIST);
        // In trial the drawer starts with the buy-PRO entry and its separator.
        assertEquals(8, drawer.getCount());
        assertEquals(activity.getString(AppStrings.BUY_PRO_TITLE), text(drawer.getAdapter().getView(0, null, drawer), AppIds.DRAWER_ITEM_TITLE));
        assertEquals(activity.getString(AppStrings.VERSION_LABEL) + " 1.0", text(activity.findViewById(AppIds.DRAWER_CONTENT), AppIds.VERSION));

        assertEquals(activity.getString(AppStrings.SYNC_ACCOUNT_NONE), text(row(PreferencesHandler.syncKey), android.R.id.summary));
        // Each pair is a preference key and its expected default summary, and the key doubles as
        // the failure message.
        String[][] summaries = {{PreferencesHandler.themeKey, "Standard"}, {PreferencesHandler.transparencyKey, "60 %"},
                {PreferencesHandler.transparencyToolbarKey, "40 %"}, {PreferencesHandler.textSizeKey, "0 / 12"},
                {PreferencesHandler.iconsColorKey, "Light"}, {PreferencesHandler.sortByKey, "Priority"},
                {PreferencesHandler.noteDetailsKey, "Reminder time, Reminder date"}, {PreferencesHandler.maxLinesKey, "No limit"},
                {PreferencesHandler.alarmTypeKey, "Vibrate, Sound"}, {PreferencesHandler.alarmSnoozeKey, "10 minutes"},
                {PreferencesHandler.alarmDurationKey, "30 seconds"}};
        for (String[] summary : summaries) {
            assertEquals(summary[0], summary[1], text(row(summary[0]), android.R.id.summary));
        }
        ListAdapter adapter = list().getAdapter();
        // Every row either has no summary view or shows non-empty text, so no preference is left
        // with a blank summary.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list());
            TextView summary = row.findViewById(android.R.id.summary);
            assertTrue(((Preference) adapter.getItem(i)).getKey(), summary == null || summary.getText().length() > 0);
        }

        // 720 by 1440 pixels is the configured 360 by 720 dp screen at xhdpi's factor of 2. The
        // decor is measured, laid out and drawn at that size.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1440);
        Bitmap bitmap = Bitmap.createBitmap(720, 1440, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // mkdirs creates the target folder when it is missing, and compress has to report success
        // for the PNG to count as written.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/settings-screen.png")) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }

    @Test
    public void eachPreferenceStoresWhatPreferencesHandlerReads() {
        // Marking 'nwr_unlock' purchased before opening shows the screen in its PRO state.
        prefs.setPurchased("nwr_unlock", true);
        open();
        // PRO: no buy-PRO entry in the drawer, nothing dimmed.
        assertEquals(6, ((ListView) activity.findViewById(AppIds.DRAWER_LIST)).getCount());
        assertEquals(1f, row(PreferencesHandler.themeKey).getAlpha(), 0f);
        // Black background and white second text colour are the starting values, so the red
        // background set below is a visible change.
        assertEquals(0xFF000000, prefs.getBackgroundColor());
        assertEquals(0xFFFFFFFF, prefs.getTextColor2());

        // choose takes an entry index. Sort index 1 gives newest first, snooze index 3 gives 30
        // minutes and duration index 0 gives 15000 ms.
        choose(PreferencesHandler.sortByKey, 1);
        assertTrue(prefs.isSortedByCreatedDesc());
        assertEquals("Newest first", text(row(PreferencesHandler.sortByKey), android.R.id.summary));
        choose(PreferencesHandler.maxLinesKey, 2);
        assertEquals(2, prefs.getMaxLines());
        choose(PreferencesHandler.iconsColorKey, 1);
        assertFalse(prefs.isLightIcons());
        choose(PreferencesHandler.alarmSnoozeKey, 3);
        assertEquals(30, prefs.getAlarmSnoozeMinutes());
        choose(PreferencesHandler.alarmDurationKey, 0);
        assertEquals(15000, prefs.getAlarmDurationMillis());
        // Note details starts as time and date. Index 2 turns the created detail on, and in alarm
        // type index 0 turns vibrate off while leaving sound on.
        choose(PreferencesHandler.noteDetailsKey, 2);
        assertTrue(prefs.isDetailCreatedShown());
        choose(PreferencesHandler.alarmTypeKey, 0);
        assertFalse(prefs.isAlarmTypeVibrate());
        assertTrue(prefs.isAlarmTypeSound());
        slide(PreferencesHandler.transparencyKey, 2, DialogInterface.BUTTON_POSITIVE);
        assertEquals(70, prefs.getTransparency());
        assertEquals("70 %", text(row(PreferencesHandler.transparencyKey), android.R.id.summary));
        // Cancel keeps the stored value, in the summary too.
        slide(PreferencesHandler.transparencyKey, 1, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(70, prefs.getTransparency());
        assertEquals("70 %", text(row(PreferencesHandler.transparencyKey), android.R.id.summary));
        // Text size starts at 0 (summary "0 / 12"), so three presses store 3.
        slide(PreferencesHandler.textSizeKey, 3, DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, prefs.getTextSize());
        click(PreferencesHandler.colorBgKey);
        AlertDialog colors = ShadowAlertDialog.getLatestAlertDialog();
        View square = colors.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // Top right of the saturation/brightness square: full saturation and brightness of hue 0.
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, square.getWidth(), 0, 0));
        colors.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Hue 0 at full saturation and brightness is pure red, 0xFFFF0000.
        assertEquals(0xFFFF0000, prefs.getBackgroundColor());
        click(PreferencesHandler.colorNotesKey);
        // Colour notes starts off, and a single click turns it on.
        assertTrue(prefs.isColorNotesEnabled());

        // Variable snooze turns the fixed snooze off.
        click(PreferencesHandler.variableSnoozeKey);
        assertTrue(prefs.isVariableSnooze());
        assertFalse(fragment().findPreference(PreferencesHandler.alarmSnoozeKey).isEnabled());

        click(PreferencesHandler.alarmMelodyKey);
        // The melody preference starts the ringtone picker for a result. The test hands the result
        // to the fragment directly, using the picker's request code.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        Uri melody = Uri.parse("content://media/internal/audio/media/7");
        fragment().onActivityResult(picker.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, melody));
        assertEquals(melody.toString(), prefs.getAlarmMelody());
    }

    @Test
    public void choosingAThemeAppliesItsDefaultsAndShowsThem() {
        prefs.setPurchased("nwr_unlock", true);
        open();
        // Theme index 2 stores 'C' with transparency 50, toolbar 60 and colour notes on. Index 1
        // then brings back 60, 40 and colour notes off, the defaults shown in the first test.
        choose(PreferencesHandler.themeKey, 2);
        assertEquals("C", prefs.getTheme());
        assertEquals(50, prefs.getTransparency());
        assertEquals(60, prefs.getTransparencyToolbar());
        assertTrue(prefs.isColorNotesEnabled());
        assertEquals("Coloured notes", text(row(PreferencesHandler.themeKey), android.R.id.summary));
        assertEquals("50 %", text(row(PreferencesHandler.transparencyKey), android.R.id.summary));

        choose(PreferencesHandler.themeKey, 1);
        assertEquals(60, prefs.getTransparency());
        assertEquals(40, prefs.getTransparencyToolbar());
        assertFalse(prefs.isColorNotesEnabled());
    }

    @Test
    public void inTrialTheProPreferencesAreDimmedAndOpenTheUnlockDialog() {
        // An account stored before the screen opens is cleared in trial, as the assertion right
        // after open shows.
        prefs.setSyncAccount("someone@example.com");
        open();
        assertNull(prefs.getSyncAccount());
        String[] pro = {PreferencesHandler.syncKey, PreferencesHandler.themeKey, PreferencesHandler.colorBgKey,
                PreferencesHandler.transparencyKey, PreferencesHandler.transparencyToolbarKey, PreferencesHandler.textSizeKey,
                PreferencesHandler.colorNotesKey, PreferencesHandler.colorText1Key, PreferencesHandler.colorText2Key,
                PreferencesHandler.iconsColorKey};
        for (String key : pro) {
            // Each PRO row is drawn at 0.3 alpha, and tapping it opens the unlock dialog instead
            // of the preference.
            assertEquals(key, 0.3f, row(key).getAlpha(), 0f);
            click(key);
            assertTrue(key, unlockDialogShown());
        }
        // The taps changed nothing: colour notes stays off and the theme stays 'M'.
        assertFalse(prefs.isColorNotesEnabled());
        assertEquals("M", prefs.getTheme());

        // The sort preference is not locked: it is drawn at full alpha and tapping it opens no
        // unlock dialog.
        assertEquals(1f, row(PreferencesHandler.sortByKey).getAlpha(), 0f);
        click(PreferencesHandler.sortByKey);
        assertFalse(unlockDialogShown());
    }

    @Test
    public void drawerEntriesOpenUnlockHelpPagesStorePagesReportAndRate() {
        open();
        tapDrawer(0);
        assertTrue(unlockDialogShown());

        // FAQ and policy open the help and privacy policy pages in a custom tab.
        tapDrawer(2);
        Intent tab = nextStarted();
        assertEquals(activity.getString(AppStrings.helpUrl), tab.getDataString());
        // The session extra marks a Custom Tabs intent rather than a plain view intent.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        tapDrawer(3);
        assertEquals(activity.getString(AppStrings.policyUrl), nextStarted().getDataString());
        tapDrawer(4);
        // Entry 4 opens a store search for the publisher.
        assertTrue(nextStarted().getDataString().startsWith("market://search?q=pub:"));

        tapDrawer(6);
        // Entry 6 asks for confirmation first, and OK then starts an email chooser.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = nextStarted();
        assertEquals(activity.getString(AppStrings.emailChooserTitle), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals(activity.getString(AppStrings.feedbackEmail), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Report", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body carries the licence state, which is " TRIAL " here because nothing was
        // purchased.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(" TRIAL "));

        tapDrawer(7);
        assertEquals("market://details?id=" + activity.getPackageName(), nextStarted().getDataString());
    }

    @Test
    public void tenQuickTapsOnTheAvatarInTrialOpenThePromoDialogWhichRefusesEveryCode() {
        open();
        View avatar = activity.findViewById(AppIds.AVATAR);
        // Nine taps with no delay between them show no dialog, and the tenth tap opens the promo
        // dialog.
        for (int i = 0; i < 9; i++) {
            avatar.performClick();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        avatar.performClick();
        AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) promo.findViewById(AppIds.promoCodeInput)).setText("PROMO");
        promo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // 'PROMO' is refused: the toast shows, no promo code is stored and the app stays in trial.
        assertTrue(ShadowToast.showedToast("Invalid PROMO code!"));
        assertNull(prefs.getPromoCode());
        assertTrue(AppUtils.isTrial(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exportSharesTheActiveNotesAndTheLogEntrySharesTheStoredLog() {
        NotesItem archived = new NotesItem("old", 1);
        archived.setArchived(true);
        // One active note and one archived note are stored. The export contains only the active
        // note, followed by a dashed line.
        prefs.saveNotes(new ArrayList<>(Arrays.asList(new NotesItem("milk", 1), archived)));
        // The log is committed straight into the default preferences under 'keyLog', and the log
        // entry shares that text unchanged.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("keyLog", "alarm set\n").commit();
        open();
        click("keyExport");
        assertEquals("milk\n-----------------------------------\n", sharedText());
        click(PreferencesHandler.sendLogKey);
        assertEquals("alarm set\n", sharedText());
    }

    @Test
    public void theRateReminderShowsWhenDueAndItsRateButtonOpensTheStorePage() {
        // A false first-time warning flag makes the rate reminder appear on this open.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(PreferencesHandler.firstTimeWarningKey, false).commit();
        open();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(AppStrings.rateMessage), shadowOf(rate).getMessage().toString());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + activity.getPackageName(), nextStarted().getDataString());
        // Pressing rate counts one showing of the dialog.
        assertEquals(1, prefs.getTimesShowedDialog());

        // Not due again within the week.
        ShadowAlertDialog.reset();
        // The reset clears the earlier dialog, so a null latest dialog after resume proves that
        // none was shown.
        controller.pause().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void okTellsTheWidgetAndCloses() {
        placeWidget();
        open();
        // OK finishes the screen, but the widget is told only when the screen is paused and
        // stopped, which assertWidgetToldOnLeaving drives.
        shadowOf(activity).clickMenuItem(AppIds.MENU_OK);
        assertTrue(activity.isFinishing());
        assertWidgetToldOnLeaving();
    }

    @Test
    public void restoreDefaultsAfterItsDialogKeepsTheNotesTellsTheWidgetAndCloses() {
        placeWidget();
        WidgetHost.storeNotes("[{content:'kept',priority:1,creationTs:1}]");
        open();
        // The sort is switched to newest first so that restore has a change to undo.
        choose(PreferencesHandler.sortByKey, 1);
        shadowOf(activity).clickMenuItem(AppIds.MENU_RESTORE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(AppStrings.RESTORE_MESSAGE), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(prefs.isSortedByCreatedDesc());
        assertFalse(activity.isFinishing());
        // Cancelling restore keeps the changed sort, leaves the screen open and queues nothing for
        // the widget.
        assertTrue(WidgetHost.queued.isEmpty());

        shadowOf(activity).clickMenuItem(AppIds.MENU_RESTORE);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs.isSortedByPriority());
        // Restoring the defaults leaves the stored note 'kept' in place.
        assertEquals("kept", ((NotesItem) prefs.loadNotes().get(0)).getContent());
        assertTrue(activity.isFinishing());
        assertWidgetToldOnLeaving();
    }

    @Test
    public void switchThemeRestartsTheScreenInTheOtherThemeAndTellsTheWidget() {
        placeWidget();
        open();
        // The screen opens in the dark theme. Switching stores the light theme, finishes this
        // screen and starts it again.
        assertEquals(AppThemes.DARK, activity.getThemeResId());
        shadowOf(activity).clickMenuItem(AppIds.MENU_SWITCH_THEME);
        assertFalse(prefs.isDarkTheme());
        assertTrue(activity.isFinishing());
        // The restart intent keeps ACTION_MAIN, so rebuilding from it opens the screen the way the
        // launcher does, this time in the light theme.
        Intent restart = nextStarted();
        assertEquals(Intent.ACTION_MAIN, restart.getAction());
        assertWidgetToldOnLeaving();

        SettingsActivity light = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertEquals(AppThemes.LIGHT, light.getThemeResId());
    }

    @Test
    public void pickingAnAccountStoresItAndStartsASync() {
        prefs.setPurchased("nwr_unlock", true);
        // Android 13 and newer never grant storage writes; the accounts permission is enough.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
        open();
        click(PreferencesHandler.syncKey);
        // Picking an account starts an activity for a result with request code 999, and the test
        // then returns that result to the fragment directly.
        assertEquals(999, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        fragment().onActivityResult(999, Activity.RESULT_OK,
                new Intent().putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, "someone@example.com"));
        // Idling for two seconds lets the delayed sync work run and post its toast.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        assertEquals("someone@example.com", prefs.getSyncAccount());
        // The sync ran up to the Google sign-in token, which no account on this host can give.
        assertTrue(ShadowToast.showedToast(activity.getString(AppStrings.failed_to_get_drive_api_token)));
    }
}
