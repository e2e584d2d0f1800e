/*
 * Sets up the process. MultiDex is installed while the base context is attached, before onCreate.
 * onCreate keeps the application context in a static field for getAppContext, and resets
 * preferences and restores the latest backup when the first-init flag is not yet set. It then
 * registers a receiver for newly added packages.
 */
package sk.beltaro.noteswidgetreminder;

import androidx.multidex.MultiDex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.services.IntentReceiver;

public class MyApplication extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            MyApplication.appContext = getApplicationContext();
            PreferencesHandler preferences = PreferencesHandler.getInstance();
            // Any failure inside this try, including in preferences handling, also skips the
            // receiver registration below, because both share one catch.
            if (null != preferences && !preferences.isFirstInit()) {
                preferences.resetPreferences(this);
                preferences.markFirstInit();
                try {
                    preferences.restoreLatestBackup(this);
                } catch (Exception ignored) {
                }
            }

            IntentFilter filterPackageAdded = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // Package-added broadcasts carry a package: data URI, and a filter without a data
            // scheme does not match intents that have data.
            filterPackageAdded.addDataScheme("package");
            registerReceiver(new IntentReceiver(), filterPackageAdded);
        } catch (Exception ignored) {
        }
    }
}
