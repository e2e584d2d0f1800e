package sk.beltaro.utils.preferences.compat;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.MultiSelectListPreference;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Custom MultiSelectListPreference with dynamic summary.
 *
 */
public class MultiSelectListPreferenceSummaryCompat extends MultiSelectListPreference {

    private boolean skipSummaryUpdates = false;

    public MultiSelectListPreferenceSummaryCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Same pairing as the ordered variant: entries is indexed with entryValues' positions, so it
     * must be at least as long as entryValues.
     */
    public String getSelectedSummary() {
        CharSequence[] entries = getEntries();
        CharSequence[] entryValues = getEntryValues();

        Set<String> selections = getValues();
        // A LinkedHashSet keeps the entries' order, and equal labels collapse into one: two selected
        // values both labelled "A" show as "A".
        Set<String> selected = new LinkedHashSet<String>();
        for (int i = 0; i < entryValues.length; i++) {
            if (selections.contains(entryValues[i])) {
                selected.add(entries[i].toString());
            }
        }
        String info = selected.toString().replace("[", "").replace("]", "");

        // An empty selection shows "-" instead of an empty summary.
        if(info.isEmpty())
            info = "-";

        return info;
    }

    /*
        Internal methods override
        Skip the base update while skipSummaryUpdates is set.
    */

    @Override
    public CharSequence getSummary() {
        return getSelectedSummary();
    }

    @Override
    protected void notifyChanged() {
        if(!skipSummaryUpdates) {
            super.notifyChanged();
        }
    }

}
