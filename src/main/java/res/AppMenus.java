package res;

import sk.beltaro.noteswidgetreminder.R;

/**
 * Menus passed to MenuInflater.inflate.
 */
public abstract class AppMenus {

    public static int SETTINGS = R.menu.settings;
}
