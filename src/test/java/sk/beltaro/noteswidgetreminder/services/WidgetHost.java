package sk.beltaro.noteswidgetreminder.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowJobScheduler;

import res.AppIds;
import res.AppLayouts;
import sk.beltaro.noteswidgetreminder.NotesWidget;
import sk.beltaro.noteswidgetreminder.TestState;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.model.NotesItem;

/**
 * The part of the system and the home screen that Robolectric leaves out: it keeps the work queued
 * for UpdateService and runs it, places NotesWidget and fills its list from NotesWidgetService's
 * factory as the launcher's adapter does. Use with @Config(shadows = {WidgetHost.class,
 * WidgetHost.Lists.class}).
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class WidgetHost extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    public static final List<Intent> queued = new ArrayList<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem work) {
        queued.add(work.getIntent());
        return super.enqueue(job, work);
    }

    /** The home screen's side of notifyAppWidgetViewDataChanged: the lists asked to reload. */
    @Implements(AppWidgetManager.class)
    public static class Lists extends ShadowAppWidgetManager {
        public static final List<Integer> reloaded = new ArrayList<>();

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
            reloaded.add(viewId);
        }
    }

    /** Stores notes given as JSON, as the notes list holds them. */
    public static void storeNotes(String json) {
        PreferencesHandler.getInstance().saveNotes(new Gson().fromJson(json, new TypeToken<ArrayList<NotesItem>>() {}.getType()));
    }

    /** A file left on the device, such as a notes backup, with its modification time. */
    public static void writeFile(File file, String text, long modified) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        file.setLastModified(modified);
    }

    /**
     * Robolectric started MyApplication while an earlier test's process-wide objects still stood:
     * this starts it again on this test's state, with nothing queued.
     */
    public static void restart() throws Exception {
        TestState.reset();
        queued.clear();
        Lists.reloaded.clear();
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Delivers pending broadcasts, then runs the queued UpdateService work as the system would. */
    public static void runQueuedWork() {
        shadowOf(Looper.getMainLooper()).idle();
        while (!queued.isEmpty()) {
            Robolectric.buildService(UpdateService.class).create().get().onHandleWork(queued.remove(0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Places NotesWidget and runs the update it asks for. Robolectric would also hand the widget's
     * broadcasts for IntentReceiver to the one MyApplication registers for package installs, which
     * the system doesn't: that registration is left out here.
     */
    public static int placeWidget() {
        Application context = RuntimeEnvironment.getApplication();
        for (ShadowApplication.Wrapper wrapper : shadowOf(context).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(Intent.ACTION_PACKAGE_ADDED)) {
                context.unregisterReceiver(wrapper.getBroadcastReceiver());
            }
        }
        int id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(NotesWidget.class, AppLayouts.widget);
        runQueuedWork();
        return id;
    }

    /** The text of the TextView with that id under parent. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The next activity the app was asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static View widgetView(int id) {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id);
    }

    /** The widget's shown list, filled with the factory's rows and laid out at the given size. */
    public static ListView showRows(View widget, int width, int height) {
        Context context = RuntimeEnvironment.getApplication();
        // The list that UpdateService gave the remote adapter and the empty view (which hides it).
        ListView list = widget.findViewById(AppIds.notesList);
        if (list.getEmptyView() == null) {
            list = widget.findViewById(AppIds.notesListAlt);
        }
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(NotesWidgetService.class)
                .create().get().onGetViewFactory(new Intent());
        factory.onCreate();
        factory.onDataSetChanged();
        final List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews row = factory.getViewAt(i);
            row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            rows.add(row.apply(context, list));
        }
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return rows.size(); }
            public Object getItem(int position) { return rows.get(position); }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) { return rows.get(position); }
        });
        widget.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, width, height);
        return list;
    }

    /**
     * A tap on a view of a row: the row's fill-in intent goes through the list's template. A tap on
     * the row itself is the list's item click, a tap on a view inside it that view's click.
     */
    public static void tap(ListView list, int row, int viewId) {
        View rowView = list.getChildAt(row);
        if (rowView.getId() == viewId) {
            list.performItemClick(rowView, row, row);
        } else {
            rowView.findViewById(viewId).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
