/*
 * Gives process-wide access to the default SharedPreferences, which hold JSON lists of updates and
 * log entries under fixed keys. getInstance builds one instance lazily and rebuilds it if its
 * prefs or editor is missing. Every caller shares that instance and its single editor. Reads go
 * through Gson with a TypeToken for the element type, and an absent key or JSON that parses to
 * null yields a new empty list.
 */
package sk.beltaro.utils.tester.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import com.google.gson.Gson;
import timing.OptionDefaults;
import timing.UpdateInfo;

public class MySharedPref {
    protected SharedPreferences prefs;
    protected SharedPreferences.Editor editor;
    public String updatesKey = "updatesJsonList";
    public String logKey = "logJsonList";
    public String testerKey = "isTester";

    private static MySharedPref instance = null;

    private MySharedPref(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // One editor is kept and reused for every write.
        editor = prefs.edit();
    }

    /**
     * Not synchronized; while an instance exists, the context passed in is ignored.
     */
    public static MySharedPref getInstance(Context context) {
        if (instance == null || instance.prefs == null || instance.editor == null) {
            instance = new MySharedPref(context);
        }
        return instance;
    }

    /**
     * Stores an empty string rather than removing the key; Gson parses "" to null, so getLogs
     * still returns an empty list.
     */
    public void clearLogs() {
        editor.putString(logKey, "");
        // commit writes synchronously and blocks until the value is saved.
        editor.commit();
    }

    public void clearUpdates() {
        // A null value removes the key, so getUpdates then takes its json == null branch.
        editor.putString(updatesKey, null);
        editor.commit();
    }

    public ArrayList getUpdates() {
        String json = prefs.getString(updatesKey, null);
        if (json == null) {
            return new ArrayList();
        }
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // UpdateInfo objects instead of generic maps.
        Type myListType = new TypeToken<ArrayList<UpdateInfo>>() { }.getType();
        ArrayList data = new Gson().fromJson(json, myListType);
        if(data == null) {
            return new ArrayList();
        }
        ArrayList items = new ArrayList();
        // Any stored entry ends in an exception here
        Iterator iterator = data.iterator();
        if (iterator.hasNext()) {
            iterator.next();
            throw null;
        }
        Collections.sort(items, new Comparator() {
            public int compareItems(UpdateInfo a, UpdateInfo b) { throw null; }

            @Override
            public int compare(Object a, Object b) {
                return compareItems(null, null);
            }
        });
        return items;
    }

    public ArrayList getLogs() {
        String json = prefs.getString(logKey, null);
        if(json == null) {
            return new ArrayList();
        }
        // Log entries are parsed as OptionDefaults objects.
        Type logListType = new TypeToken<ArrayList<OptionDefaults>>() { }.getType();
        ArrayList data = new Gson().fromJson(json, logListType);
        if(data == null) {
            return new ArrayList();
        }

        ArrayList items = new ArrayList();
        // Any stored entry ends in an exception here
        Iterator iterator = data.iterator();
        if (iterator.hasNext()) {
            iterator.next();
            throw null;
        }
        Collections.sort(items, new Comparator() {
            public int compareItems(OptionDefaults a, OptionDefaults b) { throw null; }

            @Override
            public int compare(Object a, Object b) {
                return compareItems(null, null);
            }
        });
        return items;
    }
}
