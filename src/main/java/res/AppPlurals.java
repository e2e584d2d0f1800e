package res;

import sk.beltaro.noteswidgetreminder.R;

/**
 * Plurals passed to Resources.getQuantityString.
 */
public abstract class AppPlurals {

    public static int noteCount = R.plurals.noteCount;
}
