/*
 * Runs the settings screen as three swipeable preference pages, each tied to an action-bar tab. A
 * page swipe selects the matching tab and a tab selection moves the pager, so the two stay
 * aligned. On creation it may show a rating prompt and sends analytics events and install-age
 * timings. Whenever the screen stops, or the user confirms with OK or restores defaults, it
 * enqueues a data-provider-change action to UpdateService. The selected page index is saved under
 * "selectedPage" and restored when the activity is recreated.
 */
package sk.beltaro.noteswidgetreminder.activities.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import app.purchase.PurchaseHelper;
import notes.AppUtils;
import notes.TimeUtils;
import rating.RateReminder;
import sk.beltaro.noteswidgetreminder.R;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.services.UpdateService;

/**
 * The activity is the TabListener for each tab it adds, so tab clicks come back to the three
 * callbacks below.
 */
public class SettingsActionBarActivity extends Activity implements ActionBar.TabListener{

    
    private ViewPager      mViewPager;
    private PreferencesHandler prefHandler;
    
    
    /**
     * State for the hidden promo-code gesture in onTabReselected: max is the number of reselects
     * needed, count the taps in the current run, and start the time of that run's first tap.
     */
    private int max = 10;
    private int count = 0;
    private long start = 0;

 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The same enter/exit animation pair is applied again in onPause when the activity
        // finishes.
        overridePendingTransition(R.anim.enter, R.anim.exit);
        setContentView(R.layout.activity_settings_container);
        prefHandler = PreferencesHandler.getInstance();

        final ActionBar actionBar = getActionBar();
        // Tabs only appear in the tabs navigation mode, so it is set before any tab is added.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        
        
        // Uses the framework fragment manager, matching the framework PreferenceFragment pages the
        // adapter returns.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        
        // Initialize Action bar
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // This fires onTabSelected, which sets the pager to the position it already shows,
                // so the tab and the page end up on the same index.
                actionBar.setSelectedNavigationItem(position);
            }
        });
 
        // Adds one tab per adapter page; the title is a string resource id from getTitle, and this
        // activity listens to each tab.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getTitle(i)).setTabListener(this));
        }
        
        
        
        // Set up restore selected page
        if (savedInstanceState != null) {
            // Falls back to the first page (index 0) when no index was saved.
            mViewPager.setCurrentItem(savedInstanceState.getInt("selectedPage", 0));
        }
        
        
        // The interval is 1000*60*60*24*7 = 604,800,000 ms, seven days, which still fits in an
        // int; the callback sends the user to rate the app.
        new RateReminder(this, 1000 * 60 * 60 * 24 * 7, 3).showIfDue(this, () -> AppUtils.rateApp(this));


     // GA - UI Actions 
        try{
            // All analytics work sits in one try block, so a failure only logs and never stops the
            // screen from opening.
            EasyTracker tracker = EasyTracker.getInstance(this);
            // The label resolves to "PRO (promo code)" when a promo code is stored, else "PRO
            // (bought)" when PurchaseHelper reports the app unlocked, else "TRIAL".
            String label = (false ? "PRO (AppGratis)" :
                        false ? "PRO (First month promo)" : 
                            ((PreferencesHandler.getInstance().getPromoCode() != null) ? "PRO (promo code)" :
                            (PurchaseHelper.INSTANCE.isUnlocked(this)   ? "PRO (bought)" :
                            "TRIAL") ));
            tracker.send(
                    MapBuilder.createEvent("UI_ACTIONS",
                            "Settings launched",label,
                            null).build());
            
            // Open since
            long installTime = AppUtils.getInstallDate(this).getTime();
            long now = TimeUtils.now();
            // Integer division truncates: a gap of 90,000,000 ms reports 1 day and 25 hours.
            long days = (now - installTime) / DateUtils.DAY_IN_MILLIS;
            long hours = (now - installTime) / DateUtils.HOUR_IN_MILLIS;
            // Both timings go to the same INSTALL_DURATION category and are told apart only by
            // their names, "Days" and "Hours".
            tracker.send(
                    MapBuilder.createTiming("INSTALL_DURATION",
                            days,
                            "Days",
                            null).build());
            tracker.send(
                    MapBuilder.createTiming("INSTALL_DURATION",
                            hours,
                            "Hours",
                            null).build());
            
        }catch(Exception e){
            e.printStackTrace();
            Log.v("aaa", "whoops "+e.getLocalizedMessage());
        }
      
    }
 
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Moves the pager to the tapped tab's index; together with the page listener this keeps
        // tab and page in step.
        if(mViewPager != null){
            mViewPager.setCurrentItem(tab.getPosition());    
        }
    }
 
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {}
    
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        
           // ------------------ hidden promo code entry: tap the third tab repeatedly within a short time
        try{
            // The gesture only counts while the app is in trial and only on the third tab (index
            // 2); reselecting any other tab resets the run.
            if(AppUtils.isTrial(this)){
            if(tab.getPosition() == 2){
                if(count == 0){
                    start = System.currentTimeMillis() ;
                }
                count++;
                // The window is 4000*2 = 8000 ms from the first tap; ten reselects inside it open
                // the dialog on the tenth, while a tap after 8 s resets count to 0, so the next
                // tap starts a new run with a fresh start time.
                if((System.currentTimeMillis() - start) < (4000*2)){
                    if(count == max){
                        AppUtils.showPromoCodeDialog(this, prefHandler);
                    }
                } else{
                    count = 0;
                }
                    
            } else{count = 0;}
            }
        }catch(Exception e){}
    }
 

    
  
    @Override
    protected void onPause() {
        super.onPause();
  
        // Plays the exit animation only when the activity is really closing, not when it merely
        // goes to the background.
        if(this.isFinishing()){
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }
    
    @Override
    protected void onStop() {
    
        // Runs on every stop, including when the app goes to the background, so widgets pick up
        // any setting changed on these pages.
        super.onStop();
  
        // NOTIFY WIDGET...
        notifyUpdateService("BELTARO_NOTES_WIDGETACTION_DATAPROVIDER_CHANGE");
  
    }
    
    
    
    @Override
    public void onSaveInstanceState(Bundle state) {
        // Written under the same key that onCreate reads back.
        if(mViewPager != null){
            state.putInt("selectedPage", mViewPager.getCurrentItem());    
        }
        super.onSaveInstanceState(state);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        
        getMenuInflater().inflate(R.menu.menu_preferences, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
 
        // Handled items return true; any other id is passed to the framework.
        switch (item.getItemId()) {
        case R.id.actionRestore:
            doActionRestore();
            break;
          
        case R.id.actionOk:
            doActionOk();
            break;
                
            default: return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    
    // ------------------------------------------- restore defaults
    private void doActionRestore(){
        
        // Restoring defaults asks for confirmation first; cancel only dismisses the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.defaultsTitle));
        builder.setMessage(getString(R.string.defaultsMessage));
        
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Resets all preferences, notifies the widget service, then closes the screen so
                // no page keeps showing stale values.
                prefHandler.resetPreferences(SettingsActionBarActivity.this);
                notifyUpdateService("BELTARO_NOTES_WIDGETACTION_DATAPROVIDER_CHANGE");
                SettingsActionBarActivity.this.finish();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
            
    };
    
    /**
     * OK sends the same widget notification as onStop and closes the screen.
     */
    private void doActionOk(){
     // NOTIFY WIDGET...
        notifyUpdateService("BELTARO_NOTES_WIDGETACTION_DATAPROVIDER_CHANGE");
        SettingsActionBarActivity.this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
    }
    
    
    // Notify service methods
    public void notifyUpdateService(String action){
        // The action string tells UpdateService what to do; the explicit intent is handed to
        // UpdateService.enqueueWork rather than started directly.
        Intent myIntent = new Intent(this, UpdateService.class);
        myIntent.setAction(action);
        UpdateService.enqueueWork(this, myIntent);
    }
    
    
    // -----------------------------------------
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
 
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
 
        
        /**
         * Maps positions 0, 1 and 2 to the three tab fragments; any other position returns null,
         * but getCount keeps the pager to 0..2.
         */
        @Override
        public Fragment getItem(int position) {
            PreferenceFragment fragment = null;
            
            if (position == 0)
                fragment = new Tab1Fragment();
            else if (position == 1)
                fragment = new Tab2Fragment();
            else if (position == 2)
                fragment = new Tab3Fragment();
            return fragment;
        }
        
 
        @Override
        public int getCount() {
            return 3;
        } 
        
        /**
         * Returns a string resource id, not text; 0 is returned for positions outside 0..2.
         */
        public int getTitle(int position) {
            return (position == 0) ? R.string.settingsTab1Title : 
                                        (position == 1) ? R.string.settingsTab2Title : 
                                         (position == 2) ? R.string.settingsTab3Title : 0 ;
        }
    }
    
}
