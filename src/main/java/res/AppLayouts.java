/*
 * Layout resource ids, copied from R.layout when the class is first loaded, for layouts inflated
 * in the app and in RemoteViews.
 */
package res;

import sk.beltaro.noteswidgetreminder.R;

/**
 * Layouts passed to setContentView, LayoutInflater.inflate, RemoteViews and the adapters. Each one must contain the AppIds views looked up in it.
 */
public abstract class AppLayouts {

    public static int add_quick_note = R.layout.add_quick_note;
    public static int alarm_popup = R.layout.alarm_popup;
    public static int alarm_setup = R.layout.alarm_setup;
    public static int archive = R.layout.archive;
    public static int archive_list_item = R.layout.archive_list_item;
    /**
     * DRAWER_ITEM and DRAWER_SEPARATOR are layout ids. The AppIds DRAWER_* fields are view ids,
     * and the two kinds are not interchangeable.
     */
    public static int DRAWER_ITEM = R.layout.drawer_item;
    public static int DRAWER_SEPARATOR = R.layout.drawer_separator;
    public static int edit_note = R.layout.edit_note;
    public static int noteItemAlt = R.layout.note_item_alt;
    public static int noteItemCompact = R.layout.note_item_compact;
    public static int noteItemRegular = R.layout.note_item_regular;
    public static int noteItemWide = R.layout.note_item_wide;
    public static int PERMISSION_DIALOG = R.layout.permission_dialog;
    public static int promoCodeDialog = R.layout.promo_code_dialog;
    /**
     * Not the same resource as AppMenus.SETTINGS or XmlResources.SETTINGS, which are menu and XML
     * ids sharing the name.
     */
    public static int SETTINGS = R.layout.settings;
    public static int spinner_dropdown_item = R.layout.spinner_dropdown_item;
    public static int spinner_item = R.layout.spinner_item;
    public static int spinner_list_item = R.layout.spinner_list_item;
    public static int unlockDialog = R.layout.unlock_dialog;
    /**
     * A layout given to RemoteViews may use only the view classes RemoteViews supports, and any
     * other class makes the remote inflation fail.
     */
    public static int widget = R.layout.widget;
}
