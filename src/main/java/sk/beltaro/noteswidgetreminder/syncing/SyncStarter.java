/*
 * Launches a Drive sync; an interactive call with no sync account shows an error and starts
 * nothing, and the interactive flag becomes the task's notify flag, so only interactive runs
 * report the result.
 */
package sk.beltaro.noteswidgetreminder.syncing;

import android.app.Activity;
import android.content.Context;

import res.AppStrings;

import notes.AppUtils;

import sk.beltaro.noteswidgetreminder.MyApplication;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;

import ui.MessageDisplayer;

public abstract class SyncStarter {

	/** Synchronize notes list with sync account */
	public static void startSync(Activity activity, boolean interactive) {
		Context context = MyApplication.getAppContext();
		PreferencesHandler preferences = PreferencesHandler.getInstance();
        
        if(interactive){
        	if (preferences.getSyncAccount() == null) {
    			new MessageDisplayer(context).showError(context.getString(AppStrings.no_sync_account_specified));
    			return;
    		}
        }
        // Unless this check passes, no task starts and nothing is shown, even for interactive
        // calls.
        if(AppUtils.isPro2(context)){
        	new DriveSynchronizationOldApiAsyncTask(activity, interactive).execute();
        }
	}
}
