/*
 * Holds one note: its text, priority, an optional alert time and an archived flag. The creation
 * timestamp is its identity in equals and the key the notifications use to find it. Changing
 * content, priority or archive state, or marking it deleted, stamps lastModificationTs. Until the
 * first such change, getLastModificationTs reads as the creation time.
 */
package sk.beltaro.noteswidgetreminder.model;

import notes.TimeUtils;

public class NotesItem {

    public static String BUY_PRO_ID = "BUY_PRO_ID";
    /**
     * Priorities run from 0 (low) through 1 (normal) to 2 (high).
     */
    public static int PRIORITY_LOW = 0;
    public static int PRIORITY_NORMAL = 1;
    public static int PRIORITY_HIGH = 2;

    private String delimiter = "|";

    private String content;
    private int priority;
    private long creationTs;

    private boolean hasAlert;
    private long alertTimeMillis;
    private boolean archived;

    private long lastModificationTs;

    public NotesItem(String content, int priority) {
        this.content = content;
        this.priority = priority;
        this.creationTs = System.currentTimeMillis();
        this.archived = false;
    }

    /**
     * Builds a placeholder whose content is the BUY_PRO_ID marker, with creationTs left at 0 and
     * no timestamps set.
     */
    public NotesItem() {
        this.content = BUY_PRO_ID;
        this.priority = PRIORITY_HIGH;
    }

    /**
     * True when the time is now or later, so an alarm set for the current millisecond still
     * counts.
     */
    public boolean canSetAlarm(long alarmTimeMillis) {
        return (TimeUtils.now() <= alarmTimeMillis);
    }

    public void addAlert(long alertTimeMillis) {
        this.hasAlert = true;
        this.alertTimeMillis = alertTimeMillis;
    }

    public void removeAlert() {
        this.hasAlert = false;
        // -1 marks a removed alert, while a note never given an alert reads 0.
        this.alertTimeMillis = -1;
    }

    public void setContent(String content) {
        this.content = content;
        this.lastModificationTs = System.currentTimeMillis();
    }

    public void setPriority(int priority) {
        this.priority = priority;
        this.lastModificationTs = System.currentTimeMillis();
    }

    public void setArchived(boolean value) {
        this.archived = value;
        this.lastModificationTs = System.currentTimeMillis();
    }

    /**
     * Only stamps the modification time; the item keeps no deleted flag.
     */
    public void setDeleted() {
        this.lastModificationTs = System.currentTimeMillis();
    }

    public boolean hasAlert() {
        return hasAlert;
    }

    public boolean isArchived() {
        return archived;
    }

    public long getAlertTime() {
        return alertTimeMillis;
    }

    public String getContent() {
        return content;
    }

    public long getCreationTs() {
        return creationTs;
    }

    public long getLastModificationTs() {
        return (lastModificationTs == 0 ? creationTs : lastModificationTs);
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Content shorter than length is returned whole; otherwise the first length-1 characters are
     * returned. With length 20, both a 20-character and a 25-character text give 19 characters.
     * Null content returns null.
     */
    public String getTrimmedContent(int length) {
        return content != null ? (content.length() < length ? this.content : this.content.substring(0, length-1)) : content;
    }

    @Override
    public boolean equals(Object obj) {
        // Two items are equal exactly when their creation timestamps match, whatever their
        // content.
        if (((NotesItem)obj).getCreationTs() == creationTs) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        String str = "";
        str += creationTs + delimiter;
        // Uses the raw field, so a never-modified note shows 0 here, for example 5|0|Buy
        // milk|false.
        str += lastModificationTs + delimiter;
        str += getTrimmedContent(20) + delimiter;
        str += archived;

        return str;
    }
}
