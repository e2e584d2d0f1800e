/*
 * Compares and merges lists of notes, treating the creation timestamp as a note's identity and the
 * last-modification timestamp as its version. haveSameTimestamps checks whether two lists hold
 * matching timestamp pairs. mergeNotes folds a server list into the local list in place and logs
 * each decision through PreferencesHandler.
 */
package notes;

import java.util.ArrayList;
import java.util.Date;

import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.model.NotesItem;

public abstract class NoteListUtils {

    /**
     * True when the sizes are equal and every item of list2 has a matching pair in list1. Matches
     * aren't counted one to one, so A,A,B against A,B,B returns true.
     */
    public static boolean haveSameTimestamps(ArrayList<NotesItem> list1, ArrayList<NotesItem> list2) {
        if(list1.size() != list2.size()) {
            return false;
        }

        for (NotesItem item1 : list2) {
            boolean hasItem = false;
            for (NotesItem item2 : list1) {
                if(item1.getCreationTs() == item2.getCreationTs() && item1.getLastModificationTs() == item2.getLastModificationTs()) {
                    hasItem = true;
                    break;
                }
            }
            if(!hasItem) {
                return false;
            }
        }
        return true;
    }


    /**
     * Mutates and returns localNotes. For each server note it finds the first local note with the
     * same creation time, and the server copy replaces it only when strictly newer. Server notes
     * with no match, null ones included, are appended.
     */
    public static ArrayList<NotesItem> mergeNotes(ArrayList<NotesItem> serverNotes, ArrayList<NotesItem> localNotes) {
        PreferencesHandler preferences = PreferencesHandler.getInstance();

        for (int i = 0; i < serverNotes.size(); i++) {
            NotesItem serverItem = serverNotes.get(i);
            boolean found = false;

            for (int k = 0; k < localNotes.size(); k++) {
                NotesItem localItem = localNotes.get(k);

                if (serverItem != null && localItem != null && serverItem.getCreationTs() == localItem.getCreationTs()) {
                    found = true;


                    if(localItem.isArchived()) {
                        preferences.log("Local note "+localItem.getTrimmedContent(5)+" is deleted!");
                    } else {
                        preferences.log("Local note "+localItem.getTrimmedContent(5)+" is NOT deleted!");
                    }

                    if(serverItem.isArchived()) {
                        preferences.log("Server note "+serverItem.getTrimmedContent(5)+" is deleted!");
                    } else {
                        preferences.log("Server note "+serverItem.getTrimmedContent(5)+" is NOT deleted!");
                    }


                    // For example, server 2000 against local 1500 replaces the local note, while
                    // 1500 against 1500 keeps the local one.
                    if (serverItem.getLastModificationTs() > localItem.getLastModificationTs()) {
                        preferences.log("Server note " + serverItem.getTrimmedContent(5) + " is newer! Modif. time: 1. server = " + new Date(serverItem.getLastModificationTs()) + " 2. local = " + new Date(localItem.getLastModificationTs()));
                        preferences.log("Replacing local note with server version!");
                        // Copies the local alert onto the server copy, so replacing the note keeps
                        // the alert the local copy had.
                        if (localItem.hasAlert()) {
                            serverItem.addAlert(localItem.getAlertTime());
                        }
                        localNotes.set(k, serverItem);
                    } else {
                        preferences.log("Local note " + localItem.getTrimmedContent(5) + " is newer! Modif. time: 1. server = " + new Date(serverItem.getLastModificationTs()) + " 2. local = " + new Date(localItem.getLastModificationTs()));
                        preferences.log("Doing nothing!");
                    }
                    // Only the first local note with the same creation time is compared; any later
                    // duplicates stay untouched.
                    break;
                }
            }

            if (!found) {
                localNotes.add(serverItem);
            }
        }
        return localNotes;
    }
}
