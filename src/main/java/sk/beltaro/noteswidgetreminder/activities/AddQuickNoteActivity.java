/*
 * Shows a quick-add overlay over the view that launched it, when the intent carries source bounds.
 * onResume positions a priority spinner and a text field from those bounds, fades the field in and
 * raises the keyboard. Pressing Done or Enter saves the text with the spinner position as priority
 * and finishes. Any pause, including that finish, clears the field, asks UpdateService for a data
 * refresh and closes the activity, so unsaved text is dropped.
 */
package sk.beltaro.noteswidgetreminder.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import res.AppIds;
import res.AppLayouts;
import res.AppStrings;
import res.ArrayIds;

import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.model.NotesItem;
import sk.beltaro.noteswidgetreminder.services.UpdateService;

import ui.MessageDisplayer;

public class AddQuickNoteActivity extends Activity {
    private EditText noteInput;
    private PreferencesHandler preferences;
    /**
     * Static and assigned in onResume; getStatusBarHeight reads it only in its fallback branch.
     */
    private static Resources resources;

    private RelativeLayout.LayoutParams spinnerLayoutParams(Intent intent) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (intent != null) {
            // Source bounds are the screen rectangle of the launching view, or null when none was
            // supplied, in which case plain wrap_content params are returned.
            Rect bounds = intent.getSourceBounds();
            if (null != bounds) {
                // The spinner sits just right of the launching view, 2 px lower, and two thirds as
                // wide minus 8. For example, with bounds 100..400 by 300..360 and a 63 px status
                // bar it gets left 405, top 239, width (int)(300 * 0.6666667) - 8 = 192 and height
                // 60.
                layoutParams.leftMargin = bounds.right + 5;
                layoutParams.topMargin = bounds.top - getStatusBarHeight(noteInput) + 2;
                layoutParams.width = (int) (bounds.width() * 0.6666667F) - 8;
                layoutParams.height = bounds.height();
            }
        }
        return layoutParams;
    }

    private RelativeLayout.LayoutParams noteLayoutParams(Intent intent) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (intent != null) {
            Rect bounds = intent.getSourceBounds();
            if (null != bounds) {
                // The note field covers the launching view exactly; with the same bounds it gets
                // left 100, top 237, width 300 and height 60.
                layoutParams.leftMargin = bounds.left;
                layoutParams.topMargin = bounds.top - getStatusBarHeight(noteInput);
                layoutParams.width = bounds.width();
                layoutParams.height = bounds.height();
            }
        }
        return layoutParams;
    }

    private void showKeyboard() {
        try {
            Log.e("aaa", "idiot google START");
            final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(noteInput, InputMethodManager.SHOW_IMPLICIT);
            Log.e("aaa", "idiot google END");
        } catch (Exception e) {
            Log.e("aaa", "idiot google debug doesnt work");
            Log.e("aaa", "exception: " + e.getMessage());
        }
    }


    public int getStatusBarHeight(View v) {
        int result = 0;
        // Looks up the platform status bar dimension; 0 means the resource was not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId != 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        } else {
            // fallback: 25dp converted to pixels
            final float scale = resources.getDisplayMetrics().density;
            // For example, a density of 2.75 gives ceil(68.75) = 69 px.
            result = (int) Math.ceil(25 * scale);
        }
        return result;
    }


    public void sendUpdateAction(String updateAction) {
        Intent update = new Intent(this, UpdateService.class);
        update.setAction(updateAction);
        UpdateService.enqueueWork(this, update);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero animations make the overlay appear without a window transition; onPause does the
        // same on exit.
        overridePendingTransition(0, 0);
        setContentView(AppLayouts.add_quick_note);
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Hiding and clearing here discards any unsaved text; notes are saved only by the editor
        // action set up in onResume.
        noteInput.setVisibility(View.INVISIBLE);
        noteInput.setText("");

        sendUpdateAction("BELTARO_NOTES_WIDGETACTION_DATAPROVIDER_CHANGE");
        overridePendingTransition(0, 0);
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();

        resources = getResources();
        preferences = PreferencesHandler.getInstance();

        final Spinner spinner = findViewById(AppIds.note_add_priority_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, ArrayIds.priority_values,
                AppLayouts.spinner_item);
        adapter.setDropDownViewResource(AppLayouts.spinner_list_item);
        spinner.setAdapter(adapter);
        spinner.setLayoutParams(spinnerLayoutParams(getIntent()));
        // Index 1 preselects the second entry of the priority array, and the selected position
        // later becomes the note's priority.
        spinner.setSelection(1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                showKeyboard();

                // Child 0 is the view the closed spinner shows, which is recolored to the second
                // text color; the null check covers a spinner with no child view yet.
                final View item = adapterView.getChildAt(0);
                if (item != null) {
                    final TextView txt = (TextView) item;
                    txt.setTextColor(preferences.getTextColor2());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        if (preferences.isFirstTimeNote()) {
            final MessageDisplayer messageDisplayer = new MessageDisplayer(this);
            messageDisplayer.showNotice(getString(AppStrings.note_mandatory_message));
            preferences.markFirstTimeNoteDone(false);
        }

        noteInput = findViewById(AppIds.note_add_content);
        noteInput.setVisibility(View.VISIBLE);
        noteInput.setLayoutParams(noteLayoutParams(getIntent()));
        noteInput.setTextColor(preferences.getTextColor2());
        noteInput.setText("");
        noteInput.requestFocus();
        // Starting fully transparent lets the delayed runnable fade the field in over 500 ms, 200
        // ms after focus was requested, and raise the keyboard at that point.
        noteInput.setAlpha(0.0f);
        noteInput.postDelayed(new Runnable() {
            public void run() {
                noteInput.animate().alpha(1.0f).setDuration(500);
                showKeyboard();
            }
        }, 200);

        noteInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Accepts the Done IME action or any Enter key event; event is null for IME
                // actions, hence the null check.
                if (
                        (actionId == EditorInfo.IME_ACTION_DONE)
                                ||
                                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                ) {
                    PreferencesHandler preferences = PreferencesHandler.getInstance();
                    // The text is saved as typed, even when empty. The spinner position is stored
                    // as the priority, which AlarmExecuteActivity uses as an index into the
                    // priority color array.
                    preferences.createNotes(new NotesItem(
                            noteInput.getText().toString(),
                            spinner.getSelectedItemPosition()
                    ));
                    // Returning true consumes the action; finish then leads to onPause, which
                    // clears the field and requests a data refresh.
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

}
