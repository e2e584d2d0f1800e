/*
 * Builds the summary of a multi-select list preference from the labels of its chosen entries,
 * joined with commas, or "-" when none is chosen. The text is recomputed on each getSummary call
 * and pushed again after the dialog closes with OK, while a disabled flag fades the row and blocks
 * the dialog.
 */
package sk.beltaro.utils.preferences;

import android.content.Context;
import android.preference.MultiSelectListPreference;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MultiSelectListPreferenceSummary extends MultiSelectListPreference {



    private boolean disabled = false;

    public MultiSelectListPreferenceSummary(Context context) {
        super(context);
    }

    /**
     * Entries and entry values are walked by the same index, so the two arrays must line up;
     * labels come out in entry order, not selection order.
     */
    public String getSelectedText(){
        CharSequence[] entries = getEntries();
        CharSequence[] entryValues = getEntryValues();
        Set<String> values = getValues();

        List<String> selected = new ArrayList();
        for(int i=0; i<entryValues.length; i++) {
            if(values.contains(entryValues[i])) {
                selected.add(entries[i].toString());
            }
        }

        // List.toString gives "[Mon, Tue]"; stripping the brackets leaves "Mon, Tue", and an empty
        // list leaves "", which the next check turns into "-".
        String selectedText = selected.toString().replace("[", "").replace("]", "");

        if(selectedText.isEmpty()){
            selectedText = "-";
        }
        return selectedText;
    }

    @Override
    public CharSequence getSummary() {
        return getSelectedText();
    }


    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (disabled) {
            view.setAlpha(0.3f);
        }else{
            view.setAlpha(1f);
        }
    }

    @Override
    protected void onClick() {
        if (!disabled) {
            super.onClick();
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if(positiveResult){
            setSummary(getSelectedText());
        }
    }

    public MultiSelectListPreferenceSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


}
