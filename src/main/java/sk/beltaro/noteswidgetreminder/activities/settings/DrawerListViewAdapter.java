/*
 * Renders drawer rows from a held list of DrawerItem, using either an item layout or a separator
 * layout for each row. getItemViewType maps a position to an index into the layouts array. getView
 * inflates that layout when no recycled view is given, then fills in the title and icon.
 * getViewTypeCount tells the list how many kinds of recycled view to keep apart, so a recycled row
 * always has the right layout.
 */
package sk.beltaro.noteswidgetreminder.activities.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import res.AppIds;
import res.AppLayouts;

import sk.beltaro.noteswidgetreminder.model.DrawerItem;

public class DrawerListViewAdapter extends ArrayAdapter<DrawerItem> {

	/**
	 * Indexed by getItemViewType: 0 is a normal row, 1 is a separator.
	 */
	private int[] layouts = {AppLayouts.DRAWER_ITEM, AppLayouts.DRAWER_SEPARATOR};
	private Context context;
	private List<DrawerItem> items;

	public DrawerListViewAdapter(Context context, int resource, List<DrawerItem> objects) {
		// The list is not handed to the superclass, so getCount and getView read the items field
		// instead.
		super(context, resource);
		this.context = context; 
		this.items = objects;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;

		DrawerItem item = items.get(position);
		if (item != null && DrawerItem.ID_SEPARATOR.equals(item.getId())) {
			type = 1;
		}

		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(layouts[getItemViewType(position)], null);
		}

		DrawerItem item = items.get(position);
		if (item != null) {
			TextView title = (TextView) convertView.findViewById(AppIds.DRAWER_ITEM_TITLE);
			ImageView icon = (ImageView) convertView.findViewById(AppIds.DRAWER_ITEM_ICON);

			if (title != null) {
				title.setText(item.getTitle());
			}
			if (icon != null) {
				int resIcon = item.getIcon();
				icon.setBackgroundResource(resIcon);
				icon.setVisibility(resIcon == 0 ? View.GONE : View.VISIBLE);
			}
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return layouts.length;
	}

}
