package res;

import sk.beltaro.noteswidgetreminder.R;

/**
 * Dimensions passed to Resources.getDimensionPixelSize.
 */
public abstract class AppDimens {

    public static int baseTextSize = R.dimen.baseTextSize;
}
