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
    private String uncheckedSummary = "";
    private String checkedSummary = "";

    public CheckBoxPreferenceSummaryCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Text from H() or G() wins whenever it is non-null; the fields (both "") are only fallbacks.
     * When I() is true the H() side is returned, otherwise the G() side.
     */
    public String getSummaryForState() {

        String unchecked = H() != null ? H().toString() : uncheckedSummary;
        String checked = G() != null ? G().toString() : checkedSummary;

        return (I() ? unchecked : checked);
    }

    /*
        Internal methods override
        Skip the base update while skipSummaryUpdates is set.
    */

    @Override
    public CharSequence m() {
        // Computed on each call, so it follows the current I() state.
        return getSummaryForState();
    }

    @Override
    protected void u() {
        if(!skipSummaryUpdates) {
            super.u();
        }
    }

}
