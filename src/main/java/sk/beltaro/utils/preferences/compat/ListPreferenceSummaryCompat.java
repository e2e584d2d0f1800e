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
     * Only the "keyAlarmSnooze" key (case-insensitive) gets setValue("10") when the entry is null.
     * Any other key still returns null.
     */
    @Override
    public CharSequence getEntry() {
        CharSequence value = super.getEntry();
        if(value == null) {

            // Fall back to the default snooze value when none is stored
            if("keyAlarmSnooze".equalsIgnoreCase(getKey())) {
                setValue("10");
            }
        }
        // Reads super.getEntry() again instead of returning value, so a value stored by
        // setValue("10") is picked up.
        return super.getEntry();
    }

    /**
     * Shows "-" while getEntry() is null. getEntry() is called twice here, and each call may run
     * the snooze fallback.
     */
    public String getValueSummary() {
        String summary = "-";
        if(getEntry() != null) {
            summary = getEntry().toString();
        }
        return summary;
    }

    /*
        Internal methods override
        Skip the base update while skipSummaryUpdates is set.
    */

    @Override
    public CharSequence getSummary() {
        return getValueSummary();
    }

    @Override
    protected void notifyChanged() {
        if(!skipSummaryUpdates) {
            super.notifyChanged();
        }
    }

}
