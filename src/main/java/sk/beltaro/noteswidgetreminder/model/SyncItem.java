/*
 * Carries the notes of one sync snapshot. It renders the non-archived notes as plain text, each
 * followed by a newline, a dashed line and another newline.
 */
package sk.beltaro.noteswidgetreminder.model;

import cloud.RemoteFile;
import cloud.RemoteMetadata;

import java.util.ArrayList;

public class SyncItem {

    private RemoteFile driveFile;
    private RemoteMetadata metadata;
    private ArrayList<NotesItem> notes;

    public SyncItem() {
        notes = new ArrayList<>();
    }

    public SyncItem(RemoteMetadata metadata, RemoteFile file,  ArrayList<NotesItem> notes) {
        this.notes = notes;
    }

    public ArrayList<NotesItem> getNotes() {
        return notes;
    }

    public void setNotes(ArrayList<NotesItem> notes) {
        this.notes = notes;
    }

    public RemoteFile getDriveFile() {
        return null;
    }

    public RemoteMetadata getMetadata() {
        return null;
    }

    @Override
    public String toString() {
        // An empty or fully archived list gives an empty string. Two live notes A and B give A, a
        // separator, B, a separator.
        String concatString = "";
        for (NotesItem item : notes) {
            if (!item.isArchived()) {
                concatString += item.getContent() + "\n--------------------\n";
            }
        }
        return concatString;
    }
}
