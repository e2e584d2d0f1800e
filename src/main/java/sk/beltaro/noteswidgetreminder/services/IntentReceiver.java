/*
 * Routes broadcasts from widget clicks, alarms and system events to the right place. Edit,
 * set-alarm and unlock actions start an activity directly, while new-note and delete requests are
 * queued to UpdateService. An alarm broadcast posts a notification only while its note exists and
 * is not archived. A first-time install of the package named in the PACKAGE_ADDED check opens the
 * unlock screen. Notes are identified by a long extra holding the note's creation timestamp, which
 * PreferencesHandler.findNoteByCreationTs resolves.
 */
package sk.beltaro.noteswidgetreminder.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import sk.beltaro.noteswidgetreminder.activities.AddQuickNoteActivity;
import sk.beltaro.noteswidgetreminder.activities.AlarmSetupActivity;
import sk.beltaro.noteswidgetreminder.activities.EditNoteActivity;
import sk.beltaro.noteswidgetreminder.activities.UnlockActivity;
import sk.beltaro.noteswidgetreminder.datahandlers.NotificationHelper;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.model.NotesItem;
import sk.beltaro.noteswidgetreminder.syncing.SyncStarter;

import notes.AppUtils;

public class IntentReceiver extends BroadcastReceiver {
    protected static final String TAG = "BELTARO_NOTES_WIDGET" + IntentReceiver.class.getSimpleName();

    /**
     * A receiver context is not an activity, so the activity must be started with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private void showUnlockScreen(Context context){
        Intent intent = new Intent(context, UnlockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        PreferencesHandler preferences = null;
        if (action != null){
            // The new-note request is retargeted and queued to UpdateService. The service pushes a
            // widget update first and then starts AddQuickNoteActivity itself.
            if ("BELTARO_NOTES_WIDGETACTION_NEW_MEMO".equals(action)) {
                intent.setClass(context, AddQuickNoteActivity.class);
                intent.setAction("BELTARO_NOTES_WIDGETACTION_NEW_MEMO");
                UpdateService.enqueueWork(context, intent);
            } else if ("BELTARO_NOTES_WIDGETACTION_EDIT_NOTE".equals(action)){
                Intent editActivityIntent = new Intent(context, EditNoteActivity.class);
                editActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If the extra is missing, the id defaults to 0, and the edit screen receives that
                // value unchanged.
                editActivityIntent.putExtra("BELTARO_NOTES_WIDGETNOTE_ID", intent.getLongExtra("BELTARO_NOTES_WIDGETNOTE_ID", 0));
                context.startActivity(editActivityIntent);
            } else if ("BELTARO_NOTES_WIDGETACTION_SET_ALARM".equals(action)){
                Intent alarmIntent = new Intent(context, AlarmSetupActivity.class);
                alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                alarmIntent.putExtra("BELTARO_NOTES_WIDGETNOTE_ID", intent.getLongExtra("BELTARO_NOTES_WIDGETNOTE_ID", 0));
                context.startActivity(alarmIntent);
            } else if ("BELTARO_NOTES_WIDGETACTION_DELETE_MEMO".equals(action)){
                // A fresh intent carries only the action and the note id. UpdateService archives
                // the matching note and reloads the widget list.
                UpdateService.enqueueWork(context,
                        new Intent(context, UpdateService.class)
                                .setAction("BELTARO_NOTES_WIDGETACTION_DELETE_MEMO")
                                .putExtra("BELTARO_NOTES_WIDGETNOTE_ID", intent.getLongExtra("BELTARO_NOTES_WIDGETNOTE_ID", 0)));
            } else if ("BELTARO_NOTES_WIDGETACTION_BUY_PRO".equals(action)) {
                AppUtils.openUnlockKeyPage(context);
            } else if (action.startsWith("BELTARO_NOTES_WIDGETACTION_ALARM_FIRED")) {
                long id = intent.getLongExtra("BELTARO_NOTES_WIDGETNOTE_ID", 0);
                preferences = PreferencesHandler.getInstance();
                NotesItem note = preferences.findNoteByCreationTs(intent.getLongExtra("BELTARO_NOTES_WIDGETNOTE_ID", -1));
                // A missing or archived note gets no notification. The early return also skips the
                // package and sync checks below.
                if (note == null ||note.isArchived()) return;
                NotificationHelper.showAlarmNotification(context, id);
                return;
            } else if (AppUtils.actionUnlockFromIap.equals(action)){
                showUnlockScreen(context);
            }
        }

        // This check is separate from the chain above. Every branch except the alarm branch falls
        // through to it.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            try {
                // For PACKAGE_ADDED the data Uri is package:<name>, so the scheme-specific part is
                // the package name. A null data Uri throws here and is handled by the outer catch,
                // which only logs.
                if ("sk.beltaro.noteswidget.unlockkey".equalsIgnoreCase(intent.getData().getEncodedSchemeSpecificPart())) {
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo("sk.beltaro.noteswidget.unlockkey", 0);
                        if (packageInfo ==null){
                            Log.e(TAG, "NWR_KEY: PackageInfo == null!");
                        } else {
                            long firstInstaller	= packageInfo.firstInstallTime;
                            long lastUpdate = packageInfo.lastUpdateTime;
                            // A replaced package also broadcasts PACKAGE_ADDED. Matching install
                            // and update times separate a first install from an update, so the
                            // unlock screen opens only once.
                            if (firstInstaller == lastUpdate){
                                Log.v(TAG, "NWR_KEY: First time install!");
                                showUnlockScreen(context);
                            } else {
                                Log.v(TAG, "NWR_KEY: Only update, doing nothing");
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e(TAG, "NWR_KEY: PackageManager.NameNotFoundException!");
                    }
                }
            } catch (Exception e){
                Log.e("BELTARO_NOTES_WIDGET", "ERR (catched): Package added exception: " + e.getMessage());
            }
        } else if ("ACTION_SYCNHRONIZATION".equals(action)){
            SyncStarter.startSync(null, true);
        }
    }
}
