package sk.beltaro.noteswidgetreminder.activities.settings;

import android.Manifest;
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
import android.support.v4.a.a;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import sk.beltaro.noteswidgetreminder.R;
import sk.beltaro.noteswidgetreminder.b.c;
import sk.beltaro.noteswidgetreminder.b.d;
import sk.beltaro.noteswidgetreminder.d.b;
import sk.beltaro.noteswidgetreminder.model.NotesItem;
import sk.beltaro.utils.preferences.CheckBoxPreferenceSummary;
import sk.beltaro.utils.preferences.ListPreferenceSummary;
import sk.beltaro.utils.preferences.PreferenceSummary;

/**
 * First settings tab: sync account, calendar options and note export; features are redirected to
 * b.o while isTrial is true.
 */
public class Tab1Fragment extends PreferenceFragment{

    
    private static int              prefScreen          = R.xml.preferences1;
    private d prefHandler;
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
        prefHandler = d.a();
        isTrial = b.f(ctx);
       
        
        try{
                // The screen is rebuilt on every resume so summaries, listeners and trial state
                // are applied fresh; a failure keeps the screen that onCreate loaded.
                getPreferenceScreen().removeAll();
                addPreferencesFromResource(prefScreen);
        }catch(Exception e){}
        
        
        // ---------------------------------------------------
        
        // Get pointer to event type preference: 
        ListPreferenceSummary event = (ListPreferenceSummary) findPreference(d.k);
        // Get pointer to calendar preference: 
        CheckBoxPreferenceSummary cal = (CheckBoxPreferenceSummary) findPreference(d.i);
        PreferenceSummary sync = (PreferenceSummary) findPreference(d.a);
        if(sync != null){
            String s = prefHandler.n();
            // A null account name is shown as sync turned off.
            sync.setSummary( (s==null) ? ctx.getString(R.string.syncTurnedOff) : s );
            sync.a(isTrial, new ClickListener());
        }
        
        if(b.d(getActivity())){
            event.a(isTrial, new ClickListener());
            cal.a(isTrial, new ClickListener());
            // While isTrial is true, the calendar checkbox is forced off on every resume.
            if(isTrial){
                cal.setChecked(false);
            }
        }
        
        // --- export notes
        findPreference("keyExport").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                ArrayList<NotesItem> all = prefHandler.e();
                String all2 = "";
                // Each note's content is followed by a separator line; with no notes the shared
                // text is empty.
                for(int i = 0; i < all.size(); i++){
                    NotesItem item = all.get(i);
                    all2 += item.getContent();
                    all2 += "\n"+"-----------------------------------"+"\n";
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, all2);
                startActivity(Intent.createChooser(sendIntent, "Share"));
                // Returning false lets the default click handling run as well.
                return false;
            }
        });
        
      // alarm snooze is disabled while the calendar checkbox is checked
        final Preference keyAlarmSnooze = (Preference) findPreference(d.j);
        // The initial state comes from the checkbox; later changes come from the listener below.
        keyAlarmSnooze.setEnabled(!cal.isChecked());
        
        cal.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference arg0, Object arg1) {
                // The new value is read from arg1 because the checkbox still holds the old value
                // while this callback runs.
                boolean ischeck = (Boolean) arg1;
                keyAlarmSnooze.setEnabled(!ischeck);
                // Returning true lets the new value be saved.
                return true;
            }});
    }
    
    
    // ------------- result of the account permission request
    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Activity activity = this.getActivity();
        
        switch (requestCode) {
        // Only request code 111 is handled; all other codes are ignored.
        case 111: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickGoogleAccount();
            } else {
                // permission denied
                
                // check whether we can ask again and display explanation
                if (a.a(activity, Manifest.permission.GET_ACCOUNTS)){
                    // display dialog with more information
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    final View rateView     = inflater.inflate(R.layout.dialog_permissions, null);
                    builder.setView(rateView);
                    
                    
                    builder.setTitle(getString(R.string.permissionExplanationTitle));
                    
                    
                    builder.setPositiveButton(getString(R.string.permissionExplanationBtnOk), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // ask permissions again
                            String[] permissions = {Manifest.permission.GET_ACCOUNTS, 
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE };
                            
                            c.a(Tab1Fragment.this, permissions);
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
        // Limits the picker to Google accounts; request code 999 must match the case in
        // onActivityResult.
        String[] acctTypeArray = { "com.google" };
        Intent intent = com.google.android.gms.common.a.a(null,
                null, acctTypeArray, false, null, null, null, null);
        startActivityForResult(intent, 999);
    }
    
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 999:
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns the chosen account name under the "authAccount" extra.
                final String accountName = data
                        .getStringExtra("authAccount");
                
                prefHandler.b(accountName);
                
                sk.beltaro.noteswidgetreminder.c.b.a(getActivity(), true);
            }
        }
    }
    
 
    
    
    private class ClickListener implements Preference.OnPreferenceClickListener{
        @Override
        public boolean onPreferenceClick(Preference arg0) {
            Activity activity = getActivity();
        
            // While isTrial is true, every click goes to b.o and the null checks below are
            // skipped.
            if(isTrial){
                b.o(activity);
            } else{
                
                if(arg0 == null || arg0.getKey() == null || activity == null){
                    return false;
                }
                
                if(d.b_3.equals(arg0.getKey())){
                    sk.beltaro.noteswidgetreminder.b.b.b(activity, true);
                } else if(d.c_3.equals(arg0.getKey())){
                    sk.beltaro.noteswidgetreminder.b.b.a(activity, true);
                } else if(d.a.equals(arg0.getKey())){
                        Activity act = getActivity();

                        String[] permissions = {Manifest.permission.GET_ACCOUNTS, 
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE };
                        
                        
                        if (c.a(act, permissions)) {
                             
                             pickGoogleAccount();
                         } else{
                             c.a(Tab1Fragment.this, permissions);
                         }
                    }
            }
        
            // Always returns false, so default preference handling also runs.
            return false;
        }
    }
    
}
