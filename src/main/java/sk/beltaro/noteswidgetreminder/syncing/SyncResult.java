/*
 * The immutable outcome of one sync run: a success flag and a message, which every construction
 * also appends to the preferences log.
 */
package sk.beltaro.noteswidgetreminder.syncing;

import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;

public class SyncResult {
	
	private String message;
	private boolean success;
	
	public SyncResult(boolean success, String message) {
		this.success = success;
		this.message = message;
		storeMessage(message);
	}

	/** Records the message in the preferences log */
	private void storeMessage(String message) {
		PreferencesHandler.getInstance().log(message);
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return success;
	}
}
