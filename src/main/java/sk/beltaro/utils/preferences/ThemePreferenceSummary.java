/*
 * A list preference whose choice dialog shows one row per theme, with the theme name, a preview
 * drawable chosen from the entry value and the device wallpaper behind it. The summary is always
 * the current entry's text. While clicks are blocked, the row is dimmed and tapping it does not
 * open the dialog.
 */
package sk.beltaro.utils.preferences;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import sk.beltaro.utils.R;

public class ThemePreferenceSummary extends ListPreference
{
	/**
	 * When true, onClick skips opening the dialog and onBindView draws the row at 30% opacity.
	 */
	private boolean clickBlocked = false;

	public ThemePreferenceSummary(Context context)
	{
		super(context);
	}

	public ThemePreferenceSummary(Context context, AttributeSet at)
	{
		super(context, at);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		// The preference itself receives the dialog's item clicks as a
		// DialogInterface.OnClickListener.
		builder.setAdapter(new ThemeAdapter(getContext(), R.layout.component_list_item_theme), this);
		super.onPrepareDialogBuilder(builder);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		// The text shown always comes from getSummary; setSummary here makes the list refresh
		// after a new choice.
		if (positiveResult)
			setSummary(getEntryText());
	}

	@Override
	public CharSequence getSummary()
	{
		return getEntryText();
	}

	@Override
	protected void onClick()
	{
		if (!clickBlocked)
			super.onClick();
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);
		if (clickBlocked)
			view.setAlpha(0.3f);
		else
			view.setAlpha(1);
	}

	public String getEntryText()
	{
		// getEntry is null when the stored value matches no entry value, so "-" is shown instead.
		return getEntry() != null ? getEntry().toString() : "-";
	}

	public void blockClicks(boolean blockClicks, final Preference.OnPreferenceClickListener listener)
	{
		this.clickBlocked = blockClicks;
		// The listener is installed only when blocking; passing false leaves any earlier listener
		// in place.
		if (blockClicks)
			this.setOnPreferenceClickListener(listener);
	}

	public class ThemeAdapter extends ArrayAdapter
	{
		private Context context;
		private CharSequence[] entries;
		private CharSequence[] entryValues;
		private int layoutResId = 0;

		public ThemeAdapter(Context context, int layoutResource)
		{
			super(context, layoutResource);
			this.context = context;

			entries = ThemePreferenceSummary.this.getEntries();
			entryValues = ThemePreferenceSummary.this.getEntryValues();
			this.layoutResId = layoutResource;
		}

		@Override
		public int getCount()
		{
			// The row count follows entries, so entryValues must be at least as long for every row
			// to be filled.
			return entries.length;
		}

		@Override
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View itemView = convertView;

			if (itemView == null)
			{
				LayoutInflater theInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent, so the layout's root params are not applied.
				itemView = theInflater.inflate(layoutResId, null);
			}

			// If the two arrays differ in length, rows beyond the shorter one stay unfilled.
			if (position >= entries.length || position >= entryValues.length)
				return itemView;

			try
			{
				// Failures while reading the wallpaper are swallowed so the row still shows its
				// name and preview.
				ImageView backgroundView = (ImageView) itemView.findViewById(R.id.themeBackground);
				WallpaperManager sWallpaperManager = WallpaperManager.getInstance(context);
				Drawable mDrawable = sWallpaperManager.getDrawable();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					backgroundView.setImageDrawable(mDrawable);
			}
			catch (Exception e)
			{
			}

			((TextView) itemView.findViewById(R.id.themeName)).setText(entries[position]);

			// Preview image is looked up as drawable "theme_<lowercased entry value>"
			((ImageView) itemView.findViewById(R.id.themeImage)).setImageResource(context.getResources().getIdentifier("theme_" + entryValues[position].toString().toLowerCase(Locale.getDefault()), "drawable", context.getPackageName()));

			return itemView;
		}

		@Override
		public Object getItem(int position)
		{
			// Rows are identified only by position; no item object or id is exposed.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}
	}
}
