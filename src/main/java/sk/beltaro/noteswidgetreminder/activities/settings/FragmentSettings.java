/*
 * Builds the settings preference screen from an XML resource and wires up its behaviour. This
 * covers picking a Google sync account after a permission check, sharing active notes or the log
 * as plain text, tying the fixed snooze option to the variable snooze checkbox, and sending taps
 * on trial-locked options to an unlock dialog. init does all the wiring and runs again on every
 * resume, after a theme change rebuilds the screen, and through the static helpers used by
 * PreferenceResetListener. The shared-preference listener is registered in onResume and
 * unregistered in onPause, so theme changes are handled only while the fragment is active.
 */
package sk.beltaro.noteswidgetreminder.activities.settings;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;


import res.AppLayouts;
import res.AppStrings;
import res.XmlResources;

import sk.beltaro.noteswidgetreminder.datahandlers.PermissionHelper;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.model.NotesItem;
import sk.beltaro.noteswidgetreminder.syncing.SyncStarter;
import sk.beltaro.utils.preferences.CheckBoxPreferenceSummary;
import sk.beltaro.utils.preferences.ListPreferenceSummary;
import sk.beltaro.utils.preferences.PreferenceSummary;
import sk.beltaro.utils.preferences.SliderPreferenceSummary;
import sk.beltaro.utils.preferences.ThemePreference;

import notes.AppUtils;

import ui.MessageDisplayer;

import yuku.ambilwarna.widget.ColorPickerPreference;

public class FragmentSettings extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Static so that PreferenceResetListener can rebuild the same screen through getPrefScreen.
	 */
	private static int prefScreen = XmlResources.SETTINGS;

	private Activity activity;
	private PreferencesHandler prefHandler;
	/**
	 * Reread from AppUtils on each init; GoToPro checks it at click time, so the unlock dialog
	 * opens only for trial users.
	 */
	private boolean isTrial = true;

	/**
	 * These package-level helpers let PreferenceResetListener reach private state and rerun init.
	 */
	static PreferencesHandler getPrefHandler(FragmentSettings fragment) {
		return fragment.prefHandler;
	}

	static int getPrefScreen() {
		return prefScreen;
	}

	static void refreshSettings(FragmentSettings fragment) {
		fragment.init();
	}

	/**
	 * Looks up each preference by key and installs listeners, so it must run after the screen has
	 * been inflated from prefScreen. Every rebuild path calls it again, because removeAll and
	 * addPreferencesFromResource create new preference objects that have none of these listeners.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void init() {
		activity = getActivity();
		isTrial = AppUtils.isTrial(activity);
		prefHandler = PreferencesHandler.getInstance(); 

		final CheckBoxPreferenceSummary variableSnoozeBox = (CheckBoxPreferenceSummary) findPreference(PreferencesHandler.variableSnoozeKey);

		// init sync account
		final PreferenceSummary syncAccount = (PreferenceSummary) findPreference(PreferencesHandler.syncKey);
		// Without the basic permissions the request goes out first, and onRequestPermissionsResult
		// opens the picker once access is granted.
		syncAccount.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				if (PermissionHelper.hasBasicPermissions(getActivity())) {
					pickGoogleAccount();
				} else {
					PermissionHelper.requestBasicPermissions(FragmentSettings.this);
				}
				return false;
			}
		});
		// Trial installs have any stored account cleared on every init. The summary then shows the
		// no-account text, and the item is disabled with the unlock handler.
		if (isTrial) {
			prefHandler.setSyncAccount(null);
		}
		String account = prefHandler.getSyncAccount();
		syncAccount.setSummary(account == null ? getActivity().getString(AppStrings.SYNC_ACCOUNT_NONE) : account);
		syncAccount.setDisabled(isTrial, new GoToPro());

		// export handler
		findPreference("keyExport").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {

				ArrayList<NotesItem> items = prefHandler.getActiveNotes();
				// Each note's content is followed by a dashed separator line, and with no active
				// notes the shared text is empty. Example: notes "a" and "b" give a, separator, b,
				// separator.
				String text = "";
				for (int i = 0; i < items.size(); i++) {
					text += items.get(i).getContent();
					text += "\n-----------------------------------\n"; 
				}

				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
				startActivity(Intent.createChooser(intent, "Share"));

				return false;
			}
		});


		// Fixed snooze is editable only while variable snooze is off; the starting state comes
		// from the checkbox, and the listener keeps the two in step.
		final Preference keyAlarmSnooze = findPreference(PreferencesHandler.alarmSnoozeKey);
		keyAlarmSnooze.setEnabled(!variableSnoozeBox.isChecked());
		variableSnoozeBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean checked = (Boolean) newValue; 
				keyAlarmSnooze.setEnabled(!checked);
				return true;
			}
		});

		// disable prefs, which aren't PRO
		if (AppUtils.isUnlocked(getActivity())) {
			((ThemePreference) findPreference(PreferencesHandler.themeKey)).setDisabled(isTrial, new GoToPro());
			((ColorPickerPreference) findPreference(PreferencesHandler.colorBgKey)).setDisabled(isTrial, new GoToPro());
			((SliderPreferenceSummary) findPreference(PreferencesHandler.transparencyKey)).setDisabled(isTrial, new GoToPro());
			((SliderPreferenceSummary) findPreference(PreferencesHandler.textSizeKey)).setDisabled(isTrial, new GoToPro());
			((CheckBoxPreferenceSummary) findPreference(PreferencesHandler.colorNotesKey)).setDisabled(isTrial, new GoToPro());
			((ListPreferenceSummary) findPreference(PreferencesHandler.iconsColorKey)).setDisabled(isTrial, new GoToPro());
			((SliderPreferenceSummary) findPreference(PreferencesHandler.transparencyToolbarKey)).setDisabled(isTrial, new GoToPro());

			// Each pro-only preference gets the trial flag and a GoToPro click handler. The second
			// text colour is kept in a variable for the enable toggle below.
			ColorPickerPreference textColorPref = (ColorPickerPreference) findPreference(PreferencesHandler.colorText2Key);
			textColorPref.setDisabled(isTrial, new GoToPro());
			((ColorPickerPreference) findPreference(PreferencesHandler.colorText1Key)).setDisabled(isTrial, new GoToPro());

			// toggle the enabled state off and on again
			textColorPref.setEnabled(false);
			textColorPref.setEnabled(true);

		}

		// The log entry may be absent from the XML, so it is wired only when found.
		Preference log = findPreference(PreferencesHandler.sendLogKey);
		if (log != null) {
			log.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference p) {
					String logs = prefHandler.getLogText();

					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_TEXT, logs);
					startActivity(Intent.createChooser(intent, "Share"));

					return false;
				}
			});
		}
	}

	private void pickGoogleAccount() {
		// Limits the picker to accounts of type com.google; the chosen name comes back in
		// onActivityResult under request code 999.
		Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, false, null, null, null, null);
		try {
			startActivityForResult(intent, 999);
		} catch (Exception e) {
			new MessageDisplayer(getActivity()).show(getString(AppStrings.PICK_ACCOUNT_ERROR));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for the picker's request code is used, so cancelling keeps the
		// stored account. A newly chosen account starts a sync at once.
		if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
			String account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			prefHandler.setSyncAccount(account);
			SyncStarter.startSync(getActivity(), true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates the preferences once here; init runs later, from onResume, after the screen
		// exists.
		addPreferencesFromResource(prefScreen);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so no theme callbacks arrive while the fragment
		// is paused.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		final Activity activity = getActivity();
		switch (requestCode) {
		case 111:

			// Check if the only required permission has been granted
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission has been granted, continue as usual
				pickGoogleAccount();

			} else {

				// An empty grant array is treated as a denial and ends up here.
				boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.GET_ACCOUNTS); 
				if (shouldProvideRationale) {
					// permission denied, but with ask never again not checked (show explanation)
					AlertDialog.Builder adb = new AlertDialog.Builder(activity);
					adb.setView(LayoutInflater.from(activity).inflate(AppLayouts.PERMISSION_DIALOG, null));
					adb.setTitle(getString(AppStrings.PERMISSION_TITLE));
					adb.setPositiveButton(getString(AppStrings.PERMISSION_ALLOW), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PermissionHelper.requestBasicPermissions(FragmentSettings.this);							
						}
					});
					adb.setNegativeButton(android.R.string.cancel, null);
					adb.show();
				} else {
					// permission denied with ask never again checked
					new MessageDisplayer(activity).show(getString(AppStrings.PERMISSION_DENIED));
				}

			}

			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reruns init on every resume, so values that may have changed elsewhere, such as trial
		// status and the sync account summary, are read again.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		init();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {

			// A theme change applies that theme's default values, then rebuilds the screen so
			// every preference shows them; "M" is used when the key has no value. Any exception in
			// this handler is ignored.
			if (key.equals(PreferencesHandler.themeKey)) {
				String theme = sharedPreferences.getString(key, "M");
				PreferencesHandler.getInstance().applyThemeDefaults(theme);

				// re-apply new prefs
				getPreferenceScreen().removeAll();
				addPreferencesFromResource(prefScreen);
				init();

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Attached to disabled pro-only preferences. The trial check happens at click time, and
	 * returning false leaves the click unconsumed.
	 */
	private class GoToPro implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference pref) {
			if (isTrial) {
				AppUtils.openUnlockDialog(getActivity(), false);
			}
			return false;
		}
	}

}
