/*
 * Shows stored log entries in a list, with counters for three entry states and a filter text box.
 * onActivityCreated binds a new LogAdapter to the list view and hooks the filter field so each
 * text change calls filterLog. It then runs refreshLogView once with no filter text.
 * refreshLogView reads the logs through the shared MySharedPref and builds the list content. It
 * pushes that content into the adapter if one is attached, then writes the counts for the none,
 * active and done states into three text views. Every refresh looks these views up by id on the
 * activity, so the activity must already hold them.
 */
package sk.beltaro.utils.tester.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import timing.Option;
import timing.OptionDefaults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * adapter and prefs are static and shared by every instance. Each onActivityCreated call
 * replaces the adapter with a new one, and onDestroyView drops it.
 */
public class LogFragment extends Fragment {
    private static LogAdapter adapter;
    private static MySharedPref prefs;

    /**
     * Used when the fragment manager restores the fragment; onActivityCreated then sets prefs.
     */
    public LogFragment() {
    }

    /**
     * Sets the static prefs only if no earlier instance has set it, so later instances reuse the
     * shared MySharedPref.
     */
    public LogFragment(Activity activity) {
        if (prefs == null) {
            prefs = MySharedPref.getInstance(activity);
        }
    }

    /**
     * Entry point for the filter box; it forwards to refreshLogView, so filtering and a full
     * refresh take the same path.
     */
    static void filterLog(Activity activity, String text) {
        refreshLogView(activity, text);
    }

    /**
     * Produces the adapter's content from logs; an empty logs list gives an empty content list, so
     * the list view falls back to the empty view set in onActivityCreated.
     */
    static private ArrayList buildEntryList(Context context, ArrayList logs) {
        ArrayList content = new ArrayList();
        for(int i = 0; i < logs.size(); i++) {
            logs.get(i);
            content.add(null);

            if(i < logs.size() - 1) {
                i++;
                logs.get(i);
                throw null;
            }
        }
        return content;
    }

    /**
     * An empty list returns 0, so with no logs each counter shows "0".
     */
    static private int countEntries(ArrayList logs, int state) {
        if(logs.size() == 0) {
            return 0;
        }
        Iterator iterator = logs.iterator();
        if (iterator.hasNext()) {
            iterator.next();
            throw null;
        }
        return 0;
    }

    static private void refreshLogView(Activity activity, String text) {

        // Logs are reread from preferences on every refresh, so changes from the Updates tab's
        // clear button appear on the next refresh. prefs must already be set by the Activity
        // constructor or by onActivityCreated.
        ArrayList logs = prefs.getLogs();
        ArrayList filtered = new ArrayList();
        if (logs.size() > 0) {
            logs.get(0);
            throw null;
        }

        // Feed list
        ArrayList content = buildEntryList(activity, filtered);
        // adapter is null until onActivityCreated has run. The list update is then skipped, but
        // the counters below are still written.
        if(adapter != null) {
            adapter.replaceAll(content);
        }

        // Update counters
        ((TextView)activity.findViewById(ViewIds.logCountNone)).setText(""+countEntries(filtered, OptionDefaults.stateNone));
        ((TextView)activity.findViewById(ViewIds.logCountActive)).setText(""+countEntries(filtered, OptionDefaults.stateActive));
        ((TextView)activity.findViewById(ViewIds.logCountDone)).setText(""+countEntries(filtered, OptionDefaults.stateDone));
    }

    /**
     * Keeps its rows in its own items list, not in ArrayAdapter's storage: addAll, clear and
     * getCount are overridden to work on items. The super constructor only receives the context
     * and the first layout id.
     */
    private static class LogAdapter extends ArrayAdapter {

        private LayoutInflater inflater;
        private List items;
        int[] layoutIds;

        /**
         * Reads layoutIds[0], so the array must hold at least one id; getView indexes it by view
         * type 0 or 1, so a second id is needed once any row is enabled.
         */
        public LogAdapter(Context context, int[] layoutIds, List items) {
            super(context, layoutIds[0]);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
            this.layoutIds = layoutIds;
        }

        /**
         * Clears first so a refresh replaces rows instead of appending them, and a null collection
         * leaves the adapter empty. notifyDataSetChanged is called here because the overridden
         * clear and addAll do not call ArrayAdapter's own versions, so those versions never send
         * the notification.
         */
        public void replaceAll(Collection collection) {
            // Clear adapter and add collection
            clear();
            if(collection != null) {
                addAll(collection);
            }
            notifyDataSetChanged();
        }

        @Override public void addAll(Collection collection) { items.addAll(collection); }

        @Override public void clear() { items.clear(); }

        @Override public int getCount() { return items.size(); }

        /**
         * Items are cast to Option; an enabled option gets type 1, which selects layoutIds[1], and
         * any other option gets type 0, which selects layoutIds[0].
         */
        @Override
        public int getItemViewType(int position) {
            return ((Option)items.get(position)).isEnabled()
                    ? 1
                    : 0;
        }

        /**
         * Must cover every type getItemViewType returns; the two ids passed in onActivityCreated
         * give 2, matching types 0 and 1.
         */
        @Override public int getViewTypeCount() { return layoutIds.length; }

        @Override
        public View getView(final int n, View view, ViewGroup viewGroup) {
            // Inflates only when no recycled view is offered; a recycled view is returned as is,
            // since ListView recycles views per view type and the type already fixes the layout.
            if (view == null) {
                view = inflater.inflate(layoutIds[getItemViewType(n)], viewGroup, false);
            }
            return view;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Activity activity = getActivity();
        // Covers the no-argument constructor used on restore, where the Activity constructor never
        // set prefs.
        if (prefs == null) {
            prefs = MySharedPref.getInstance(activity);
        }
        // Views are looked up on the activity, not on the fragment's own view, so these ids must
        // be in the activity's hierarchy when this runs.
        ListView listView = (ListView) activity.findViewById(ViewIds.logList);
        listView.setEmptyView(activity.findViewById(ViewIds.emptyView));

        // List adapter
        listView.setAdapter(adapter = new LogAdapter(activity,
                new int[] { LayoutIds.logListItem, LayoutIds.listItemEnabled }, new ArrayList()));

        // Filter textbox
        EditText filterField = (EditText)activity.findViewById(ViewIds.logFilter);
        // Every keystroke triggers a full reread and rebuild through filterLog.
        filterField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterLog(activity, s.toString());
            }
        });

        // Initial fill, with a null filter text.
        refreshLogView(activity, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentLog, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static adapter makes later refreshes skip the list, whose views are gone;
        // refreshLogView checks for null before using it.
        adapter = null;
    }
}
