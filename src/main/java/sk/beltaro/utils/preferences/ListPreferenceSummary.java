/*
 * A list preference whose summary is always the label of the stored entry, or "-" when the stored
 * value matches no entry. The text is recomputed on every getSummary call and set again after the
 * dialog closes with OK. A disabled flag fades the row and blocks the dialog, as in the package's
 * other preferences.
 */
package sk.beltaro.utils.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

public class ListPreferenceSummary extends ListPreference {


    private boolean disabled = false;

    public ListPreferenceSummary(Context context) {
        super(context);
    }

    /**
     * getEntry is called twice here, so the snooze fallback below can run during the null check.
     */
    public String getEntryText(){
        if(getEntry() != null){
            return getEntry().toString();
        }else{
            return "-";
        }
    }

    public void setDisabled(boolean disabled, OnPreferenceClickListener clickListener){
        this.disabled = disabled;
        if(disabled){
            setOnPreferenceClickListener(clickListener);
        }
    }

    @Override
    public CharSequence getEntry() {
        // Snooze preference falls back to 10 when its stored value has no matching entry
        if(super.getEntry() == null){
            if("keyAlarmSnooze".equalsIgnoreCase(getKey())){
                // setValue also persists the string, so the fallback is written once and later
                // reads find a matching entry.
                setValue("10");
            }
        }


        return super.getEntry();
    }

    @Override
    public CharSequence getSummary() {
        return getEntryText();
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
        // getSummary is overridden to derive the label itself, so the row shows the entry text
        // regardless of the summary stored here.
        if(positiveResult){
            setSummary(getEntryText());
        }
    }

    public ListPreferenceSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }




}
