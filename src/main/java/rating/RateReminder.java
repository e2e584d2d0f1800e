/*
 * Decides whether to show the rate dialog from two values kept in PreferencesHandler. When the
 * prompt is due, it records the time and shows an AlertDialog whose confirm button calls the
 * RateListener.
 */
package rating;

import android.app.Activity;
import android.app.AlertDialog;

import notes.TimeUtils;
import res.AppStrings;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;

/**
 * Asks the user to rate the app, at most maxTimes times and no sooner than interval ms after the
 * previous prompt.
 */
public class RateReminder {

    private final long interval;
    private final int maxTimes;

    public RateReminder(Activity activity, long interval, int maxTimes) {
        this.interval = interval;
        this.maxTimes = maxTimes;
    }

    public void showIfDue(Activity activity, final RateListener listener) {
        PreferencesHandler preferences = PreferencesHandler.getInstance();
        long now = TimeUtils.now();
        // Either limit alone blocks the prompt. For example, with interval 3600000 and the last
        // prompt stored 600000 ms ago, now minus last is below the interval and nothing is shown.
        if (preferences.getTimesShowedDialog() >= maxTimes
                || now - preferences.getLastSnackbarTime() < interval) {
            return;
        }
        // Stored before show(), so a cancelled dialog also starts a new interval.
        preferences.setLastSnackbarTime(now);
        new AlertDialog.Builder(activity)
                .setTitle(AppStrings.RATE_TITLE)
                .setMessage(AppStrings.rateMessage)
                .setPositiveButton(AppStrings.RATE_TITLE, (dialog, which) -> listener.doActionRate())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
