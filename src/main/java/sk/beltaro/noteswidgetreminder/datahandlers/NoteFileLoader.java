/*
 * Finds note backup files and restores notes from one of them. listBackupFiles scans a folder
 * named nw on shared external storage and then the app's private files folder, keeping files whose
 * names match the backup pattern. restoreFromFile rejects oversized files, reads the chosen file
 * as UTF-8 text, and passes it with a new AlarmScheduler to PreferencesHandler.importNotes. That
 * call replaces the stored notes and reschedules their alarms. Messages are shown through
 * MessageDisplayer when a folder is missing or a file is too large.
 */
package sk.beltaro.noteswidgetreminder.datahandlers;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import res.AppStrings;
import ui.MessageDisplayer;

public abstract class NoteFileLoader {
    /**
     * Backup file names must start with this prefix; see isBackupFile.
     */
    private static String filePrefix = "notes_";
    private static String charsetName = "UTF-8";

    // Backup files from external storage, and from internal storage
    public static ArrayList listBackupFiles(Context c, boolean userVisibleWarning) {
        // Results list external files first, then internal ones, and are empty when nothing
        // matches.
        ArrayList<File> results = new ArrayList<File>();

        File publicDir = getExternalBackupDir();
        File privateDir = getInternalDir(c);

        // With the warning off, a missing external folder gives a null listing, so only internal
        // storage is scanned.
        if (publicDir.exists() == false && userVisibleWarning) {
            new MessageDisplayer(c).showMessage(c.getString(AppStrings.backupDirMissing));
            return results;
        }

        // listFiles returns null when a folder is missing or unreadable, hence the null checks
        // below.
        File[] publicFiles = publicDir.listFiles();
        File[] privateFiles = privateDir.listFiles();

        if (publicFiles != null) {
            for (File f : publicFiles) {
                if (isBackupFile(f)) {
                    results.add(f);
                }
            }
        }

        if (privateFiles != null) {
            for (File f : privateFiles) {
                if (isBackupFile(f)) {
                    results.add(f);
                }
            }
        }
        return results;
    }

    private static File getInternalDir(Context c) {
        return new File(c.getFilesDir().getAbsolutePath());
    }

    private static File getExternalBackupDir() {
        // The folder named nw at the root of shared external storage.
        return new File(Environment.getExternalStorageDirectory(), "nw");
    }

    public static boolean restoreFromFile(Context c, PreferencesHandler preferences, File file) throws IOException {
        // Files over 50 * 1024 = 51200 bytes are rejected before reading. For example, a
        // 51201-byte file shows backupTooLarge and returns false.
        if (file.length() > 50 * 1024) {
            new MessageDisplayer(c).showMessage(c.getString(AppStrings.backupTooLarge));
            return false;
        }

        InputStreamReader isReader = new InputStreamReader(new FileInputStream(file), charsetName);
        String content = "";
        int r;

        // Reads one decoded character at a time and appends it to the string.
        while ((r = isReader.read()) != -1) {
            content += (char) r;
        }

        isReader.close();

        // importNotes replaces the stored notes and reschedules alarms; its result is returned
        // unchanged.
        AlarmScheduler alarmScheduler = new AlarmScheduler(c);
        return preferences.importNotes(content, alarmScheduler);
    }

    /**
     * Example: notes_a.txt and notes_a.TXT match, while notes_a.Txt and a folder named notes_a.txt
     * do not.
     */
    private static boolean isBackupFile(File file) {
        if (file.isFile()) {
            String fileName = file.getName();
            return fileName.startsWith(filePrefix)
                    && (fileName.endsWith(".txt") || fileName.endsWith(".TXT"));
        } else {
            return false;
        }
    }
}
