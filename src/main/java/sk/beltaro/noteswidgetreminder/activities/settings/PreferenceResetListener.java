/*
 * Handles a preference click by marking that preference's key as seen. It then clears the settings
 * screen, reloads it from its XML, and reruns the fragment's init so the listeners are attached
 * again.
 */
package sk.beltaro.noteswidgetreminder.activities.settings;

import android.preference.Preference;

class PreferenceResetListener implements Preference.OnPreferenceClickListener {
	
	final FragmentSettings fragment;
	
	PreferenceResetListener(FragmentSettings f) {
		fragment = f;
	}

	@Override 
	public boolean onPreferenceClick(Preference preference) {
		FragmentSettings.getPrefHandler(fragment).markNewIconSeen(preference.getKey());
		fragment.getPreferenceScreen().removeAll();
		fragment.addPreferencesFromResource(FragmentSettings.getPrefScreen());
		FragmentSettings.refreshSettings(fragment);
		return true;
	}

}
