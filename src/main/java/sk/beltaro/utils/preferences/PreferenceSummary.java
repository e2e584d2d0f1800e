/*
 * A plain preference row that can be shown as disabled: setDisabled records the flag and, on
 * disabling, sets a click listener, after which onBindView draws the row at 30% opacity and
 * onClick no longer runs the default click behaviour.
 */
package sk.beltaro.utils.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

public class PreferenceSummary extends Preference {


    private boolean disabled = false;


    public PreferenceSummary(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Re-enabling only clears the flag; the listener stays attached.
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

    public PreferenceSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceSummary(Context context) {
        super(context);
    }



}
