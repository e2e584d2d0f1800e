/*
 * A list preference for picking a theme that shows the selected entry's label, or "-", as its
 * summary and supports the same disabled state as the package's other preferences. The dialog
 * builder receives the adapter field before the standard list setup runs. After the dialog is
 * shown, its window background is replaced with the built-in wallpaper whenever reading the
 * current wallpaper throws.
 */
package sk.beltaro.utils.preferences;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;

public class ThemePreference extends ListPreference {


    private boolean disabled = false;

    public ThemePreference(Context context) {
        super(context);


    }

    /**
     * getEntry is read twice; "-" covers a stored value that matches no entry.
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
        if(positiveResult){
            setSummary(getEntryText());
        }
    }

    public ThemePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    ListAdapter adapter;
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        // Set the list of items to show in the dialog
        builder.setAdapter(adapter, this);
        super.onPrepareDialogBuilder(builder);
    }



    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);

        // The superclass call must come first: getDialog only returns a dialog once showDialog has
        // created it.
        Window window = getDialog().getWindow();
        WallpaperManager manager = WallpaperManager.getInstance(getContext());
        try {
            // The drawable is fetched only to test whether the wallpaper can be read; its result
            // is discarded.
            manager.getDrawable();
        } catch (Exception e) {
            // Wallpaper not readable: fall back to the built-in wallpaper as dialog background
            try {
                // If the built-in wallpaper also fails, the dialog keeps its default background.
                window.setBackgroundDrawable(manager.getBuiltInDrawable());
            } catch (Exception e1) {
            }

        }
    }



}
