package res;

import sk.beltaro.noteswidgetreminder.R;

/**
 * Preference screens passed to addPreferencesFromResource and PreferenceManager.setDefaultValues.
 */
public abstract class XmlResources {

    public static int defaultPreferences = R.xml.default_preferences;
    public static int SETTINGS = R.xml.settings;
}
