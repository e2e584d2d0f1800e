package sk.beltaro.utils.preferences.androidx;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.MultiSelectListPreference;

import java.util.ArrayList;
import java.util.Set;

/**
 * Custom MultiSelectListPreference with dynamic summary.
 *
 */
public class MultiSelectListPreferenceSummary extends MultiSelectListPreference {

    private boolean skipSummaryUpdates = false;

    public MultiSelectListPreferenceSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pairs entryValues and entries by index, so entries must be at least as long as entryValues.
     * Labels keep entryValues' order: with entryValues = {a, b, c}, entries = {A, B, C} and
     * selection {a, c}, the result is "A, C".
     */
    public String getSelectedSummary() {
        CharSequence[] entries = getEntries();
        CharSequence[] entryValues = getEntryValues();

        Set<String> selections = getValues();
        ArrayList<String> selected = new ArrayList<String>();
        for (int i = 0; i < entryValues.length; i++) {
            if (selections.contains(entryValues[i])) {
                selected.add(entries[i].toString());
            }
        }
        // ArrayList.toString gives "[A, C]" and stripping the brackets leaves "A, C". A label that
        // itself contains "[" or "]" loses those characters too.
        String info = selected.toString().replace("[", "").replace("]", "");

        // Shows "-" rather than a blank summary when nothing in entryValues is selected or
        // entryValues is empty.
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
        // Rebuilt on every call, so the text follows the current selection without being stored.
        return getSelectedSummary();
    }

    @Override
    protected void notifyChanged() {
        if(!skipSummaryUpdates) {
            super.notifyChanged();
        }
    }

}
