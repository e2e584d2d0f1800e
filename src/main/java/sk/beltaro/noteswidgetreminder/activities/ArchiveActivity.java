/*
 * Lists archived notes and lets the user restore one by tapping it. Each onResume reloads the
 * archived list from PreferencesHandler, binds it to a ListView through NotesArchiveAdapter and
 * wires the close button. Tapping a row opens a dialog whose restore button removes the note from
 * the shown list, clears its archived flag and passes it to moveToTop. onStop always queues a
 * data-change action on UpdateService, whether or not a note was restored.
 */
package sk.beltaro.noteswidgetreminder.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import res.AnimIds;
import res.AppIds;
import res.AppIntegers;
import res.AppLayouts;
import res.AppStrings;

import notes.AppUtils;
import notes.TimeUtils;

import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.model.NotesItem;
import sk.beltaro.noteswidgetreminder.services.UpdateService;

import ui.MessageDisplayer;

public class ArchiveActivity extends Activity {

    /**
     * Fetched in onResume; getView reads the text colour from it and the restore action calls
     * moveToTop on it.
     */
    private PreferencesHandler preferences;

    /**
     * Resolution depends on age. Under one minute, it is one second. Earlier today, it is one
     * minute. Otherwise it is one day. A timestamp in the future gives a negative difference and
     * takes the seconds branch.
     */
    private String formatRelativeTime(NotesItem note) {
        long ts = note.getLastModificationTs();
        long now = System.currentTimeMillis();
        long resolution = DateUtils.DAY_IN_MILLIS;
        // Example: a note edited 30 seconds ago gives now - ts = 30000, below 60000, so seconds
        // are used; a note edited at 08:00 when it is 14:00 on the same day gives 21600000 and
        // isToday is true, so minutes are used.
        if (DateUtils.MINUTE_IN_MILLIS > now - ts)
            resolution = DateUtils.SECOND_IN_MILLIS;
        else if (TimeUtils.isToday(ts)) {
            resolution = DateUtils.MINUTE_IN_MILLIS;
        }
        // The flags go straight to DateUtils and ask it to abbreviate the relative phrase.
        return DateUtils.getRelativeTimeSpanString(ts, now, resolution, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_NO_MONTH_DAY).toString();
    }

    public void sendUpdateAction(String action) {
        Intent updateIntent = new Intent(this, UpdateService.class);
        updateIntent.setAction(action);
        UpdateService.enqueueWork(this, updateIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.archive);
        overridePendingTransition(AnimIds.enter, AnimIds.exit);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(AnimIds.enter, AnimIds.exit);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getString(AppStrings.archive_title));
        ((Button) findViewById(AppIds.closebutton)).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        preferences = PreferencesHandler.getInstance();
        List<NotesItem> notes = preferences.getArchivedNotes();

        ListView listView = (ListView) findViewById(AppIds.archiveList);
        listView.setEmptyView(findViewById(AppIds.empty_list));

        // The adapter keeps the list object returned by getArchivedNotes, so removing a row also
        // removes it from that list.
        final NotesArchiveAdapter adapter = new NotesArchiveAdapter(this, AppLayouts.archive_list_item, notes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int position, long l) {
                // getItem reads the adapter's own list, so the position matches the rows that
                // getView draws.
                final NotesItem item = adapter.getItem(position);

                // show() builds and displays the dialog in one step, so the cancel settings below
                // take effect on a dialog already on screen.
                final Dialog restoreDialog = new AlertDialog.Builder(ArchiveActivity.this)
                        .setPositiveButton("Restore note", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The row is removed from the display first; then the
                                        // archived flag is cleared and the note goes to moveToTop.
                                        adapter.removeItem(item);
                                        adapter.notifyDataSetChanged();
                                        adapter.notifyDataSetInvalidated();
                                        item.setArchived(false);
                                        preferences.moveToTop(item);
                                        new MessageDisplayer(ArchiveActivity.this).showMessage(getString(AppStrings.note_restored));
                                    }
                                }
                        )
                        .show();
                restoreDialog.setCanceledOnTouchOutside(true);
                restoreDialog.setCancelable(true);
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including after the close button's finish(), so restored notes reach
        // the widget without a separate call in the restore handler.
        sendUpdateAction("BELTARO_NOTES_WIDGETACTION_DATAPROVIDER_CHANGE");
    }

    /**
     * Keeps its own list rather than ArrayAdapter's storage: super receives only the layout, so
     * getItem, getCount, add and remove are overridden to work on items.
     */
    class NotesArchiveAdapter extends ArrayAdapter {

        private Context context;
        private int layoutId;
        /**
         * A raw List holding NotesItem objects; getItem and getView cast each element back.
         */
        private List items;

        public NotesArchiveAdapter(Context context, int layoutId, List items) {
            super(context, layoutId);
            this.context = context;
            this.layoutId = layoutId;
            this.items = items;
        }

        public void addItem(NotesItem item) {
            items.add(item);
        }

        /**
         * add and remove forward to the typed helpers with a cast, so an argument that isn't a
         * NotesItem throws ClassCastException.
         */
        @Override
        public void add(Object item) {
            addItem((NotesItem) item);
        }

        @Override
        public NotesItem getItem(int position) {
            return (NotesItem) items.get(position);
        }

        public void removeItem(NotesItem item) {
            items.remove(item);
        }


        @Override
        public void remove(Object object) {
            removeItem((NotesItem) object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused when one is offered; otherwise the layout is inflated
            // without a parent, which drops its root layout params, so explicit MATCH_PARENT and
            // WRAP_CONTENT params are set.
            View row = view;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(layoutId, null);
            }
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            NotesItem note = (NotesItem) items.get(position);
            // A null entry skips binding and returns the row as it is.
            if (note != null) {
                LinearLayout mainLayout = (LinearLayout) row.findViewById(AppIds.list_note_layout);
                // The priority indexes AppUtils.priorityColors directly, so it has to lie within
                // that array's range.
                mainLayout.setBackgroundColor(ContextCompat.getColor(ArchiveActivity.this, AppUtils.priorityColors[note.getPriority()]));

                TextView content = (TextView) row.findViewById(AppIds.list_note_text);
                content.setText(note.getContent());
                content.setMaxLines(getResources().getInteger(AppIntegers.note_max_lines));
                content.setEllipsize(TextUtils.TruncateAt.END);
                content.setTextColor(preferences.getTextColor2());

                TextView dateTime = (TextView) row.findViewById(AppIds.list_note_time);
                dateTime.setText(formatRelativeTime(note));
                dateTime.setTextColor(preferences.getTextColor2());

                LinearLayout controlLayout1 = (LinearLayout) row.findViewById(AppIds.list_controlpanel);
                // Both control panels are hidden, so archived rows have no buttons and tapping the
                // row is the only action.
                controlLayout1.setVisibility(LinearLayout.GONE);

                LinearLayout controlLayout2 = (LinearLayout) row.findViewById(AppIds.list_controlpanel2);
                controlLayout2.setVisibility(LinearLayout.GONE);
            }

            return row;
        }
    }
}
