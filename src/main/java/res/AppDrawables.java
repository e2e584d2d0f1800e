/*
 * Drawable resource ids, copied from R.drawable when the class is first loaded. They are plain
 * ints, so nothing stops one from reaching a call that expects another resource type; such a
 * mistake shows only at run time.
 */
package res;

import sk.beltaro.noteswidgetreminder.R;

/**
 * Drawables passed to setImageResource, setSmallIcon and the drawer items.
 */
public abstract class AppDrawables {

    /**
     * The Dark and Light fields come in pairs with the same base name, and each pair holds two
     * separate drawables.
     */
    public static int addAlertDark = R.drawable.add_alert_dark;
    public static int addAlertLight = R.drawable.add_alert_light;
    public static int APP_LOGO = R.drawable.app_logo;
    public static int BUY_PRO_ICON = R.drawable.buy_pro_icon;
    public static int deleteDark = R.drawable.delete_dark;
    public static int deleteLight = R.drawable.delete_light;
    public static int FAQ_ICON = R.drawable.faq_icon;
    public static int firstToolbarIconDark = R.drawable.first_toolbar_icon_dark;
    public static int firstToolbarIconLight = R.drawable.first_toolbar_icon_light;
    /**
     * A notification posted without a valid small icon is rejected, so this id has to name an
     * existing drawable.
     */
    public static int notificationIcon = R.drawable.notification_icon;
    public static int OTHERS_ICON = R.drawable.others_icon;
    public static int POLICY_ICON = R.drawable.policy_icon;
    public static int RATE_ICON = R.drawable.rate_icon;
    public static int secondToolbarIconDark = R.drawable.second_toolbar_icon_dark;
    public static int secondToolbarIconLight = R.drawable.second_toolbar_icon_light;
    public static int thirdToolbarIconDark = R.drawable.third_toolbar_icon_dark;
    public static int thirdToolbarIconLight = R.drawable.third_toolbar_icon_light;
    public static int TRANSLATION_ICON = R.drawable.translation_icon;
    public static int WRITE_ME_ICON = R.drawable.write_me_icon;
}
