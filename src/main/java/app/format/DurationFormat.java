package app.format;

import java.util.Locale;

/**
 * Formats a duration in milliseconds as h:mm:ss.
 */
public final class DurationFormat {

    private DurationFormat() {
    }

    public static String format(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
