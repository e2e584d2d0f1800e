/*
 * View ids copied from R.id when the class is first loaded; the fields are not final, so a read
 * returns the value last assigned. An id finds a view only inside a hierarchy that declares it,
 * and findViewById returns null otherwise.
 */
package res;

import sk.beltaro.noteswidgetreminder.R;

/**
 * View ids passed to findViewById and to the RemoteViews setters.
 */
public abstract class AppIds {

    /**
     * findViewById hands back a View that the caller casts. If the layout gives an id to another
     * widget class, that cast throws ClassCastException.
     */
    public static int addAlertIcon = R.id.addAlertIcon;
    public static int addNoteButton = R.id.addNoteButton;
    public static int alarm_time_text = R.id.alarm_time_text;
    public static int alarmButton = R.id.alarmButton;
    public static int alertDetails = R.id.alertDetails;
    public static int alertIcon = R.id.alertIcon;
    public static int alertRelativeText = R.id.alertRelativeText;
    public static int alertTimeText = R.id.alertTimeText;
    public static int archiveButton = R.id.archiveButton;
    public static int archiveList = R.id.archiveList;
    public static int AVATAR = R.id.avatar;
    public static int buyButton = R.id.buyButton;
    public static int cancelbutton = R.id.cancelbutton;
    public static int closebutton = R.id.closebutton;
    public static int createdText = R.id.createdText;
    public static int dateDetails = R.id.dateDetails;
    public static int datePicker = R.id.datePicker;
    public static int deleteButton = R.id.deleteButton;
    public static int deleteIcon = R.id.deleteIcon;
    public static int DRAWER_CONTENT = R.id.drawer_content;
    public static int DRAWER_ITEM_ICON = R.id.drawer_item_icon;
    public static int DRAWER_ITEM_TITLE = R.id.drawer_item_title;
    public static int DRAWER_LAYOUT = R.id.drawer_layout;
    public static int DRAWER_LIST = R.id.drawer_list;
    public static int editMorebutton = R.id.editMorebutton;
    /**
     * empty_list and emptyView are two separate ids, and each finds only a view declared with it.
     */
    public static int empty_list = R.id.empty_list;
    /**
     * Holds the same R.id.emptyView value as app.ids.ViewIds.emptyView, so both constants find the
     * same view.
     */
    public static int emptyView = R.id.emptyView;
    public static int firstToolbarIcon = R.id.firstToolbarIcon;
    public static int itemBackground = R.id.itemBackground;
    public static int itemBackgroundEnd = R.id.itemBackgroundEnd;
    public static int itemBackgroundStart = R.id.itemBackgroundStart;
    public static int itemRoot = R.id.itemRoot;
    public static int itemSeparatorBottom = R.id.itemSeparatorBottom;
    public static int itemSeparatorTop = R.id.itemSeparatorTop;
    public static int list_controlpanel = R.id.list_controlpanel;
    public static int list_controlpanel2 = R.id.list_controlpanel2;
    public static int list_note_layout = R.id.list_note_layout;
    public static int list_note_text = R.id.list_note_text;
    public static int list_note_time = R.id.list_note_time;
    /**
     * MENU_OK, MENU_RESTORE and MENU_SWITCH_THEME are R.id values like the rest. A menu item
     * declared with one of them reports it from MenuItem.getItemId.
     */
    public static int MENU_OK = R.id.menu_ok;
    public static int MENU_RESTORE = R.id.menu_restore;
    public static int MENU_SWITCH_THEME = R.id.menu_switch_theme;
    public static int note_add_content = R.id.note_add_content;
    public static int note_add_priority_spinner = R.id.note_add_priority_spinner;
    public static int note_alarm_bar = R.id.note_alarm_bar;
    public static int note_alarm_buttons = R.id.note_alarm_buttons;
    public static int note_alarm_dismiss = R.id.note_alarm_dismiss;
    public static int note_alarm_info = R.id.note_alarm_info;
    public static int note_alarm_layout = R.id.note_alarm_layout;
    public static int note_alarm_snooze = R.id.note_alarm_snooze;
    public static int note_alarm_text = R.id.note_alarm_text;
    public static int note_alarm_timer = R.id.note_alarm_timer;
    public static int note_layout2 = R.id.note_layout2;
    /**
     * notesList and notesListAlt are distinct ids, and a lookup finds only the one its layout
     * declares.
     */
    public static int notesList = R.id.notesList;
    public static int notesListAlt = R.id.notesListAlt;
    public static int noteText = R.id.noteText;
    public static int okbutton = R.id.okbutton;
    public static int PLACEHOLDER = R.id.placeholder;
    public static int prioritySelectSpinner = R.id.prioritySelectSpinner;
    public static int priorityStrip = R.id.priorityStrip;
    public static int progressBar3 = R.id.progressBar3;
    public static int promoCodeInput = R.id.promoCodeInput;
    public static int secondToolbarIcon = R.id.secondToolbarIcon;
    /**
     * A view id, not the layout id AppLayouts.SETTINGS.
     */
    public static int SETTINGS_CONTAINER = R.id.settings_container;
    public static int settingsButton = R.id.settingsButton;
    public static int statusIndicator = R.id.statusIndicator;
    public static int statusText = R.id.statusText;
    public static int syncButton = R.id.syncButton;
    /**
     * A view id. AppStrings.APP_TAGLINE is the string id, and giving this one to getString does
     * not return that text.
     */
    public static int TAGLINE = R.id.tagline;
    public static int thirdToolbarIcon = R.id.thirdToolbarIcon;
    public static int timePicker1 = R.id.timePicker1;
    public static int toolbar = R.id.toolbar;
    /**
     * Same field name as AppStrings.unlockDescription, which is the string resource: findViewById
     * needs this one, and setText needs that one.
     */
    public static int unlockDescription = R.id.unlockDescription;
    public static int unlockKeyLink = R.id.unlockKeyLink;
    /**
     * A view id, unlike AppStrings.VERSION_LABEL, which holds the text.
     */
    public static int VERSION = R.id.version;
    public static int viewgroup = R.id.viewgroup;
    /**
     * Shares its name with AppColors.widgetBackground, a colour id; the RemoteViews setters take
     * this one as the view to change.
     */
    public static int widgetBackground = R.id.widgetBackground;
}
