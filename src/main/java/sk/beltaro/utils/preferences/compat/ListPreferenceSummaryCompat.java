package sk.beltaro.utils.preferences.compat;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

/**
 * Custom ListPreference with dynamic summary.
 *
 */
public class ListPreferenceSummaryCompat extends ListPreference {

    private boolean skipSummaryUpdates = false;

    public ListPreferenceSummaryCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the "keyAlarmSnooze" key (case-insensitive) gets M("10") when the value is null. Any
     * other key still returns null.
     */
    @Override
    public CharSequence I() {
        CharSequence value = super.I();
        if(value == null) {

            // Fall back to the default snooze value when none is stored
            if("keyAlarmSnooze".equalsIgnoreCase(g())) {
                M("10");
            }
        }
        // Reads super.I() again instead of returning value, so a value stored by M("10") is picked
        // up.
        return super.I();
    }

    /**
     * Shows "-" while I() is null. I() is called twice here, and each call may run the snooze
     * fallback.
     */
    public String getValueSummary() {
        String summary = "-";
        if(I() != null) {
            summary = I().toString();
        }
        return summary;
    }

    /*
        Internal methods override
        Skip the base update while skipSummaryUpdates is set.
    */

    @Override
    public CharSequence m() {
        return getValueSummary();
    }

    @Override
    protected void u() {
        if(!skipSummaryUpdates) {
            super.u();
        }
    }

}
