/*
 * Shows stored update records in a list with summary statistics, a details checkbox and a clear
 * button. onActivityCreated attaches a new UpdatesAdapter and wires the checkbox to refreshView
 * with its checked state. It wires the clear button to wipe both updates and logs, then fills the
 * view once. Each refresh goes through updateView, which rereads the updates from MySharedPref and
 * rebuilds the list content. It hands that content to the adapter if one is attached, then writes
 * limit, elapsed and scale figures from computeStatistics into text views on the activity.
 */
package sk.beltaro.utils.tester.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.format.DurationFormat;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import timing.Option;
import timing.UpdateStatistics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Same static sharing as LogFragment: the first instance fixes prefs, each onActivityCreated
 * replaces adapter, and onDestroyView drops it.
 */
public class UpdatesFragment extends Fragment {
    private static MySharedPref prefs;
    private static UpdatesAdapter adapter;

    /**
     * Used when the fragment manager restores the fragment; onActivityCreated then sets prefs.
     */
    public UpdatesFragment() {
    }

    /**
     * Sets the static prefs only if no earlier instance has set it, as LogFragment does.
     */
    public UpdatesFragment(Activity activity) {
        if (prefs == null) {
            prefs = MySharedPref.getInstance(activity);
        }
    }

    /**
     * Lets the click listener reach the static prefs.
     */
    static MySharedPref getPrefs() {
        return prefs;
    }

    /**
     * Thin wrapper, so the listeners and the initial fill share one refresh path.
     */
    static void refreshView(Activity activity, boolean showDetails) {
        updateView(activity, showDetails);
    }

    /**
     * An empty updates list returns the all-zero statistics below, so the labels show zero
     * durations and "0.0%".
     */
    static private UpdateStatistics computeStatistics(ArrayList updates) {
        List updates_all = new ArrayList();
        // Any stored entry ends in an exception here
        Iterator iterator = updates.iterator();
        if (iterator.hasNext()) {
            iterator.next();
            throw null;
        }

        if(updates_all.size() == 0) {
            return new UpdateStatistics(0L, 0L, 0L, 0L, 0.0F, 0.0F, 0.0F);
        }

        Iterator iterator2 = updates.iterator();
        if (iterator2.hasNext()) {
            iterator2.next();
            throw null;
        }

        long elapsed = 0L;
        long limit = 0L;
        float scale = 0.0F;

        float min_scale = 0.0F;
        float max_scale = 0.0F;
        return new UpdateStatistics(Long.MAX_VALUE, Long.MIN_VALUE, elapsed, limit, scale, min_scale, max_scale);
    }

    /**
     * Builds list rows from updates; an empty list gives empty content, which leaves the list view
     * on its empty view.
     */
    static private ArrayList buildUpdateList(Context context,
                                             ArrayList updates, boolean showDetails) {
        ArrayList content = new ArrayList();
        for (int i = 0; i < updates.size(); i++) {
            updates.get(i);
            if (showDetails) {
                throw null;
            }
            content.add(null);

            if (i < updates.size() - 1) {
                i++;
                updates.get(i);
                if (showDetails) {
                    throw null;
                }
                throw null;
            }
        }
        return content;
    }

    static private void updateView(Activity activity, boolean showDetails) {
        // Rereads the updates on every call, so after clearUpdates this gets an empty list.
        ArrayList updates = prefs.getUpdates();

        // Feed list
        ArrayList content = buildUpdateList(activity, updates, showDetails);
        // adapter is null until onActivityCreated has run. Only the list is skipped then, and the
        // statistic labels are still written.
        if (adapter != null) {
            adapter.replaceAll(content);
        }
        // Update statistics
        UpdateStatistics stats = computeStatistics(updates);
        ((TextView) activity.findViewById(ViewIds.statLimit)).setText(DurationFormat.format(stats.getLimit()));
        ((TextView) activity.findViewById(ViewIds.statElapsed)).setText(DurationFormat.format(stats.getElapsed()));
        ((TextView) activity.findViewById(ViewIds.statScale)).setText(String.format("%.1f", stats.getScale()) + "%");
        ((TextView) activity.findViewById(ViewIds.statMinScale)).setText(String.format("%.1f", stats.getMinScale()) + "%");
        ((TextView) activity.findViewById(ViewIds.statMaxScale)).setText(String.format("%.1f", stats.getMaxScale()) + "%");
    }

    /**
     * Stores rows in its own items list; addAll, clear and getCount are overridden to use it
     * instead of ArrayAdapter's internal list.
     */
    private static class UpdatesAdapter extends ArrayAdapter {

        private LayoutInflater inflater;
        private List items;
        int[] layoutIds;

        /**
         * layoutIds[0] is the resource handed to ArrayAdapter, and view types index into the same
         * array, so at least two ids are needed once a row is enabled.
         */
        public UpdatesAdapter(Context context, int[] layoutIds, List items) {
            super(context, layoutIds[0]);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
            this.layoutIds = layoutIds;
        }

        /**
         * Clears before adding so each refresh replaces the rows. The explicit
         * notifyDataSetChanged is needed because the overridden clear and addAll never call
         * ArrayAdapter's versions.
         */
        public void replaceAll(Collection collection) {
            // Clear adapter and add collection
            clear();
            if (collection != null) {
                addAll(collection);
            }
            notifyDataSetChanged();
        }

        @Override
        public void addAll(Collection collection) {
            items.addAll(collection);
        }

        @Override
        public void clear() {
            items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // An enabled Option gets type 1, which selects layoutIds[1], and any other option gets
            // type 0, which selects layoutIds[0].
            return ((Option) items.get(position)).isEnabled()
                    ? 1
                    : 0;
        }

        @Override
        public int getViewTypeCount() {
            // Gives 2 for the array passed in onActivityCreated, matching the two view types.
            return layoutIds.length;
        }

        @Override
        public View getView(final int n, View view, ViewGroup viewGroup) {
            // Inflates only without a recycled view; a recycled view is returned unchanged,
            // because its view type already fixes the layout.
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
        // Restore path: the no-argument constructor never set prefs.
        if (prefs == null) {
            prefs = MySharedPref.getInstance(activity);
        }
        // Views are looked up on the activity, so these ids must be in its hierarchy when this
        // runs.
        ListView listView = (ListView) activity.findViewById(ViewIds.updatesList);
        listView.setEmptyView(activity.findViewById(ViewIds.emptyView));

        // List adapter
        listView.setAdapter(adapter = new UpdatesAdapter(activity,
                new int[]{LayoutIds.updateListItem, LayoutIds.listItemEnabled}, new ArrayList()));

        // The checkbox state is passed as showDetails to every rebuild of this view.
        final CheckBox checkBox = (CheckBox) activity.findViewById(ViewIds.updatesCheckBox);
        // Each toggle rebuilds the list with the new detail setting.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshView(activity, isChecked);
            }
        });

        Button clearBtn = (Button) activity.findViewById(ViewIds.clearButton);
        // Clears both stores, then refreshes with the current checkbox state. The Log tab's
        // counters are not touched here and change on that tab's next refresh.
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear stored updates and logs
                getPrefs().clearUpdates();
                getPrefs().clearLogs();

                refreshView(activity, checkBox.isChecked());
            }
        });

        // Initial fill follows the checkbox's current state.
        updateView(activity, checkBox.isChecked());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentUpdates, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static adapter makes updateView skip the list once this fragment's views
        // are gone.
        adapter = null;
    }
}
