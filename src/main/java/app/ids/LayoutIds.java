/*
 * Gathers layout resource ids from the app's R class into static ints under app.ids.
 */
package app.ids;

import sk.beltaro.noteswidgetreminder.R;

public abstract class LayoutIds {

    /**
     * These fields are not final, so they are not compile-time constants and cannot serve as
     * switch case labels.
     */
    public static int activityTester = R.layout.activity_tester;
    public static int fragmentLog = R.layout.fragment_log;
    public static int fragmentUpdates = R.layout.fragment_updates;
    public static int listItemEnabled = R.layout.list_item_enabled;
    public static int logListItem = R.layout.log_list_item;
    public static int updateListItem = R.layout.update_list_item;
}
