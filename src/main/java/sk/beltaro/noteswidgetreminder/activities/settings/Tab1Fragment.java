/*
 * Builds the first settings page from preferences1 and rewires it each time the fragment resumes.
 * The sync entry shows the stored account or an "off" text; its clicks, like those of the
 * icon-colour and variable-snooze entries, go through ClickListener, which opens the unlock dialog
 * in trial. Outside trial a sync click checks permissions, then either opens the Google account
 * picker or asks for permissions, whose result arrives in onRequestPermissionsResult under code
 * 111. The picker's result arrives in onActivityResult under code 999, where the account is stored
 * and a sync is started. The export entry shares all active notes as plain text, and the
 * variable-snooze checkbox enables or disables the fixed alarm-snooze entry.
 */
package sk.beltaro.noteswidgetreminder.activities.settings;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

import notes.AppUtils;

import sk.beltaro.noteswidgetreminder.R;
import sk.beltaro.noteswidgetreminder.datahandlers.PermissionHelper;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.model.NotesItem;
import sk.beltaro.noteswidgetreminder.syncing.SyncStarter;
import sk.beltaro.utils.preferences.CheckBoxPreferenceSummary;
import sk.beltaro.utils.preferences.ListPreferenceSummary;
import sk.beltaro.utils.preferences.PreferenceSummary;

/**
 * First settings tab: sync account, reminder options and note export; features are redirected to
 * the unlock dialog while isTrial is true.
 */
public class Tab1Fragment extends PreferenceFragment{

    
    /**
     * Static resource id used by both onCreate and onResume to inflate the same screen.
     */
    private static int              prefScreen          = R.xml.preferences1;
    private PreferencesHandler prefHandler;
    /**
     * Starts as true and is refreshed from AppUtils.isTrial on each resume; ClickListener reads it
     * at click time, not when it was attached.
     */
    private boolean isTrial = true;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(prefScreen);
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Context ctx = getActivity();
        prefHandler = PreferencesHandler.getInstance();
        isTrial = AppUtils.isTrial(ctx);
       
        
        try{
                // Clears and reinflates the screen so each resume rebuilds every preference and
                // listener from the XML; any exception here is swallowed.
                getPreferenceScreen().removeAll();
                addPreferencesFromResource(prefScreen);
        }catch(Exception e){}
        
        
        // ---------------------------------------------------
        
        // Get pointer to the icons colour preference (PRO):
        ListPreferenceSummary iconsColor = (ListPreferenceSummary) findPreference(PreferencesHandler.iconsColorKey);
        // Get pointer to the variable snooze preference:
        CheckBoxPreferenceSummary variableSnoozeBox = (CheckBoxPreferenceSummary) findPreference(PreferencesHandler.variableSnoozeKey);
        // Looked up after the rebuild, so the references point at the freshly inflated preferences
        // rather than those from onCreate.
        PreferenceSummary sync = (PreferenceSummary) findPreference(PreferencesHandler.syncKey);
        if(sync != null){
            String s = prefHandler.getSyncAccount();
            // Shows the account name when one is stored; a null account means sync is off.
            sync.setSummary( (s==null) ? ctx.getString(R.string.syncTurnedOff) : s );
            sync.setDisabled(isTrial, new ClickListener());
        }
        
        // The icon-colour and snooze entries are only gated when AppUtils.isUnlocked is true; both
        // get isTrial and a ClickListener.
        if(AppUtils.isUnlocked(getActivity())){
            iconsColor.setDisabled(isTrial, new ClickListener());
            variableSnoozeBox.setDisabled(isTrial, new ClickListener());
            // While isTrial is true, the variable snooze checkbox is forced off on every resume.
            if(isTrial){
                variableSnoozeBox.setChecked(false);
            }
        }
        
        // --- export notes
        findPreference("keyExport").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // Each active note's content is followed by a dashed separator line; with no
                // active notes the shared text is empty.
                ArrayList<NotesItem> notes = prefHandler.getActiveNotes();
                String text = "";
                for(int i = 0; i < notes.size(); i++){
                    NotesItem item = notes.get(i);
                    text += item.getContent();
                    text += "\n"+"-----------------------------------"+"\n";
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(sendIntent, "Share"));
                // Returning false leaves any default click handling in place.
                return false;
            }
        });
        
      // alarm snooze is disabled while the variable snooze checkbox is checked
        final Preference keyAlarmSnooze = findPreference(PreferencesHandler.alarmSnoozeKey);
        // Sets the initial state from the checkbox; the change listener below keeps it in step
        // when the user toggles it.
        keyAlarmSnooze.setEnabled(!variableSnoozeBox.isChecked());
        
        variableSnoozeBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference arg0, Object arg1) {
                // The new checkbox value arrives as a Boolean in arg1; returning true lets the
                // change be saved.
                boolean ischeck = (Boolean) arg1;
                keyAlarmSnooze.setEnabled(!ischeck);
                return true;
            }});
    }
    
    
    // ------------- result of the account permission request
    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Activity activity = this.getActivity();
        
        switch (requestCode) {
        // Only request code 111 is handled; any other code is ignored.
        case 111: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickGoogleAccount();
            } else {
                // permission denied
                
                // check whether we can ask again and display explanation
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.GET_ACCOUNTS)){
                    // display dialog with more information
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    final View dialogView     = inflater.inflate(R.layout.dialog_permissions, null);
                    builder.setView(dialogView);
                    
                    
                    builder.setTitle(getString(R.string.permissionExplanationTitle));
                    
                    
                    builder.setPositiveButton(getString(R.string.permissionExplanationBtnOk), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // ask permissions again
                            PermissionHelper.requestBasicPermissions(Tab1Fragment.this);
                        }
                    });
                    
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.show();
                    
                    
                } else{
                    Toast.makeText(activity, getString(R.string.syncErrFailToGetService), Toast.LENGTH_SHORT).show();
                } 
            }
        }
        break;
        
            default:
        break;
        }
    }
    
    
    
  //================== synch ===========================================================================================
    private void pickGoogleAccount() {
        // Limits the account picker to accounts of type "com.google".
        String[] acctTypeArray = { "com.google" };
        Intent intent = AccountManager.newChooseAccountIntent(null,
                null, acctTypeArray, false, null, null, null, null);
        // Request code 999 is the one onActivityResult checks for the picked account.
        startActivityForResult(intent, 999);
    }
    
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 999:
            // A cancelled picker leaves the stored sync account unchanged.
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns the chosen account name under the KEY_ACCOUNT_NAME extra.
                final String accountName = data
                        .getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                
                prefHandler.setSyncAccount(accountName);
                
                // Sync starts right after the new account is stored, so it runs against the chosen
                // account.
                SyncStarter.startSync(getActivity(), true);
            }
        }
    }
    
 
    
    
    /**
     * One listener class serves every gated entry and tells them apart by preference key.
     */
    private class ClickListener implements Preference.OnPreferenceClickListener{
        @Override
        public boolean onPreferenceClick(Preference arg0) {
            Activity activity = getActivity();
        
            // While isTrial is true, every click goes to the unlock dialog and the null checks
            // below are skipped.
            if(isTrial){
                AppUtils.openUnlockDialog(activity, false);
            } else{
                
                if(arg0 == null || arg0.getKey() == null || activity == null){
                    return false;
                }
                
                // Alarm melody and alarm type clicks both only request the required permissions.
                if(PreferencesHandler.alarmMelodyKey.equals(arg0.getKey())){
                    PermissionHelper.requestRequiredPermissions(activity);
                } else if(PreferencesHandler.alarmTypeKey.equals(arg0.getKey())){
                    PermissionHelper.requestRequiredPermissions(activity);
                } else if(PreferencesHandler.syncKey.equals(arg0.getKey())){
                        if (PermissionHelper.hasBasicPermissions(activity)) {
                             
                             pickGoogleAccount();
                         } else{
                             PermissionHelper.requestBasicPermissions(Tab1Fragment.this);
                         }
                    }
            }
        
            // Always returns false, so the preference's own click behaviour still runs after this
            // handler.
            return false;
        }
    }
    
}
