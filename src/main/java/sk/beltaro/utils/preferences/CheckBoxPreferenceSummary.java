/*
 * A checkbox preference with its own disabled state: setDisabled records a flag and, when
 * disabling, installs a click listener; while the flag is set, onBindView fades the row to 30%
 * opacity and onClick skips the normal toggle, so the supplied listener can react to taps without
 * the value changing.
 */
package sk.beltaro.utils.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

public class CheckBoxPreferenceSummary extends CheckBoxPreference {


    private boolean disabled = false;

    private String summaryText = "";
    private String titleText = "";

    public CheckBoxPreferenceSummary(Context context) {
        super(context);
    }

    /**
     * The listener is installed only when disabling; passing false clears the flag but leaves any
     * earlier listener attached.
     */
    public void setDisabled(boolean disabled, OnPreferenceClickListener clickListener){
        this.disabled = disabled;
        if(disabled){
            setOnPreferenceClickListener(clickListener);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if(disabled){
            view.setAlpha(0.3f);
        }else{
            view.setAlpha(1f);
        }
    }

    @Override
    protected void onClick() {
        if(!disabled){
            super.onClick();
        }
    }

    public CheckBoxPreferenceSummary(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CheckBoxPreferenceSummary(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }
}
