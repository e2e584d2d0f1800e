package sk.beltaro.utils.preferences.compat;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

/**
 * Custom Preference with dynamic summary.
 *
 */
public class PreferenceSummaryCompat extends Preference {

    /**
     * Unlike the list variants, the summary is not overridden here. Only notifyChanged() is gated
     * by this flag.
     */
    private boolean skipSummaryUpdates = false;

    public PreferenceSummaryCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*
        Internal methods override
        Skip the base update while skipSummaryUpdates is set.
    */

    @Override
    protected void notifyChanged() {
        if(!skipSummaryUpdates) {
            super.notifyChanged();
        }
    }

}
