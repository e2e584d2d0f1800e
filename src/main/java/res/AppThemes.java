/*
 * setTheme takes effect only when it is called before the views are inflated.
 */
package res;

import sk.beltaro.noteswidgetreminder.R;

/**
 * Themes passed to setTheme.
 */
public abstract class AppThemes {

    public static int DARK = R.style.AppTheme_Dark;
    public static int LIGHT = R.style.AppTheme_Light;
}
