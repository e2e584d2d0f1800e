package billing;

import sk.beltaro.noteswidgetreminder.R;

/**
 * Texts of the unlock dialog.
 */
public abstract class Labels {

    public static int buyPrefix = R.string.buyPrefix;
    public static int unlockKeyLinkText = R.string.unlockKeyLinkText;
}
