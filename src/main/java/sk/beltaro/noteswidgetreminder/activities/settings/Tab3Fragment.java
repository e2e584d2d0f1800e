/*
 * Builds the third settings page from preferences3 with links for sharing, another app, rating,
 * buying, FAQ, contact mail and privacy policy. Every click listener is attached again on each
 * resume, and several of them report a button-press event through the analytics tracker. The buy
 * entry is removed when AppUtils.isPro2 is true and wired to the unlock dialog otherwise. Each
 * handler returns false, so the preference's default click handling is left in place.
 */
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

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import notes.AppUtils;
import sk.beltaro.noteswidgetreminder.R;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;

public class Tab3Fragment extends PreferenceFragment {

    
    /**
     * Stays null until onResume fetches the tracker; a failure there is ignored and leaves it
     * null.
     */
    private EasyTracker easyTracker   = null;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences3);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Captured once per resume and reused by the rate, buy, FAQ, mail and policy handlers.
        final Context ctx = getActivity();
        
        try{
            easyTracker = EasyTracker.getInstance(ctx);
        }catch(Exception e){}
 
        findPreference("keyShareApp").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                try{
                    // The store-listing link is built from this app's own package name, so it
                    // follows the installed package.
                    String link = "https://play.google.com/store/apps/details?id="+getActivity().getPackageName();
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                    startActivity(Intent.createChooser(sendIntent, "Choose app"));
                    
                    // Sent after the chooser starts; any exception from sharing or tracking is
                    // swallowed by the surrounding try.
                    easyTracker.send(MapBuilder.createEvent("UI_ACTIONS","BUTTON_PRESS", "Share app",null).build());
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
                    // The new-task flag lets the store listing open in its own task.
                    goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(goToMarket);
                    
                    easyTracker.send(MapBuilder.createEvent("UI_ACTIONS","BUTTON_PRESS", "Other apps (CAW)",null).build());
                   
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
                easyTracker.send(MapBuilder.createEvent("UI_ACTIONS","BUTTON_PRESS", "Rate app",null).build());
                return false;
            }
        });
        
        PreferenceScreen preferenceScreen = this.getPreferenceScreen();
        Preference p = findPreference("keyBuyPro");
        // The buy entry is handled only when both it and the screen exist; when isPro2 is true it
        // is removed rather than wired.
        if(p != null && preferenceScreen != null){
            // Users for whom isPro2 is true do not see the buy entry at all.
            if(AppUtils.isPro2(getActivity())){
                preferenceScreen.removePreference(p);
            } else{
                p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference arg0) {
                        doActionBuy(ctx);
                        easyTracker.send(MapBuilder.createEvent("UI_ACTIONS","BUTTON_PRESS", "Buy PRO",null).build());
                        return false;
                    }
                });
            }
            
        }
        
        findPreference("keyFaq").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // The FAQ and policy addresses come from string resources and open through
                // AppUtils.openStyledTab.
                AppUtils.openStyledTab(getString(R.string.faqUrl), ctx);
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
                AppUtils.openStyledTab(getString(R.string.policyUrl), ctx);
                return false;
            }
        });
        
    }
    
   
    
   // --------------------- promo code
    private void doActionPromo(Context ctx){
        AppUtils.showPromoCodeDialog(ctx, PreferencesHandler.getInstance());
    }
    
    
    // ------------------------------------------- actions
    private void doActionRate(Context ctx){
        // The rate, buy, report and promo helpers each forward to a single AppUtils call.
        AppUtils.rateApp(ctx);
    }
    
    private void doActionBuy(Context ctx){
       AppUtils.openUnlockDialog(getActivity(), false);
    }
    
    private void doActionReport(Context ctx){
        AppUtils.showReportDialog(ctx);
    }
    
}
