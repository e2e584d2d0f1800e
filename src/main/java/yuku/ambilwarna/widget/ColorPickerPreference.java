package yuku.ambilwarna.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The colour preference of the settings screen: ambilwarna's picker that can be shown dimmed, its
 * clicks then going to a listener instead of the picker.
 */
public class ColorPickerPreference extends AmbilWarnaPreference {

    private boolean disabled = false;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisabled(boolean disabled, OnPreferenceClickListener clickListener) {
        this.disabled = disabled;
        if (disabled) {
            setOnPreferenceClickListener(clickListener);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        view.setAlpha(disabled ? 0.3f : 1f);
    }

    @Override
    protected void onClick() {
        if (!disabled) {
            super.onClick();
        }
    }
}
