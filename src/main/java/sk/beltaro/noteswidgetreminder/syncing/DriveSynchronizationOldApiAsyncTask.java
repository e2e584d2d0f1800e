/*
 * Syncs the locally stored notes list with one plain-text JSON file named nwr_notes.txt in the
 * sync account's Drive, in the background. onPreExecute must run first, because it fills the
 * preferences and context fields that every other method reads, and it shows the progress views
 * when an activity was given. doInBackground checks the account and the network and builds the
 * Drive client. performSync then finds the file and merges and uploads it, or creates it,
 * publishing percentages from 20 to 100. The SyncResult reaches handleResult on the UI thread,
 * which refreshes the widget, hides the progress views and may show the message.
 */
package sk.beltaro.noteswidgetreminder.syncing;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import res.AppIds;
import res.AppStrings;

import notes.AppUtils;
import notes.NoteListUtils;

import sk.beltaro.noteswidgetreminder.MyApplication;
import sk.beltaro.noteswidgetreminder.datahandlers.NotificationHelper;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.model.NotesItem;
import sk.beltaro.noteswidgetreminder.services.UpdateService;

import com.google.gson.Gson;
import ui.MessageDisplayer;

import util.PendingIntentFactory;

/**
 * A raw AsyncTask, so params, progress and result are all Object; onPostExecute and
 * onProgressUpdate cast them back to SyncResult and Integer[].
 */
public class DriveSynchronizationOldApiAsyncTask extends AsyncTask {

	/**
	 * Set in onPreExecute to the application context, not in the constructor, so it is null until
	 * the task is executed.
	 */
	private Context context;
	/**
	 * May be null; then no progress views are looked up and the UI steps that use them are
	 * skipped.
	 */
	private Activity activity;
	/**
	 * When true, handleResult shows the final message as info or error.
	 */
	private boolean notify;
	
	private PreferencesHandler preferences;

	/**
	 * These three stay null when no activity was given; updateProgressText and handleResult check
	 * for that before touching them.
	 */
	private ViewGroup viewGroup;
    private ProgressBar progressBar;
    private TextView statusText;
    
	public DriveSynchronizationOldApiAsyncTask(Activity activity, boolean notify) {
		this.activity = activity;
		this.notify = notify;
	}

	/**
	 * Writes json as UTF-8 to fileName in the app's files directory and returns that File, or null
	 * if anything throws.
	 */
	public static File writeTempFile(Context context, String json, String fileName) {
		File temp;
		try {
			temp = new File(context.getFilesDir(), fileName);
			// The boolean result is ignored; the FileOutputStream below truncates an existing file
			// of the same name, so a leftover temp.txt is overwritten.
			temp.createNewFile();
			Writer output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(temp), "UTF-8"));
			try {
				output.write(json);
			} finally {
				output.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return temp;
	}
	
	/**
	 * Returns null on any failure. getToken is called here so that a missing grant surfaces now
	 * rather than at the first Drive request. When the failure is a UserRecoverableAuthIOException, its
	 * intent is posted as a notification for the sync account. NEW_TASK is needed because that
	 * intent starts from outside an activity.
	 */
	private Drive createDriveService() {
		Drive driveService = null;
		final String EMAIL = preferences.getSyncAccount();
        try {
            // The drive.file scope exposes only files this app created or opened, so the list
            // query in findSyncFile sees only those.
            List<String> SCOPES = Arrays.asList("https://www.googleapis.com/auth/drive.file");
            GoogleAccountCredential credential;
            credential = GoogleAccountCredential.usingOAuth2(context, SCOPES);
            credential.setSelectedAccountName(EMAIL);
            credential.getToken();
            driveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(),
                    new GsonFactory(), credential).setApplicationName("nwr").build();
        } catch (Exception e) {
        	logMessage("Failed to get token");
            if (e instanceof UserRecoverableAuthIOException) {
                UserRecoverableAuthIOException authException = (UserRecoverableAuthIOException) e;
                NotificationManager mNotificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intent = authException.getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_FROM_BACKGROUND);

                PendingIntent pIntent = PendingIntentFactory.create(context, 0, intent, 0);
                NotificationHelper.showReminderNotification(context, EMAIL, pIntent);
                
            } else {
                e.printStackTrace();
            }
        }
		return driveService;
	}
	
	/**
	 * Returns the first text/plain file named nwr_notes.txt (case-insensitive), null if the query
	 * throws, or an empty File with no name when nothing matches; performSync reads that missing
	 * name as "create the file".
	 */
	private com.google.api.services.drive.model.File findSyncFile(Drive driveService) {
		try {
			List<com.google.api.services.drive.model.File> result = new ArrayList<com.google.api.services.drive.model.File>();
			Drive.Files.List query = driveService.files().list();
			query.setQ("mimeType='text/plain'");
			// mimeType is requested because performSync reuses it as the content type of the
			// upload.
			query.setFields("files(id, name, mimeType, webViewLink)");
			FileList filelist = query.execute();

			List<com.google.api.services.drive.model.File> filesInFolder = filelist.getFiles();
			if (filesInFolder != null) {
				result.addAll(filesInFolder);
			}
			publishProgress(new Integer[]{40});
			logMessage("Files: " + result.size());
			for (com.google.api.services.drive.model.File f : result) {
				// The first match wins; any further file with the same name is ignored.
				if (f != null && "nwr_notes.txt".equalsIgnoreCase(f.getName())) {
					logMessage("FOUNDED SYNC FILE id: " + f.getId() + ", title: " + f.getName() + ", webLink = " + f.getWebViewLink());
					return f;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return new com.google.api.services.drive.model.File();
	}
	
	/**
	 * True only when an active network exists and reports itself connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMgr.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
	
	/**
	 * Writes to both the preferences log and logcat; it depends on preferences, so it only works
	 * after onPreExecute has run.
	 */
	private void logMessage(String message){
		preferences.log(message);
		Log.v("aaa", message == null ? "Text was null" : message);
	}
	
	
	/**
	 * On KitKat and above, the next layout changes inside container are animated; on older
	 * versions the views just change.
	 */
	public static void animateChanges(Context c, ViewGroup container) {
		if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
			TransitionManager.beginDelayedTransition(container);
        }
	}

	/**
	 * Downloads the whole file into memory and joins its lines with no separator, so line breaks
	 * are dropped; returns null on any failure, which performSync reports as a download error.
	 */
	private String downloadFileContent(Drive driveService, com.google.api.services.drive.model.File f) {
		String result = "";
	    try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			driveService.files().get(f.getId()).executeMediaAndDownloadTo(outputStream);
			
			ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line = "";
			while ((line = reader.readLine()) != null) {
				result += line;
			}
			reader.close();
			logMessage("Download finish: " + result.length());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}
	
	@Override
	protected SyncResult doInBackground(Object... params) {
		logMessage("Start syncing");
		String email = preferences.getSyncAccount();
		if(email == null){
			return new SyncResult(false, context.getString(AppStrings.no_sync_account_specified));
		}
		if (!isNetworkAvailable()) {
			return new SyncResult(false, context.getString(AppStrings.internet_connection_unavailable));
		}
		Drive driveService = createDriveService();
		if (driveService == null) {
			return new SyncResult(false, context.getString(AppStrings.failed_to_get_drive_api_token));
		}
		
		// 20 % marks a usable Drive client; performSync publishes 40 to 90 and 100 follows its
		// return.
		publishProgress(new Integer[]{20});
		SyncResult result = performSync(driveService);
		
		publishProgress(new Integer[]{100});
		return result;
	}
	
	/**
	 * Hands the action to UpdateService as queued work, using the application context.
	 */
	public void sendWidgetAction(String action) {
		Intent serviceIntent = new Intent(context, UpdateService.class);
		serviceIntent.setAction(action);
		UpdateService.enqueueWork(context, serviceIntent);
	}
	
	/**
	 * Runs on the UI thread. After 500 ms the progress views are hidden, and after another 500 ms
	 * the message appears if notify is set, so the user sees it about one second after the sync
	 * ends.
	 */
	protected void handleResult(SyncResult result){
		super.onPostExecute(result);
		try {
			sendWidgetAction("BELTARO_NOTES_WIDGETACTION_DATAPROVIDER_CHANGE");
			logMessage(result.getMessage());
			// The try only covers this scheduling; exceptions thrown later inside the Runnables
			// are not caught here.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if(progressBar != null && statusText != null){
						animateChanges(context, viewGroup);
						progressBar.setVisibility(View.GONE);
						statusText.setVisibility(View.GONE);
					}
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (notify) {
								if (result.isSuccess()) {
									new MessageDisplayer(context).showInfo(result.getMessage());
								} else {
									new MessageDisplayer(context).showError(result.getMessage());
								}
							}
						}
					}, 500);
				}
			}, 500);
		} catch (Exception e) {
			logMessage(e.getLocalizedMessage());
		}
	}

	/**
	 * Only the first value is shown; for example 40 is displayed as "40 %".
	 */
	protected void updateProgressText(Integer... values) {
		if(statusText != null){
			statusText.setText(values[0] + " %");
		}
	}

	/**
	 * Any exception here becomes a failed SyncResult that carries its localized message in
	 * parentheses.
	 */
	public SyncResult performSync(Drive driveService) {
		try {
			logMessage("-----------------------\nperformSync() STARTS!");
			com.google.api.services.drive.model.File apiFile = findSyncFile(driveService);
			publishProgress(new Integer[]{50});
			if (apiFile == null) {
				return new SyncResult(false, context.getString(AppStrings.failed_to_find_the_file));
			}
			String title = apiFile.getName();
			// A name is present only on a file actually found on Drive; the empty placeholder from
			// findSyncFile goes to the create branch.
			if (title != null) {
				// File exists, update it
				// GET CONTENT FROM READER
				logMessage("Updating file: " + apiFile.getName());
				String json = downloadFileContent(driveService, apiFile);
				publishProgress(new Integer[]{70});
				if (json == null) {
					return new SyncResult(false, context.getString(AppStrings.failed_to_download_content_of_file));
				}
				Gson jsonConverter = new Gson();
				Type type = new TypeToken<ArrayList<NotesItem>>() {
				}.getType();
				logMessage("json = " + json);
				ArrayList<NotesItem> driveNotes = jsonConverter.fromJson(json, type);

				ArrayList<NotesItem> notes = preferences.loadNotes();
				// When the timestamps already match, nothing is written locally or on Drive, and
				// the result is still success.
				if(!NoteListUtils.haveSameTimestamps(driveNotes, notes)) {
					notes = NoteListUtils.mergeNotes(driveNotes, notes);
					// Saving comes before the alerts are stripped, so the local list is stored
					// with its alerts.
					preferences.saveNotes(notes);
					
					for (NotesItem item : notes){
						item.removeAlert(); // the uploaded copy carries no alerts
					}
					
					String content = jsonConverter.toJson(notes);
					File file = writeTempFile(context, content, "temp.txt");
					publishProgress(new Integer[]{80});
					if (file == null) {
						return new SyncResult(false, context.getString(AppStrings.failed_to_create_temp_file));
					}
					
					FileContent fileContent = new FileContent(apiFile.getMimeType(), file);
					// The empty metadata object changes only the content, so the file keeps its
					// name and MIME type.
					apiFile = driveService.files().update(apiFile.getId(), new com.google.api.services.drive.model.File(), fileContent).execute();
					publishProgress(new Integer[]{90});
					logMessage("Updated file: " + ((apiFile != null) ? ("title = " + apiFile.getName()) : "null"));
					if (apiFile == null) {
						return new SyncResult(false, context.getString(AppStrings.updating_file_failed));
					} 
				} else {
					logMessage("No need for update, content of files is identical");
					return new SyncResult(true, context.getString(AppStrings.updated_successfully));
				}
			} else {
				// New file, insert it
				logMessage("Creating new file: nwr_notes.txt with mime: text/plain");
				// apiFile here is the empty placeholder from findSyncFile, so it is given the name
				// and type needed to create the file.
				apiFile.setName("nwr_notes.txt");
				apiFile.setMimeType("text/plain");
				Gson jsonConverter = new Gson();
				ArrayList<NotesItem> notes = preferences.loadNotes();
				String content = jsonConverter.toJson(notes);
				File file = writeTempFile(context, content, "temp.txt");
				
				publishProgress(new Integer[]{80});
				
				FileContent fileContent = new FileContent("text/plain", file);
				apiFile = driveService.files().create(apiFile, fileContent).execute();
				
				publishProgress(new Integer[]{90});
				logMessage("Created file: " + ((apiFile != null) ? ("title = " + apiFile.getName()) : "null"));
				if (apiFile == null) {
					return new SyncResult(false, context.getString(AppStrings.creating_new_file_failed));
				}
			}
			return new SyncResult(true, context.getString(AppStrings.updated_successfully));
		} catch (Exception e) {
			e.printStackTrace();
			return new SyncResult(false, context.getString(AppStrings.sync_failed_exception) + "(" + e.getLocalizedMessage() + ")");
		}
	}
	
	/**
	 * The cast holds because every path in doInBackground returns a SyncResult.
	 */
	@Override
	protected void onPostExecute(Object param) {
		handleResult((SyncResult)param);
	}
	
	/**
	 * Runs on the UI thread before doInBackground and sets up the fields that the background work
	 * reads.
	 */
	@Override
	protected void onPreExecute() {
		preferences = PreferencesHandler.getInstance();
		
		context = MyApplication.getAppContext();
		
		if(activity != null){
			viewGroup = (ViewGroup)activity.findViewById(AppIds.viewgroup);
		    animateChanges(context, viewGroup);
		    
			progressBar = (ProgressBar)activity.findViewById(AppIds.progressBar3);
			// The activity must contain all three views, because their lookups are used without a
			// null check.
			progressBar.setVisibility(View.VISIBLE);
			statusText = (TextView)activity.findViewById(AppIds.statusText);
			statusText.setText("0 %");
			statusText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * publishProgress always receives an Integer[], and that array arrives here unchanged, so the
	 * cast succeeds.
	 */
	@Override
	protected void onProgressUpdate(Object[] values) {
		updateProgressText((Integer[])values);
	}
}
