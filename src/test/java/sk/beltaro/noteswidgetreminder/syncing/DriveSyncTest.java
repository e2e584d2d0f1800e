package sk.beltaro.noteswidgetreminder.syncing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;


import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import drivestandin.DriveStandIn;
import sk.beltaro.noteswidgetreminder.TestState;
import res.AppStrings;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.model.NotesItem;

/** The sync jobs, run through the app's sync code against the Drive stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest {

    private Context context;
    private PreferencesHandler prefs;
    private DriveStandIn standIn;
    private Drive drive;
    private DriveSynchronizationOldApiAsyncTask task;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestState.reset();
        prefs = PreferencesHandler.getInstance();
        standIn = DriveStandIn.start();
        // Built as createDriveService builds it, pointed at the stand-in instead of Google.
        drive = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), null)
                .setApplicationName("nwr").setRootUrl(standIn.rootUrl()).build();
        // The sync methods are called on the test thread instead of through execute. For that
        // reason onPreExecute is called by hand first, as AsyncTask would call it. The false flag
        // makes this the non-interactive task.
        task = new DriveSynchronizationOldApiAsyncTask(null, false);
        task.onPreExecute();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Built through Gson, so only content and the two timestamps are set; every other field keeps
     * its default.
     */
    public static NotesItem note(long created, long modified, String content) {
        return new Gson().fromJson("{\"content\":\"" + content + "\",\"creationTs\":" + created
                + ",\"lastModificationTs\":" + modified + "}", NotesItem.class);
    }

    /**
     * Keyed by creationTs, so if two notes share one, the later note in the list replaces the
     * earlier.
     */
    private static Map<Long, NotesItem> byCreation(ArrayList<NotesItem> notes) {
        Map<Long, NotesItem> map = new HashMap<>();
        for (NotesItem item : notes) {
            map.put(item.getCreationTs(), item);
        }
        return map;
    }

    private static ArrayList<NotesItem> parse(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<NotesItem>>() {}.getType());
    }

    /**
     * The message is compared with the string the resource id resolves to in this context.
     */
    private void assertResult(boolean success, int message, SyncResult result) {
        assertEquals(context.getString(message), result.getMessage());
        assertEquals(success, result.isSuccess());
    }

    @Test
    public void firstSyncCreatesTheFileWithTheNotes() {
        prefs.saveNotes(new ArrayList<>(Arrays.asList(note(1, 1, "a"), note(2, 5, "b"))));

        assertResult(true, AppStrings.updated_successfully, task.performSync(drive));
        assertEquals(new Gson().toJson(prefs.loadNotes()), standIn.content("nwr_notes.txt"));
        // Created as text/plain, so the next sync finds it and, with nothing changed, only reads it.
        assertResult(true, AppStrings.updated_successfully, task.performSync(drive));
        // The five requests are the first sync's list, resumable POST and PUT, then the second
        // sync's list and content GET. The same two-request pattern for an unchanged sync is
        // checked in sameTimestampsOnBothSidesUploadNothing.
        assertEquals(5, standIn.requests().size());
    }

    @Test
    public void syncWithChangesMergesSavesAndUploadsWithoutAlerts() {
        NotesItem local = note(1, 10, "old");
        local.addAlert(777);
        prefs.saveNotes(new ArrayList<>(Arrays.asList(local, note(2, 20, "mine"))));
        standIn.addFile("nwr_notes.txt", "text/plain",
                new Gson().toJson(Arrays.asList(note(1, 30, "newer"), note(3, 5, "theirs"))));

        // Note 1 is newer remotely (30 against 10), so its content comes from the remote copy.
        // Note 2 exists only locally and note 3 only remotely, so all three are kept.
        assertResult(true, AppStrings.updated_successfully, task.performSync(drive));
        Map<Long, NotesItem> stored = byCreation(prefs.loadNotes());
        assertEquals(3, stored.size());
        assertEquals("newer", stored.get(1L).getContent());
        // The local alert at 777 survives even though the content was taken from the remote copy.
        assertEquals(777, stored.get(1L).getAlertTime());
        assertEquals("mine", stored.get(2L).getContent());
        assertEquals("theirs", stored.get(3L).getContent());
        Map<Long, NotesItem> uploaded = byCreation(parse(standIn.content("nwr_notes.txt")));
        assertEquals(stored.keySet(), uploaded.keySet());
        assertEquals("newer", uploaded.get(1L).getContent());
        // The uploaded copy of note 1 carries no alert, although the stored one does.
        assertFalse(uploaded.get(1L).hasAlert());
    }

    @Test
    public void sameTimestampsOnBothSidesUploadNothing() {
        prefs.saveNotes(new ArrayList<>(Arrays.asList(note(1, 10, "a"))));
        String id = standIn.addFile("nwr_notes.txt", "text/plain", new Gson().toJson(Arrays.asList(note(1, 10, "b"))));

        assertResult(true, AppStrings.updated_successfully, task.performSync(drive));
        // With equal modification times the local "a" is kept over the remote "b", and there is
        // neither an upload nor a save of the remote text. The content GET is recorded without its
        // alt=media query.
        assertEquals(Arrays.asList("GET /drive/v3/files", "GET /drive/v3/files/" + id), standIn.requests());
        assertEquals("a", ((NotesItem) prefs.loadNotes().get(0)).getContent());
    }

    @Test
    public void failedUploadDownloadAndQueryGiveTheirMessages() {
        prefs.saveNotes(new ArrayList<>(Arrays.asList(note(1, 10, "a"))));
        String id = standIn.addFile("nwr_notes.txt", "text/plain", "[]");

        standIn.fail("PATCH /upload/drive/v3/files/" + id);
        SyncResult upload = task.performSync(drive);
        assertFalse(upload.isSuccess());
        // The remote file is "[]" while the local one holds a note, so this sync gets as far as
        // the upload. Its message is the exception text, which begins with the 500 status.
        assertTrue(upload.getMessage(), upload.getMessage().startsWith(context.getString(AppStrings.sync_failed_exception) + "(500"));
        standIn.fail("GET /drive/v3/files/" + id);
        assertResult(false, AppStrings.failed_to_download_content_of_file, task.performSync(drive));
        standIn.fail("GET /drive/v3/files");
        assertResult(false, AppStrings.failed_to_find_the_file, task.performSync(drive));
    }

    @Test
    public void resultIsShownOnlyWhenInteractiveAndTheWidgetReloadsEitherWay() {
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        // This is the non-interactive task, so no toast appears even after two seconds of
        // main-looper time. One job is still left pending.
        task.handleResult(new SyncResult(false, "quiet"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowToast.showedToast("quiet"));
        assertEquals(1, jobs.getAllPendingJobs().size());

        // Cancelling here means the next count covers only the interactive task's job.
        jobs.cancelAll();
        DriveSynchronizationOldApiAsyncTask interactive = new DriveSynchronizationOldApiAsyncTask(null, true);
        interactive.onPreExecute();
        interactive.handleResult(new SyncResult(false, "shown"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowToast.showedToast("shown"));
        assertEquals(1, jobs.getAllPendingJobs().size());
    }

    @Test
    public void startingNeedsAnAccountThenProThenTheGoogleToken() {
        // AsyncTask background work now runs inline on the calling thread, so each startSync
        // finishes before the assertions that follow it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        SyncStarter.startSync(null, true);
        assertTrue(ShadowToast.showedToast(context.getString(AppStrings.no_sync_account_specified)));

        // Clearing the toasts keeps the missing-account toast from satisfying the checks that
        // follow.
        ShadowToast.reset();
        prefs.setSyncAccount("someone@example.com");
        SyncStarter.startSync(null, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowToast.showedToast(context.getString(AppStrings.failed_to_get_drive_api_token)));
        // With an account but no purchase, startSync shows no token error and schedules no job.
        assertEquals(0, jobs.getAllPendingJobs().size());

        prefs.setPurchased("nwr_unlock", true);
        SyncStarter.startSync(null, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the purchase flag is set, startSync gets as far as the Google token step, and that
        // step's failure toast is expected.
        assertTrue(ShadowToast.showedToast(context.getString(AppStrings.failed_to_get_drive_api_token)));
    }
}
