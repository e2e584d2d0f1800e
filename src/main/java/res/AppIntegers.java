/*
 * Integer resource ids. The numbers themselves, such as a line count, come from
 * Resources.getInteger and are not these fields.
 */
package res;

import sk.beltaro.noteswidgetreminder.R;

/**
 * Integers passed to Resources.getInteger.
 */
public abstract class AppIntegers {

    public static int alarm_max_lines = R.integer.alarm_max_lines;
    public static int note_max_lines = R.integer.note_max_lines;
    public static int textSizeOffset = R.integer.textSizeOffset;
}
