/*
 * Builds the second settings page from preferences2 and listens for shared-preference changes
 * between onResume and onPause. The init step gates the background colour and both transparency
 * sliders behind GoToPro, which opens the unlock dialog during trial. When the theme preference
 * changes, the theme's defaults are written first, then the screen is reinflated and init runs
 * again, so the rebuilt entries show the new defaults.
 */
package sk.beltaro.noteswidgetreminder.activities.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import notes.AppUtils;
import sk.beltaro.noteswidgetreminder.R;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.utils.preferences.SliderPreferenceSummary;

import yuku.ambilwarna.widget.ColorPickerPreference;

/**
 * Second settings tab; it rebuilds its preferences whenever the stored theme changes.
 */
public class Tab2Fragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    
    private static int              prefScreen = R.xml.preferences2;
    private boolean isTrial = true;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(prefScreen);
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Registration here is paired with unregistration in onPause, so theme changes are only
        // handled while the page is visible.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        init();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    
    private void init(){
        // Refreshed on every init, so GoToPro reads the current trial state.
        isTrial = AppUtils.isTrial(getActivity());
        if(AppUtils.isUnlocked(getActivity())){
            
            
            ColorPickerPreference colorBg = (ColorPickerPreference) findPreference(PreferencesHandler.colorBgKey);
            colorBg.setDisabled(isTrial, new GoToPro());
            SliderPreferenceSummary transparency = (SliderPreferenceSummary) findPreference(PreferencesHandler.transparencyKey);
                           transparency.setDisabled(isTrial, new GoToPro());
            SliderPreferenceSummary transparencyToolbar = (SliderPreferenceSummary) findPreference(PreferencesHandler.transparencyToolbarKey);
                           transparencyToolbar.setDisabled(isTrial, new GoToPro());
                           
            colorBg.setEnabled(false);
            colorBg.setEnabled(true);
        }
    }
    
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        
        try{
            if(key.equals(PreferencesHandler.themeKey)){
                // "M" is used when no theme value is stored.
                String theme = sharedPreferences.getString(key, "M");
                // Defaults are written before the rebuild so the reinflated preferences read the
                // new values; other keys changed by this call are ignored by the key check above.
                PreferencesHandler.getInstance().applyThemeDefaults(theme);
                
               getPreferenceScreen().removeAll();
               addPreferencesFromResource(prefScreen);
               init();
            }
               
       } catch(Exception e){}
    }
    
    
    /**
     * Opens the unlock dialog only during trial and returns false so the preference's normal click
     * handling still runs.
     */
    private class GoToPro implements Preference.OnPreferenceClickListener{
        @Override
        public boolean onPreferenceClick(Preference arg0) {
        if(isTrial){
            AppUtils.openUnlockDialog(getActivity(), false);
        }  
            return false;
        }
    }
}
