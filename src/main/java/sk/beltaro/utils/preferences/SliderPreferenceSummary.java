/*
 * A dialog preference that edits an integer with a seek bar. Its default, max and unit come from
 * raw XML attributes in the constructor, the working value lives in the value field, and
 * onCreateDialogView builds the slider from it; dragging updates value and the dialog label live.
 * On OK, value is persisted and the summary refreshed; on cancel, value is reloaded from storage.
 * onSetInitialValue seeds value from storage or from the XML default.
 */
package sk.beltaro.utils.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import resources.LayoutIds;
import resources.ViewIds;

public class SliderPreferenceSummary extends DialogPreference {

    /**
     * Working value shown in the dialog; it matches storage only after OK, cancel or an initial
     * restore.
     */
    private int value = 0;


    /**
     * Upper bound of the seek bar; the lower bound is the SeekBar's own 0.
     */
    public Integer max = 100;
    private int defaultValue = 50;

    private SeekBar seekBar;

    /**
     * A null or empty unit makes the summary show "value / max" instead.
     */
    public String unit = "";




    public SliderPreferenceSummary(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDialogLayoutResource(LayoutIds.sliderDialog);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);
        readAttributes(attrs);

    }


    public SliderPreferenceSummary(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);

    }

    static void setCurrentValue(SliderPreferenceSummary sliderPreference, int newValue) {
        sliderPreference.value = newValue;
    }

    static void updateValueText(SliderPreferenceSummary sliderPreference, View dialogView) {
        sliderPreference.updateLabel(dialogView);
    }

    /**
     * Attributes are matched by name alone, case-insensitively; a value that does not parse keeps
     * the current number, so max="abc" leaves max at 100.
     */
    private void readAttributes(AttributeSet attrs) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attr = attrs.getAttributeName(i);
            String value = attrs.getAttributeValue(i);

            if (attr.equalsIgnoreCase("defaultValue")) {
                defaultValue = parseIntOr(value, defaultValue);
            } else if (attr.equalsIgnoreCase("max")) {
                max = parseIntOr(value, max);
            }else if (attr.equalsIgnoreCase("unit")) {
                unit = value;
            }
        }
    }

    private int parseIntOr(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private void updateLabel(View dialogView) {
        TextView valueText = (TextView) dialogView.findViewById(ViewIds.summaryText);

        valueText.setText(getSummaryText());
    }

    /**
     * With value 40 and max 100 this gives "40 / 100"; with unit "min" it gives "40 min".
     */
    public String getSummaryText(){
        if(unit == null || unit.isEmpty()){
            return value + " / " + max;
        }else{
            return value + " " + unit;
        }
    }

    private boolean disabled = false;

    public void setDisabled(boolean disabled, OnPreferenceClickListener clickListener){
        this.disabled = disabled;
        if(disabled){
            setOnPreferenceClickListener(clickListener);
        }

    }



    @Override
    public CharSequence getSummary() {
        return getSummaryText();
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
    protected View onCreateDialogView() {
        setDialogLayoutResource(LayoutIds.sliderDialog);
        final View dialogView = super.onCreateDialogView();

        seekBar = (SeekBar) dialogView.findViewById(ViewIds.seekBar);
        // Max is set before progress, so a value above the SeekBar's default range is not clipped
        // when progress is applied.
        seekBar.setMax(max);
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change value, so the programmatic setProgress above does not
                // feed back into it.
                if (fromUser) {
                    setCurrentValue(SliderPreferenceSummary.this, progress);
                    updateValueText(SliderPreferenceSummary.this, dialogView);
                }
            }
        });

        // Fills the label once so it shows the starting value before any drag.
        updateLabel(dialogView);

        return dialogView;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {



        // Cancelling persists nothing and goes back to the stored value.
        if (positiveResult) {

            persistInt(value);
            setSummary(getSummaryText());

        } else {
            value = getPersistedInt(defaultValue);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as an integer, falling back to the attribute-derived
        // defaultValue.
        return a.getInteger(index, defaultValue);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Without a restore, the default from onGetDefaultValue is persisted immediately, so the
        // field and storage agree from the start.
        if (restoreValue) {
            value = getPersistedInt(this.defaultValue);
        } else {
            value = (Integer) defaultValue;
            persistInt(value);
        }
    }

}
