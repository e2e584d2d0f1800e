/*
 * Wraps the app's default SharedPreferences in a lazily created singleton. It provides typed
 * getters for widget, theme, alarm and sorting settings, and stores all notes as one JSON string
 * under notesListKey. loadNotes parses that JSON with Gson and sorts it by the chosen order;
 * saveNotes writes it back. Every change (create, archive, alert add or remove, move to top) loads
 * the whole list, edits it and saves it again, and most of these then start a sync. A single
 * shared editor commits each write synchronously. importNotes replaces the list and reschedules
 * alarms through AlarmScheduler, and restoreLatestBackup picks the newest backup file through
 * NoteFileLoader.
 */
package sk.beltaro.noteswidgetreminder.datahandlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.Gson;
import notes.AppUtils;
import notes.TimeUtils;
import res.AppStrings;
import res.XmlResources;
import sk.beltaro.noteswidgetreminder.MyApplication;
import sk.beltaro.noteswidgetreminder.model.NotesItem;
import sk.beltaro.noteswidgetreminder.syncing.SyncStarter;
import ui.MessageDisplayer;

public class PreferencesHandler {

    /**
     * Keys under which settings are stored. Renaming one leaves values saved under the old string
     * unread.
     */
    public static String sendLogKey = "keySendLog";
    private static String logKey = "keyLog";
    public static String syncKey = "keySync";
    public static String noteDetailsKey = "keyNoteDetails";
    public static String maxLinesKey = "keyMaxLines";
    public static String sortByKey = "keySortBy";

    public static String alarmMelodyKey = "keyAlarmMelody";
    public static String alarmTypeKey = "keyAlarmType";
    public static String variableSnoozeKey = "keyVariableSnooze";
    public static String alarmSnoozeKey = "keyAlarmSnooze";
    public static String alarmDurationKey = "keyAlarmDuration";

    public static String themeKey = "keyTheme";
    public static String transparencyKey = "keyTransparency";
    public static String transparencyToolbarKey = "keyTransparencyToolbar";
    public static String colorBgKey = "keyColorBg";
    public static String colorNotesKey = "keyColorNotes";
    public static String colorText1Key = "keyColorText1";
    public static String colorText2Key = "keyColorText2";
    public static String iconsColorKey = "keyIconsColor";
    public static String textSizeKey = "keyTextSize";

    public static String firstLaunchKey = "isFirstlaunch";
    private static String addingMemoKey = "isAddingNewMemo";
    public static String firstTimeWarningKey = "isFirstTimeWarning";

    /**
     * Holds the JSON array of every note, archived ones included.
     */
    private String notesListKey = "notesListJsonString";
    /**
     * Combined with a SKU, as iapWasPurchased followed by the SKU string, giving one boolean per
     * purchasable item.
     */
    public String iapPurchasedKey = "iapWasPurchased";

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Reads the default preferences through MyApplication.getAppContext, so the instance works
     * only once that context is available.
     */
    private PreferencesHandler(){
        prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        // One editor serves every write in this class. Each setter commits right away, so writes
        // are synchronous and visible to the next read.
        editor = prefs.edit();
    }
    private static PreferencesHandler instance;
    public static PreferencesHandler getInstance() {
        // The instance is rebuilt when it is missing or when its preferences or editor are null.
        if (instance == null || instance.prefs == null || instance.editor == null) {
            PreferencesHandler.instance = new PreferencesHandler();
        }
        return instance;
    }

    private Set getStringSet(String key) {
        // Unset sets read as empty, so every contains check on them returns false.
        return prefs.getStringSet(key, new HashSet());
    }

    private String getString(String key) {
        // Missing strings read as an empty string, which the callers below treat as unset.
        return prefs.getString(key, "");
    }

    private String getStringWithDefault(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    private Integer getInt(String key) {
        // Missing ints read as 0.
        return prefs.getInt(key, 0);
    }
    private Integer getIntWithDefault(String key, Integer defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    private Boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    private boolean getBooleanWithDefault(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public String getTheme() {
        // Theme M is used when no theme is stored.
        return getStringWithDefault(themeKey, "M");
    }

    public int getTransparency() {
        return getInt(transparencyKey);
    }

    // Theme "C" is always fully opaque
    public int getBackgroundTransparency(){
        // Uses contains, not equals, so a stored empty theme also matches, since every string
        // contains the empty string.
        if ("C".contains(getTheme())) {
            return 100;
        } else {
            // Blends the setting toward 100 using integer division: transparency 60 gives (100 +
            // 120) / 3 = 73, and 0 gives 33.
            return (100 + (2 * getTransparency())) / 3;
        }
    }

    public int getTransparencyToolbar() {
        // The default of 40 equals the value applyThemeDefaults sets for theme M.
        return getIntWithDefault(transparencyToolbarKey, 40);
    }

    public int getBackgroundColor() {
        return getInt(colorBgKey);
    }

    public int getTextColor1() {
        return getInt(colorText1Key);
    }

    public int getTextColor2() {
        return getInt(colorText2Key);
    }

    public boolean isLightIcons() {
        String iconsColor = getString(iconsColorKey);

        // Unset or blank counts as light icons; otherwise an L anywhere in the value selects them.
        if (iconsColor != null && !iconsColor.trim().isEmpty()) {
            return iconsColor.contains("L");
        } else {
            return true;
        }
    }

    public boolean isColorNotesEnabled() {
        return getBoolean(colorNotesKey);
    }

    public int getTextSize() {
        return getInt(textSizeKey);
    }

    public String getAlarmMelody() {
        return getString(alarmMelodyKey);
    }

    public boolean isAlarmTypeVibrate() {
        // The alarm type is a multi-select set. V and S are checked independently, so both, one or
        // neither can be on.
        return getStringSet(alarmTypeKey).contains("V");
    }

    public boolean isAlarmTypeSound() {
        return getStringSet(alarmTypeKey).contains("S");
    }

    public boolean isVariableSnooze() {
        return getBoolean(variableSnoozeKey);
    }


    public int getAlarmSnoozeMinutes(){
        String snoozeStr = getString(alarmSnoozeKey);

        // Falls back to 10 minutes when unset. A non-numeric value makes parseInt throw
        // NumberFormatException.
        int snooze = 10;
        if (snoozeStr != null && !snoozeStr.isEmpty()) {
            snooze = Integer.parseInt(snoozeStr);
        }
        return snooze;
    }

    public long getAlarmDurationMillis(){
        String alarmDurStr = getString(alarmDurationKey);

        int alarmDuration = 30;
        if (alarmDurStr != null && !alarmDurStr.isEmpty()) {
            alarmDuration = Integer.parseInt(alarmDurStr);
        }
        // The value is stored in seconds: the default 30 gives 30000 ms, and the long cast keeps
        // large values from overflowing int.
        return ((long) alarmDuration) * 1000;
    }



    public boolean isDetailAlertShown() {
        // Each of these three checks looks for its own letter (A, D or C) in the same set.
        return getStringSet(noteDetailsKey).contains("A");
    }

    public boolean isDetailDateShown() {
        return getStringSet(noteDetailsKey).contains("D");
    }

    public boolean isDetailCreatedShown() {
        return getStringSet(noteDetailsKey).contains("C");
    }

    public boolean isSortedByPriority() {
        String sortBy = getString(sortByKey);

        // An unset sort order defaults to priority. The value is matched with contains, so a P
        // anywhere selects priority.
        if (sortBy != null && !sortBy.isEmpty()) {
            return sortBy.contains("P");
        } else {
            return true;
        }
    }

    public boolean isSortedByCreatedDesc() {
        String sortBy = getString(sortByKey);

        // DC and DR are matched as substrings. loadNotes checks priority first, so a value
        // containing both P and DR still sorts by priority.
        if (sortBy != null && !sortBy.isEmpty()) {
            return sortBy.contains("DC");
        } else {
            return false;
        }
    }

    public boolean isSortedByDueDate() {
        String sortBy = getString(sortByKey);

        if (sortBy != null && !sortBy.isEmpty()) {
            return sortBy.contains("DR");
        } else {
            return false;
        }
    }

    public int getMaxLines() {
        String maxLines = getString(maxLinesKey);
        // Returns 0 when unset; otherwise the stored string is parsed, which throws on non-numeric
        // text.
        return maxLines != null && !maxLines.isEmpty() ? Integer.parseInt(maxLines) : 0;
    }


    public void applyThemeDefaults(String theme){
        // A null argument applies the defaults of the current theme.
        if (theme == null) {
            theme = getTheme();
        }

        // Matched with contains, so an empty theme string takes the O branch. An unknown theme
        // changes nothing but still commits. For example, theme M sets toolbar 40, notes
        // transparency 60 and colored notes off.
        if ("O".contains(theme)) {
            editor.putInt(transparencyToolbarKey, 60);
            editor.putInt(transparencyKey, 60);
            editor.putBoolean(colorNotesKey, false);

        } else if ("M".contains(theme)) {
            editor.putInt(transparencyToolbarKey, 40);
            editor.putInt(transparencyKey, 60);
            editor.putBoolean(colorNotesKey, false);

        } else if ("C".contains(theme)) {
            editor.putInt(transparencyToolbarKey, 60);
            editor.putInt(transparencyKey, 50);
            editor.putBoolean(colorNotesKey, true);
        }

        editor.commit();
    }

    public void markNewIconSeen(String key) {
        // Stores false under "showNewIcon:" followed by the given key.
        editor.putBoolean("showNewIcon:" + key, false);
        editor.commit();
    }

    // Reads the notes stored as JSON and sorts them by the chosen order
    public ArrayList loadNotes() {
        // The value is null when no list was ever saved or after clearNotes; Gson then returns
        // null, which is handled below.
        String notesJsonString = prefs.getString(notesListKey, null);
        Gson jsonConverter = new Gson();
        ArrayList<NotesItem> tempNotesArray = jsonConverter.fromJson(notesJsonString, new TypeToken<ArrayList<NotesItem>>() {}.getType());

        if (tempNotesArray == null) {
            // The empty result is not sorted and nothing is written back.
            return new ArrayList<NotesItem>();

        } else if (isSortedByPriority()) {
            // Sort order is checked as priority, then due date, then creation time; a value
            // matching none keeps the saved order. Each call builds new NotesItem objects, so
            // callers that search this list compare notes by equals, not identity.
            Collections.sort(tempNotesArray, new PriorityComparator());

        } else if (isSortedByDueDate()) {
            Collections.sort(tempNotesArray, new AlertTimeComparator());

        } else if (isSortedByCreatedDesc()) {
            Collections.sort(tempNotesArray, new CreationTimeComparator());
        }
        return tempNotesArray;
    }

    public ArrayList getActiveNotes() {
        // Drops archived notes and keeps the order produced by loadNotes.
        ArrayList notesList = loadNotes();
        ArrayList results = new ArrayList<NotesItem>();

        for (NotesItem item : (List<NotesItem>) notesList) {
            if (!item.isArchived()) {
                results.add(item);
            }
        }
        return results;
    }

    // Archived notes modified within the last 31 days, newest first
    public ArrayList getArchivedNotes() {
        ArrayList notesList = loadNotes();
        ArrayList results = new ArrayList<NotesItem>();

        long now = System.currentTimeMillis();

        for (NotesItem item : (List<NotesItem>) notesList) {
            // 31 days = 31 * 24 * 60 * 60 * 1000 = 2678400000 ms, above the int range, so the L
            // suffix makes the last product long. Older archived notes stay stored but are not
            // returned.
            if (item.isArchived() && now - item.getLastModificationTs() < 31 * 24 * 60 * 60 * 1000L) {
                results.add(item);
            }
        }

        Collections.sort(results, new ModificationTimeComparator());
        return results;
    }

    public void saveNotes(ArrayList notesArray) {
        // Null entries are dropped before serializing, so [a, null, b] is stored as [a, b]. The
        // whole list is replaced on every save.
        ArrayList<NotesItem> notesCleanedArray = new ArrayList();
        for (NotesItem item : (List<NotesItem>) notesArray) {
            if (item != null) {
                notesCleanedArray.add(item);
            }
        }

        Gson jsonConverter = new Gson();
        editor.putString(notesListKey, jsonConverter.toJson(notesCleanedArray));
        editor.commit();
    }

    public void clearNotes() {
        // A null value removes the key, so loadNotes then returns an empty list.
        editor.putString(notesListKey, null);
        editor.commit();
    }

    // Clears all preferences but keeps the notes and a few state values
    public void resetPreferences(Context c){
        if (prefs != null && editor != null) {

            // These values are read before the clear so they can be written back afterwards.
            long lastSnackbarTime = getLastSnackbarTime();
            int dialogCount = getTimesShowedDialog();

            boolean wasFirstLaunch = isFirstLaunch();
            boolean wasFirstInit = isFirstInit();
            boolean wasFirstWidget = isFirstWidget();
            String codeBackup = getPromoCode();

            ArrayList notes = loadNotes();
            // Wipes every key, including notes and purchase flags; only the values saved above are
            // restored.
            editor.clear();
            editor.commit();

            // An empty note list is not written back, which leaves the key absent.
            if (notes != null && !notes.isEmpty()) {
                saveNotes(notes);
            }

            if (wasFirstInit) {
                markFirstInit();
            }
            if (wasFirstWidget) {
                markFirstWidget();
            }
            // First launch defaults to true, so only a completed first launch needs restoring.
            if (!wasFirstLaunch) {
                setFirstLaunchDone();
            }
            if (codeBackup != null) {
                setPromoCode(codeBackup);
            }

            // setLastSnackbarTime also increments the dialog counter, so it must run before
            // setDialogCount. For example, a saved count of 3 ends as 3, but a saved count of 0
            // ends as 1.
            if (lastSnackbarTime != 0) {
                setLastSnackbarTime(lastSnackbarTime);
            }

            if (dialogCount != 0) {
                setDialogCount(dialogCount);
            }
        }
        // With readAgain true, defaults from the XML are applied to every key that is still unset,
        // including the ones just cleared.
        PreferenceManager.setDefaultValues(c, XmlResources.defaultPreferences, true);
    }

    public void createNotes(NotesItem notesItem){
        // The new note is appended after the sorted list, and the saved order follows that. The
        // adding-memo flag is cleared after the save and the sync start.
        ArrayList notesList = loadNotes();
        notesList.add(notesItem);
        saveNotes(notesList);

        SyncStarter.startSync(null, false);
        setAddingNewMemo(false);
    }

    public void setPurchased(String sku, boolean purchased){
        // Stores one boolean per SKU under iapPurchasedKey + sku.
        editor.putBoolean(iapPurchasedKey + sku, purchased);
        editor.commit();
    }

    public boolean isPurchased(String sku){
        return getBooleanWithDefault(iapPurchasedKey + sku, false);
    }

    public long getLastSnackbarTime(){
        return prefs.getLong("lastTimeShowedSnackbar", 0);
    }

    public int getTimesShowedDialog(){
        return prefs.getInt("timesShowedDialog", 0);
    }

    private void incrementDialogCount(){
        // Reads the count, adds one and writes it back.
        int currentTimesShowedDialog = getTimesShowedDialog();
        editor.putInt("timesShowedDialog", ++currentTimesShowedDialog);
        editor.commit();
    }

    private void setDialogCount(int count){
        editor.putInt("timesShowedDialog", count);
        editor.commit();
    }

    public void setLastSnackbarTime(long time){
        // Every call also raises timesShowedDialog by one before storing the time.
        incrementDialogCount();
        editor.putLong("lastTimeShowedSnackbar", time);
        editor.commit();
    }

    public boolean isDarkTheme() {
        return prefs.getBoolean("darkSettingsTheme", true);
    }

    public void toggleDarkTheme() {
        editor.putBoolean("darkSettingsTheme", !isDarkTheme());
        editor.commit();
    }

    public boolean isFirstTimeNote() {
        return prefs.getBoolean("isFirstTimeNote", true);
    }

    public void markFirstTimeNoteDone(boolean value) {
        editor.putBoolean("isFirstTimeNote", false);
        editor.commit();
    }

    public String getPromoCode() {
        return prefs.getString("promoCodeNW", null);
    }

    public void setPromoCode(String promoCode) {
        editor.putString("promoCodeNW", promoCode);
        editor.commit();
    }

    public String getSyncAccount() {
        return prefs.getString("syncAccount", null);
    }

    public void setSyncAccount(String account) {
        editor.putString("syncAccount", account);
        editor.commit();
    }


    public boolean isFirstInit() {
        return prefs.getBoolean("firstInit", false);
    }

    public void markFirstInit() {
        editor.putBoolean("firstInit", true);
        editor.commit();
    }

    public boolean isFirstWidget() {
        return prefs.getBoolean("firstWidget", false);
    }

    public void markFirstWidget() {
        editor.putBoolean("firstWidget", true);
        editor.commit();
    }

    public boolean isFirstLaunch() {
        return getBooleanWithDefault(firstLaunchKey, true);
    }

    public boolean isFirstTimeWarning() {
        return getBooleanWithDefault(firstTimeWarningKey, true);
    }

    public void setFirstLaunchDone() {
        editor.putBoolean(firstLaunchKey, false);
        editor.commit();
    }

    public void setAddingNewMemo(boolean isAdding) {
        editor.putBoolean(addingMemoKey, isAdding);
        editor.commit();
    }

    // Appends to the stored debug log when logging is enabled
    public void log(String str) {
        // Writes only when AppUtils.debugLogEnabled is true. Each call rereads and rewrites the whole
        // log string.
        if (!AppUtils.debugLogEnabled) { return; }
        str = getLogText() + str + "\n";

        editor.putString(logKey, str);
        editor.commit();
    }

    public String getLogText() {
        String logText = getString(logKey);
        return (logText != null ? logText : "nemozne!");
    }

    public void addAlert(Context context, long creationTs, long alertTime) {
        // Finds the note by creation timestamp, updates it with NotesItem.addAlert, then saves it
        // through moveToTop, which also starts a sync. If no note matches, only a not-found
        // message is shown and nothing is saved.
        NotesItem notesItem = findNoteByCreationTs(creationTs);

        if (notesItem != null) {
            notesItem.addAlert(alertTime);
            moveToTop(notesItem);

        } else {
            new MessageDisplayer(context).showMessage(context.getString(AppStrings.noteNotFound));
        }
    }

    public void removeAlert(Context context, long creationTs) {
        // Follows the same path as addAlert, but clears the alert instead.
        NotesItem notesItem = findNoteByCreationTs(creationTs);

        if (notesItem != null) {
            notesItem.removeAlert();
            moveToTop(notesItem);

        } else {
            new MessageDisplayer(context).showMessage(context.getString(AppStrings.noteNotFound));
        }
    }

    public NotesItem findNoteByCreationTs(long creationTs) {
        // Scans a freshly loaded list and returns the first note with this creation timestamp, or
        // null when none matches.
        ArrayList<NotesItem> notesList = loadNotes();

        for (int i = 0; i < notesList.size(); i++) {
            if (notesList.get(i).getCreationTs() == creationTs) {
                return notesList.get(i);
            }
        }
        return null;
    }

    // Moves the updated note to the first position and saves the list
    public void moveToTop(NotesItem notesItem) {
        ArrayList notesArray = loadNotes();

        // remove relies on NotesItem.equals to match the freshly loaded copy. The updated object
        // is then inserted at index 0; if no copy matched, the list grows by one.
        notesArray.remove(notesItem);
        notesArray.add(0, notesItem);
        saveNotes(notesArray);

        // Starts a sync after every move, so each alert change triggers one.
        SyncStarter.startSync(null, false);
    }

    public void archiveNote(NotesItem notesItem) {
        ArrayList notesList = loadNotes();
        int index;
        // With no stored notes the key is cleared. Otherwise the note is found by equals and
        // replaced in place with its archived flag set.
        if (notesList.size() < 1) {
            clearNotes();
        } else {
            index = notesList.indexOf(notesItem);
            notesItem.setArchived(true);
            notesList.set(index, notesItem);
            saveNotes(notesList);
        }

        // A sync starts in both branches.
        SyncStarter.startSync(null, false);
    }

    // Replaces all notes with the imported ones; expired alerts are dropped, the others rescheduled
    public boolean importNotes(String str, AlarmScheduler alarmScheduler) {
        try {
            // Empty input makes Gson return null, and saveNotes then throws. That case and
            // malformed JSON are caught below and return false.
            ArrayList notesList = new Gson().fromJson(str, new TypeToken<ArrayList<NotesItem>>() {}.getType());
            // Saved before the alarm work, so cancelAll and setAlarm can find the imported notes
            // by timestamp.
            saveNotes(notesList);

            // Cancels the alarms of the imported active notes and clears their stored alerts. The
            // in-memory list still holds the original alert times.
            alarmScheduler.cancelAll();

            for (NotesItem notesItem : (List<NotesItem>) notesList) {
                if (notesItem.hasAlert()) {
                    // Alerts already in the past are removed in memory only. An alert exactly at
                    // now goes to setAlarm, where canSetAlarm decides.
                    if (notesItem.getAlertTime() < TimeUtils.now()) {
                        notesItem.removeAlert();
                    } else {
                        alarmScheduler.setAlarm(notesItem, notesItem.getAlertTime());
                    }
                }
            }

            // Writes the in-memory list again, overwriting the copies that cancelAll and setAlarm
            // edited. Future alerts keep their times and expired ones are gone.
            saveNotes(notesList);


        } catch (Exception err) {
            return false;
        }
        return true;
    }

    // Loads the most recently modified backup file
    public void restoreLatestBackup(Context context) {
        try {
            ArrayList backupFiles = NoteFileLoader.listBackupFiles(context, false);
            // Starts at 0 and uses a strict greater-than, so ties keep the earlier file (external
            // before internal) and a file reporting 0 is never chosen.
            long latestModified = 0L;
            int latestIndex = -1;
            for (int i = 0; i < backupFiles.size(); i++) {
                long lastModified = ((File) backupFiles.get(i)).lastModified();
                if (lastModified > latestModified) {
                    latestIndex = i;
                    latestModified = lastModified;
                }
            }
            if (latestIndex != -1) {
                // The boolean result of restoreFromFile is not checked; IOException and other
                // errors are only printed.
                NoteFileLoader.restoreFromFile(context, this, (File) backupFiles.get(latestIndex));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Notes with an alert first, earliest alert first; notes without alert by priority
    public class AlertTimeComparator implements Comparator<NotesItem> {
        @Override
        public int compare(NotesItem aItem, NotesItem bItem) {
            int bReturnVal;

            // Example: if a has no alert and b has one, the result is 1, so b sorts first. Two
            // alerts compare by time, earliest first; two notes without alerts fall back to
            // PriorityComparator.
            if (aItem.hasAlert() == false  &&  bItem.hasAlert()== false) {
                bReturnVal = new PriorityComparator().compare(aItem, bItem);

            } else if (aItem.hasAlert() == true  &&  bItem.hasAlert()== false) {

                bReturnVal = -1;
            } else if (bItem.hasAlert() == true &&  aItem.hasAlert()== false) {

                bReturnVal = 1;
            } else if (aItem.hasAlert() == true &&  bItem.hasAlert()== true) {


                if (aItem.getAlertTime() < bItem.getAlertTime()) {
                    bReturnVal = -1;
                } else if (aItem.getAlertTime() > bItem.getAlertTime()) {
                    bReturnVal = 1;
                } else {
                    bReturnVal = 0;
                }
            } else {
                bReturnVal = 0;
            }
            return bReturnVal;
        }
    }

    // Higher priority first, then newer first
    public class PriorityComparator implements Comparator<NotesItem> {
        @Override
        public int compare(NotesItem aItem, NotesItem bItem) {
            int bReturnVal;

            // Example: priorities 2 and 1 give -1, so the higher priority sorts first. Equal
            // priorities put the larger creation timestamp first.
            if (aItem.getPriority() < bItem.getPriority()) {
                bReturnVal = 1;
            } else if (aItem.getPriority() > bItem.getPriority()) {
                bReturnVal = -1;
            } else {
                if (aItem.getCreationTs() < bItem.getCreationTs()) {
                    bReturnVal = 1;
                } else if (aItem.getCreationTs() > bItem.getCreationTs()) {
                    bReturnVal = -1;
                } else {
                    bReturnVal = 0;
                }
            }
            return bReturnVal;
        }
    }

    /**
     * Sorts the larger creation timestamp first, so the newest created note comes first; equal
     * timestamps return 0.
     */
    public class CreationTimeComparator implements Comparator<NotesItem> {
        @Override
        public int compare(NotesItem aItem, NotesItem bItem) {
            int bReturnVal;
            if (aItem.getCreationTs() < bItem.getCreationTs()) {
                bReturnVal = 1;
            } else if (aItem.getCreationTs() > bItem.getCreationTs()) {
                bReturnVal = -1;
            } else {
                bReturnVal = 0;
            }
            return bReturnVal;
        }
    }

    /**
     * Sorts the newest modification first; getArchivedNotes uses this order.
     */
    public class ModificationTimeComparator implements Comparator<NotesItem> {
        @Override
        public int compare(NotesItem aItem, NotesItem bItem) {
            int bReturnVal;
            if (aItem.getLastModificationTs() < bItem.getLastModificationTs()) {
                bReturnVal = 1;
            } else if (aItem.getLastModificationTs() > bItem.getLastModificationTs()) {
                bReturnVal = -1;
            } else {
                bReturnVal = 0;
            }

            return bReturnVal;
        }
    }
}
