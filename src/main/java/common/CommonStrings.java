package common;

import sk.beltaro.noteswidgetreminder.R;

/**
 * Strings shared by the dialogs.
 */
public abstract class CommonStrings {

    public static int permissionTitle = R.string.permissionTitle;
}
