package resources;

import sk.beltaro.noteswidgetreminder.R;

/**
 * Ids passed to findViewById on the inflated views. An id missing from the layout returns null, and the caller then fails.
 */
public abstract class ViewIds {

    public static int seekBar = R.id.seekBar;
    public static int summaryText = R.id.summaryText;
}
