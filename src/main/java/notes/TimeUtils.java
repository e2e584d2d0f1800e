/*
 * Wraps System.currentTimeMillis and android.text.format.DateUtils for the app's time texts. The
 * format overloads choose DateUtils flag sets and pass them to formatDateTime, which formats in
 * the device locale. formatWithPattern and formatAlertTime instead apply a SimpleDateFormat
 * pattern in the default locale.
 */
package notes;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Current time and the date/time texts shown on the widget, the screens and the notifications.
 */
public final class TimeUtils {

    public static final int FULL_FORMAT = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
            | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME;
    public static final String DATE_PATTERN = "d MMM yyyy";

    private TimeUtils() {
    }

    /**
     * Wall-clock time, which moves if the user or the network changes the clock.
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    public static boolean isToday(long millis) {
        return DateUtils.isToday(millis);
    }

    public static String format(Context context, long millis) {
        return format(context, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    public static String format(Context context, long millis, int flags) {
        return DateUtils.formatDateTime(context, millis, flags);
    }

    public static String formatDate(Context context, long millis) {
        return format(context, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    public static String formatDateTime(Context context, long millis) {
        return format(context, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    public static String formatWithPattern(Context context, long millis, String pattern) {
        return formatAlertTime(millis, pattern);
    }

    public static String formatAlertTime(long millis, String pattern) {
        // A new SimpleDateFormat is made on each call, so no formatter instance is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** "in 5 minutes", "2 hours ago": the time relative to now. */
    public static String formatRelative(Context context, long millis) {
        // now() is read once, so the span is measured from the moment of this call.
        return formatTimeLeft(context, millis, now());
    }

    public static String formatTimeLeft(Context context, long millis, long now) {
        // MINUTE_IN_MILLIS is the smallest unit reported. A time before now reads as past, and one
        // after now reads as future.
        return DateUtils.getRelativeTimeSpanString(millis, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
