/*
 * A list preference whose dialog shows skins built from its entries, and whose summary is the
 * label of the selected entry. When the dialog is built, SkinAdapter reads the preference's
 * entries and entry values by index. It renders each row either as the label or as a drawable
 * thumbnail found by the name in the entry value. Closing the dialog with a positive result
 * refreshes the summary, and getSummary returns the same label, or "-" when no entry is selected.
 */
package sk.beltaro.utils.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import sk.beltaro.utils.UiIds;

/**
 * Preference which is able to display summary (list selection value). Also provide skins in dialog layout.
 */
public class SkinPreferenceSummary extends ListPreference
{
	private boolean clickSuppressed = false;

	public SkinPreferenceSummary(Context context)
	{
		super(context);
	}

	public SkinPreferenceSummary(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		SkinAdapter skinAdapter = new SkinAdapter(getContext(), UiIds.LayoutIds.component_list_item_skin);
		// The preference itself is passed as the dialog's click listener, so it receives the
		// clicks on the adapter's rows.
		builder.setAdapter(skinAdapter, this);

		super.onPrepareDialogBuilder(builder);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);

		if (positiveResult)
		{
			// The summary changes only when a choice is confirmed, so cancelling the dialog keeps
			// the old text.
			setSummary(getSelectedEntryText());
		}
	}

	@Override
	public CharSequence getSummary()
	{
		return getSelectedEntryText();
	}

	@Override
	protected void onClick()
	{
		// The dialog opens only while clickSuppressed is false.
		if (!clickSuppressed)
			super.onClick();
	}

	public String getSelectedEntryText()
	{
		// Returns "-" when the current value matches no entry, for example before anything has
		// been selected.
		return getEntry() != null ? getEntry().toString() : "-";
	}

	public class SkinAdapter extends ArrayAdapter
	{
		private Context context;
		private CharSequence[] entries;
		private CharSequence[] entryValues;

		public SkinAdapter(Context context, int resource)
		{
			super(context, resource);
			this.context = context;

			// Labels and drawable names come from the enclosing preference's two arrays and are
			// paired by index.
			entries = getEntries();
			entryValues = getEntryValues();
		}

		@Override
		public int getCount()
		{
			// The row count follows the labels array; if entryValues is shorter, the bounds check
			// in getView leaves the extra rows unfilled.
			return entries.length;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;

			// A recycled row is reused, and a new row is inflated only when none is passed in.
			if (row == null)
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(UiIds.LayoutIds.component_list_item_skin, null);
			}

			// A position past the end of either array returns the row without setting its text or
			// image.
			if (position < entries.length && position < entryValues.length)
			{
				TextView textView = (TextView) row.findViewById(UiIds.ViewIds.txtSkinName);
				textView.setText(entries[position]);

				ImageView imageView = (ImageView) row.findViewById(UiIds.ViewIds.imgSkinThumbnail);
				Resources resources = context.getResources();
				String packageName = context.getPackageName();
				// The entry value is used as a drawable resource name in this package;
				// getIdentifier returns 0 when no drawable has that name.
				int resId = resources.getIdentifier(entryValues[position].toString(), "drawable", packageName);
				imageView.setImageResource(resId);

				// The first entry is shown as text only, the others as a thumbnail
				if(position==0)
				{
					imageView.setVisibility(View.GONE);
					textView.setVisibility(View.VISIBLE);
				}
				else
				{
					imageView.setVisibility(View.VISIBLE);
					textView.setVisibility(View.GONE);
				}
			}

			return row;
		}
	}
}
