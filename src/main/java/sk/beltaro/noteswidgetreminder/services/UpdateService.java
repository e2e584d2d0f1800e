/*
 * Rebuilds the whole widget on each queued request. It wires the toolbar buttons to
 * PendingIntents, binds the notes list to NotesWidgetService, sets list visibility by theme, and
 * applies background colors and icons, then pushes the result to every NotesWidget instance. The
 * intent's action adds one step: showing a provider-change status, archiving a note, launching
 * quick-note entry, or rescheduling alarms. preferences is set at the start of each onHandleWork
 * and read by every helper, so the helpers must only be called after that.
 */
package sk.beltaro.noteswidgetreminder.services;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import res.AppColors;
import res.AppDrawables;
import res.AppIds;
import res.AppLayouts;
import res.AppStrings;

import util.ColorUtil;
import util.PendingIntentFactory;

import sk.beltaro.noteswidgetreminder.NotesWidget;
import sk.beltaro.noteswidgetreminder.activities.AddQuickNoteActivity;
import sk.beltaro.noteswidgetreminder.activities.ArchiveActivity;
import sk.beltaro.noteswidgetreminder.activities.settings.SettingsActivity;
import sk.beltaro.noteswidgetreminder.datahandlers.AlarmScheduler;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.model.NotesItem;

public class UpdateService extends JobIntentService {

    private static final String TAG = "BELTARO_NOTES_WIDGET" + UpdateService.class.getSimpleName();

    private PreferencesHandler preferences;

    /**
     * JobIntentService needs the same job id for every request to one service class, so all work
     * here uses id 1.
     */
    public static void enqueueWork(Context context, Intent work) {
        JobIntentService.enqueueWork(context, UpdateService.class, 1, work);
    }

    // Shows the notes list matching the widget theme and returns its view id
    private int applyCategoryVisibility(RemoteViews views) {
        // Themes "M" and "C" show the main list. Any other theme leaves both visibilities
        // unchanged and returns the main list id.
        String theme = preferences.getTheme();
        int contentList = AppIds.notesList;
        if ("O".contains(theme)) {
            views.setViewVisibility(AppIds.notesList, View.GONE);
            views.setViewVisibility(AppIds.notesListAlt, View.VISIBLE);
            contentList = AppIds.notesListAlt;
        } else if ("M".contains(theme)) {
            views.setViewVisibility(AppIds.notesList, View.VISIBLE);
            views.setViewVisibility(AppIds.notesListAlt, View.GONE);
        } else if ("C".contains(theme)) {
            views.setViewVisibility(AppIds.notesList, View.VISIBLE);
            views.setViewVisibility(AppIds.notesListAlt, View.GONE);
        }
        return contentList;
    }

    private void updateImageIcons(RemoteViews views) {
        boolean useLightIcon = preferences.isLightIcons();
        views.setImageViewResource(AppIds.thirdToolbarIcon, useLightIcon ? AppDrawables.thirdToolbarIconLight : AppDrawables.thirdToolbarIconDark);
        views.setImageViewResource(AppIds.secondToolbarIcon, useLightIcon ? AppDrawables.secondToolbarIconLight : AppDrawables.secondToolbarIconDark);
        views.setImageViewResource(AppIds.firstToolbarIcon, useLightIcon ? AppDrawables.firstToolbarIconLight : AppDrawables.firstToolbarIconDark);
    }

    private void applyBackgroundColors(RemoteViews views) {
        int transparency = preferences.getTransparency();
        int toolbarTransparency = preferences.getTransparencyToolbar();
        int bgColorAlpha = ColorUtil.blend(preferences.getBackgroundColor(), transparency);
        int toolbarBgColorAlpha = ColorUtil.blend(preferences.getBackgroundColor(), toolbarTransparency);
        // The toolbar always gets the background color at the toolbar transparency. The widget
        // body uses the transparency blend only for theme "O", and uses the fixed widgetBackground
        // color resource for every other theme.
        if ("O".contains(preferences.getTheme())) {
            views.setInt(AppIds.widgetBackground, "setBackgroundColor", bgColorAlpha);
            views.setInt(AppIds.toolbar, "setBackgroundColor", toolbarBgColorAlpha);
        } else {
            views.setInt(AppIds.widgetBackground, "setBackgroundColor", ContextCompat.getColor(getApplicationContext(), AppColors.widgetBackground));
            views.setInt(AppIds.toolbar, "setBackgroundColor", toolbarBgColorAlpha);
        }
    }

    /**
     * Sends the same views to every placed instance of each listed widget class. When
     * adjustContentLists is true, it also asks the collection to reload, which runs
     * NotesWidgetFactory.onDataSetChanged.
     */
    private void pushWidgetUpdate(RemoteViews views, AppWidgetManager appWidgetManager, boolean adjustContentLists) {
        Class[] widgets = {NotesWidget.class};
        for (Class cls : widgets) {
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(this, cls));
            appWidgetManager.updateAppWidget(ids, views);
            if (adjustContentLists) {
                // applyCategoryVisibility is called again here to get the current list id for the
                // reload call.
                appWidgetManager.notifyAppWidgetViewDataChanged(ids, applyCategoryVisibility(views));
            }
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        this.preferences = PreferencesHandler.getInstance();
        RemoteViews views = new RemoteViews(getPackageName(), AppLayouts.widget);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Request codes 1, 2, 4, 5 and 666 differ, so the toolbar and template PendingIntents do
        // not replace one another under FLAG_UPDATE_CURRENT.
        PendingIntent addNewMemoIntent = PendingIntentFactory.getBroadcast(this,
                1,
                new Intent(this, IntentReceiver.class)
                        .setAction("BELTARO_NOTES_WIDGETACTION_NEW_MEMO"),
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(AppIds.addNoteButton, addNewMemoIntent);
        Intent settings = new Intent(this, SettingsActivity.class);
        settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pSettings = PendingIntentFactory.getActivity(this, 2, settings, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(AppIds.settingsButton, pSettings);
        Intent syncintent = new Intent(this, IntentReceiver.class);
        syncintent.setAction("ACTION_SYCNHRONIZATION");
        PendingIntent pSync = PendingIntentFactory.getBroadcast(this, 4, syncintent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(AppIds.syncButton, pSync);
        Intent archiveintent = new Intent(this, ArchiveActivity.class);
        archiveintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pArchive = PendingIntentFactory.getActivity(this, 5, archiveintent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(AppIds.archiveButton, pArchive);
        Intent updateIntent = new Intent(this, NotesWidgetService.class);
        // The data Uri takes part in Intent.filterEquals, so it gives the adapter intent an
        // identity that depends on its own contents.
        updateIntent.setData(Uri.parse(updateIntent.toUri(Intent.URI_INTENT_SCHEME)));
        int contentList = applyCategoryVisibility(views);
        views.setRemoteAdapter(contentList, updateIntent);
        views.setEmptyView(contentList, AppIds.emptyView);
        // The template is a broadcast to IntentReceiver with no action. Each row's fill-in intent
        // supplies the action and the note id.
        views.setPendingIntentTemplate(contentList, PendingIntentFactory.getBroadcast(this, 666, new Intent(this, IntentReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
        applyBackgroundColors(views);
        updateImageIcons(views);
        // With a null intent, the views built above are never pushed.
        if (intent != null) {
            String action = intent.getAction();
            boolean adjustContentLists = true;
            if (action != null) {
                views.setTextColor(AppIds.addNoteButton, preferences.getTextColor1());
                // Only this branch and the delete branch leave adjustContentLists true, so only
                // they reload the list data.
                if (action.equals("BELTARO_NOTES_WIDGETACTION_DATAPROVIDER_CHANGE")) {
                    views.setViewVisibility(AppIds.statusIndicator, View.VISIBLE);
                    views.setTextViewText(AppIds.addNoteButton, getString(AppStrings.dataProviderChanging));
                } else if (action.contains("BELTARO_NOTES_WIDGETACTION_DELETE_MEMO")) {
                    NotesItem note = preferences.findNoteByCreationTs(intent.getLongExtra("BELTARO_NOTES_WIDGETNOTE_ID", 0));
                    if (note == null) return;
                    preferences.archiveNote(note);
                } else if (action.equals("BELTARO_NOTES_WIDGETACTION_NEW_MEMO")) {
                    views.setViewVisibility(AppIds.statusIndicator, View.INVISIBLE);
                    views.setTextViewText(AppIds.addNoteButton, "");
                    pushWidgetUpdate(views, appWidgetManager, false);

                    preferences.setAddingNewMemo(true);
                    intent.setClass(this, AddQuickNoteActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return;
                } else if ("BELTARO_NOTES_WIDGETACTION_RESCHEDULE_ALARMS".equals(intent.getAction())) {
                    new AlarmScheduler(this).rescheduleAll(this);
                    adjustContentLists = false;
                } else {
                    adjustContentLists = false;
                }
            } else {
                adjustContentLists = false;
            }
            // This is the single push for every path that has not returned; it reloads the list
            // only when adjustContentLists is still true.
            pushWidgetUpdate(views, appWidgetManager, adjustContentLists);
        }
    }
}
