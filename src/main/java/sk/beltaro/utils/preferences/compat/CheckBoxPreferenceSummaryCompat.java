package sk.beltaro.utils.preferences.compat;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

/**
 * Custom CheckBoxPreference with dynamic summary.
 *
 */
public class CheckBoxPreferenceSummaryCompat extends CheckBoxPreference {

    private boolean skipSummaryUpdates = false;
    private String checkedSummary = "";
    private String uncheckedSummary = "";

    public CheckBoxPreferenceSummaryCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Text from getSummaryOn() or getSummaryOff() wins whenever it is non-null; the fields (both
     * "") are only fallbacks. When isChecked() is true the getSummaryOn() side is returned,
     * otherwise the getSummaryOff() side.
     */
    public String getSummaryForState() {

        String checked = getSummaryOn() != null ? getSummaryOn().toString() : checkedSummary;
        String unchecked = getSummaryOff() != null ? getSummaryOff().toString() : uncheckedSummary;

        return (isChecked() ? checked : unchecked);
    }

    /*
        Internal methods override
        Skip the base update while skipSummaryUpdates is set.
    */

    @Override
    public CharSequence getSummary() {
        // Computed on each call, so it follows the current isChecked() state.
        return getSummaryForState();
    }

    @Override
    protected void notifyChanged() {
        if(!skipSummaryUpdates) {
            super.notifyChanged();
        }
    }

}
