/*
 * Edits one note, chosen by the creation timestamp in the launching intent, and closes at once
 * when the intent or the note is missing. onCreate fills the text field, background colour,
 * creation label and priority spinner from the note, then wires three buttons. Save writes the
 * text and priority back and passes the note to moveToTop; the delete button archives the note
 * after confirmation; the share button sends the current text through a chooser. Save and archive
 * both queue a data-change action on UpdateService before finishing.
 */
package sk.beltaro.noteswidgetreminder.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import res.AnimIds;
import res.ArrayIds;
import res.AppIds;
import res.AppLayouts;
import res.AppStrings;

import notes.AppUtils;
import notes.TimeUtils;

import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.model.NotesItem;
import sk.beltaro.noteswidgetreminder.services.UpdateService;

public class EditNoteActivity extends Activity {

    /**
     * Both fields are set in onCreate before any listener exists; the listeners read them at click
     * time.
     */
    private PreferencesHandler preferences;
    private NotesItem note;

    public void sendUpdateAction(String action) {
        Intent updateIntent = new Intent(EditNoteActivity.this, UpdateService.class);
        updateIntent.setAction(action);
        UpdateService.enqueueWork(this, updateIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.edit_note);
        overridePendingTransition(AnimIds.enter, AnimIds.exit);

        Intent intent = getIntent();
        if (intent != null) {
            preferences = PreferencesHandler.getInstance();
            // A missing extra becomes 0 before the lookup; a null result ends the activity before
            // any view is filled.
            note = preferences.findNoteByCreationTs(intent.getLongExtra("BELTARO_NOTES_WIDGETNOTE_ID", 0));
            if (note == null) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        Resources res = getResources();

        final EditText editText = ((EditText) findViewById(AppIds.list_note_text));
        editText.setText(note.getContent());
        editText.requestFocus();

        // The priority indexes priorityColors directly.
        findViewById(AppIds.list_note_layout).setBackgroundColor(ContextCompat.getColor(EditNoteActivity.this, AppUtils.priorityColors[note.getPriority()]));

        ((TextView) findViewById(AppIds.list_note_time)).setText(res.getString(AppStrings.created) + " " + TimeUtils.formatDateTime(this, note.getCreationTs()));

        // The spinner position doubles as the priority value: setSelection takes getPriority and
        // save stores getSelectedItemPosition, so the entries in ArrayIds.priorities have to be in
        // priority order.
        final Spinner prioritySpinner = (Spinner) findViewById(AppIds.prioritySelectSpinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, ArrayIds.priorities, AppLayouts.spinner_item);
        adapter.setDropDownViewResource(AppLayouts.spinner_dropdown_item);
        prioritySpinner.setAdapter(adapter);
        prioritySpinner.setSelection(note.getPriority());

        ImageButton saveButton = (ImageButton) findViewById(AppIds.okbutton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only the text and the priority change; the note then goes to moveToTop, the same
                // call ArchiveActivity uses to restore a note.
                note.setContent(editText.getText().toString());
                note.setPriority(prioritySpinner.getSelectedItemPosition());
                preferences.moveToTop(note);
                sendUpdateAction("BELTARO_NOTES_WIDGETACTION_DATAPROVIDER_CHANGE");
                finish();
            }
        });

        // The button with the cancelbutton id archives the note after confirmation; nothing is
        // removed outright here.
        ImageButton delButton = ((ImageButton) findViewById(AppIds.cancelbutton));
        delButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                AlertDialog.Builder alert = new AlertDialog.Builder(EditNoteActivity.this);
                alert.setTitle(getString(AppStrings.delete_title));
                alert.setMessage(getString(AppStrings.delete_message));

                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The dialog is dismissed before the note is archived.
                        dialog.cancel();
                        preferences.archiveNote(note);
                        sendUpdateAction("BELTARO_NOTES_WIDGETACTION_DATAPROVIDER_CHANGE");
                        finish();
                    }
                });

                // A null listener just closes the dialog.
                alert.setNegativeButton(android.R.string.cancel, null);
                alert.create().show();

            }
        });

        // Shares the text as it stands in the editor, unsaved changes included, through a system
        // chooser with an empty title.
        ImageButton editMoreButton = ((ImageButton) findViewById(AppIds.editMorebutton));
        editMoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, editText.getText().toString());
                startActivity(Intent.createChooser(sendIntent, ""));
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same transition animation when the activity leaves as on entry.
        overridePendingTransition(AnimIds.enter, AnimIds.exit);
    }

}
