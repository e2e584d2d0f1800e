package sk.beltaro.noteswidgetreminder.activities.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.google.a.a.a.l;
import com.google.a.a.a.z;

import sk.beltaro.noteswidgetreminder.R;
import sk.beltaro.noteswidgetreminder.b.d;
import sk.beltaro.noteswidgetreminder.d.b;

/**
 * About tab: share, rate, buy, FAQ, contact and policy links; listeners are attached again on
 * every resume.
 */
public class Tab3Fragment extends PreferenceFragment {

    
    private l easyTracker   = null;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences3);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        final Context ctx = getActivity();
        
        try{
            // If this throws, easyTracker stays null and later tracking calls fail.
            easyTracker = l.a(ctx);
        }catch(Exception e){}
 
        findPreference("keyShareApp").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                try{
                    String link = "https://play.google.com/store/apps/details?id="+getActivity().getPackageName();
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                    // The analytics event is sent only after the chooser starts without throwing.
                    startActivity(Intent.createChooser(sendIntent, "Choose app"));
                    
                    easyTracker.a(z.a("UI_ACTIONS","BUTTON_PRESS", "Share app",null).a());
                }catch(Exception e){}
                return false;
            }
        });
        findPreference("keyOtherApp").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                try{
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
                            .parse("https://play.google.com/store/apps/details?id=sk.beltaro.agendareminder"));
                    // A new task is requested for the store page.
                    goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(goToMarket);
                    
                    easyTracker.a(z.a("UI_ACTIONS","BUTTON_PRESS", "Other apps (CAW)",null).a());
                   
                }catch (ActivityNotFoundException e) {
                    Log.v("", "Market app not found...");
                }
                return false;
            }
        });
        findPreference("keyRate").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                doActionRate(ctx);
                easyTracker.a(z.a("UI_ACTIONS","BUTTON_PRESS", "Rate app",null).a());
                return false;
            }
        });
        
        PreferenceScreen preferenceScreen = this.getPreferenceScreen();
        Preference p = findPreference("keyBuyPro");
        // The buy entry is handled only when both it and the screen exist; when b.g is true it is
        // removed rather than wired.
        if(p != null && preferenceScreen != null){
            if(b.g(getActivity())){
                preferenceScreen.removePreference(p);
            } else{
                p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference arg0) {
                        doActionBuy(ctx);
                        easyTracker.a(z.a("UI_ACTIONS","BUTTON_PRESS", "Buy PRO",null).a());
                        return false;
                    }
                });
            }
            
        }
        
        findPreference("keyFaq").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                b.a(getString(R.string.faqUrl), ctx);
                return false;
            }
        });
        findPreference("keyMail").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                doActionReport(ctx);
                return false;
            }
        });
        findPreference("keyPolicy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                b.a(getString(R.string.policyUrl), ctx);
                return false;
            }
        });
        
    }
    
   
    
   // --------------------- promo code
    private void doActionPromo(Context ctx){
        b.a(ctx, d.a());
    }
    
    
    // ------------------------------------------- actions
    private void doActionRate(Context ctx){
        b.l(ctx);
    }
    
    private void doActionBuy(Context ctx){
       b.k(getActivity());
    }
    
    private void doActionReport(Context ctx){
        b.m(ctx);
    }
    
}
