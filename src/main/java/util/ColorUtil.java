package util;

import android.graphics.Color;

public final class ColorUtil {

    private ColorUtil() {
    }

    /**
     * The colour with its alpha set from a percentage: 100 is opaque, 0 fully transparent.
     */
    public static int blend(int color, int percent) {
        return Color.argb(percent * 255 / 100, Color.red(color), Color.green(color), Color.blue(color));
    }
}
