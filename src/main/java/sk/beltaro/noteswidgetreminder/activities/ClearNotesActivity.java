/*
 * Shows a confirmation screen that wipes all stored notes only after the user types a key. Cancel
 * just closes the screen. OK checks the typed text, clears the notes through the
 * PreferencesHandler singleton, enqueues a data-provider-change action for UpdateService, and then
 * closes. A wrong key leaves the notes untouched and keeps the screen open with a toast.
 */
package sk.beltaro.noteswidgetreminder.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import sk.beltaro.noteswidgetreminder.R;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.services.UpdateService;

public class ClearNotesActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clear_notes);

		Resources res = getResources();
		setTitle(res.getString(R.string.clearTitle));

		// Touches outside the window do not finish the activity, so it ends only through one of
		// the two buttons.
		setFinishOnTouchOutside(false);

		final EditText txtCaptcha = (EditText) findViewById(R.id.txtCaptcha);

		TextView textMessage = (TextView) findViewById(R.id.txtMessage);
		textMessage.setText(res.getString(R.string.clearText));

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener
		(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					ClearNotesActivity.this.finish();
				}
			}
		);

		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener
		(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// The user must type the confirmation key before the notes are cleared
					String input = txtCaptcha.getText().toString();
					// The check is a substring match, so any text containing the key, such as
					// "x1234y", is accepted.
					if (input.contains("1234"))
					{
						PreferencesHandler preferences = PreferencesHandler.getInstance();
						preferences.clearNotes();

						// This is sent only after the notes are cleared, so the service works with
						// the emptied data.
						sendServiceAction("BELTARO_NOTES_WIDGETACTION_DATAPROVIDER_CHANGE");

						ClearNotesActivity.this.finish();
					}
					else
					{
						Toast.makeText(ClearNotesActivity.this, "Bad key", Toast.LENGTH_SHORT).show();
					}
				}
			}
		);
	}

	/**
	 * Queues work for UpdateService with the given string as the intent action.
	 */
	public void sendServiceAction(String intentAction)
	{
		// The intent is handed to UpdateService's work queue through enqueueWork instead of
		// starting the service directly.
		Intent intent = new Intent(this, UpdateService.class);
		intent.setAction(intentAction);
		UpdateService.enqueueWork(this, intent);
	}
}
