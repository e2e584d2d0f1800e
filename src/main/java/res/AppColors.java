/*
 * Colour resource ids, not colour values; ContextCompat.getColor turns one into an ARGB int for
 * the current theme and configuration.
 */
package res;

import sk.beltaro.noteswidgetreminder.R;

/**
 * Colours passed to ContextCompat.getColor.
 */
public abstract class AppColors {

    public static int buttonColorEnd = R.color.buttonColorEnd;
    public static int buttonColorMiddle = R.color.buttonColorMiddle;
    public static int buttonColorStart = R.color.buttonColorStart;
    public static int primary = R.color.primary;
    public static int secondary = R.color.secondary;
    public static int widgetBackground = R.color.widgetBackground;
}
