/*
 * Hosts FragmentSettings inside a PreferenceActivity that uses an AppCompatDelegate for its
 * toolbar, plus a navigation drawer of help, rating and upgrade links. The theme is chosen from
 * preferences before the platform onCreate, and each lifecycle step is forwarded to the delegate.
 * Drawer rows come from getItems, are drawn by DrawerListViewAdapter and are handled by
 * DrawerItemClickListener. The options menu can save and close, restore default preferences, or
 * restart the activity in the other theme. The widget update service is notified by the OK or
 * restore action, or otherwise in onStop.
 */
package sk.beltaro.noteswidgetreminder.activities.settings;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import res.AnimIds;
import res.AppDrawables;
import res.AppIds;
import res.AppLayouts;
import res.AppMenus;
import res.AppStrings;
import res.AppThemes;

import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.model.DrawerItem;
import sk.beltaro.noteswidgetreminder.services.UpdateService;
import sk.beltaro.utils.components.CircleImageView;

import notes.AppUtils;

import rating.RateListener;
import rating.RateReminder;

public class SettingsActivity extends PreferenceActivity {

	public static String SETTINGS_AGENDA = "SETTINGS_AGENDA";
	public static String SETTINGS_MONTH = "SETTINGS_MONTH";
	
	private DrawerLayout mDrawerLayout;
	private ListView drawerList;
	private LinearLayout drawerContent;
	private ArrayList<DrawerItem> drawerItems;

	private Toolbar toolbar;
	private ActionBarDrawerToggle mDrawerToggle;
	private AppCompatDelegate mDelegate;
	private String fragmentType;
	private PreferencesHandler prefHandler;

	/**
	 * Avatar tap counter for trial users: max taps within 10000 ms of the first tap open the promo
	 * code dialog, and start holds the time of that first tap.
	 */
	private int max = 10;
	private int count = 0;
	private long start = 0;

	/**
	 * Set once OK or restore has already notified the update service, so onStop skips its own
	 * notification.
	 */
	private boolean menuAction = false;

	/**
	 * Only positions above 0 are marked checked, so the first row is never left checked.
	 */
	private void closeDrawer(int position) {
		if (position > 0) {
			drawerList.setItemChecked(position, true);
		}
		mDrawerLayout.closeDrawer(drawerContent);
		// reset the avatar tap counter
		count = 0;
	}

	/**
	 * menuAction is set before finish, so the onStop that follows does not send a second
	 * notification.
	 */
	private void doActionOk() {
		menuAction = true;
		notifyUpdateService("BELTARO_NOTES_WIDGETACTION_DATAPROVIDER_CHANGE"); 
		finish();
	}

	private void doActionRestore() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getString(AppStrings.RESTORE_TITLE));
		dialogBuilder.setMessage(getString(AppStrings.RESTORE_MESSAGE));

		dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Runs only on confirmation; cancelling leaves the preferences and the activity
				// unchanged.
				prefHandler.resetPreferences(SettingsActivity.this);
				menuAction = true;
				notifyUpdateService("BELTARO_NOTES_WIDGETACTION_DATAPROVIDER_CHANGE"); 
				finish();
			}
		});
		dialogBuilder.setNegativeButton(android.R.string.cancel, null);

		dialogBuilder.show();
	}

	/**
	 * The activity finishes and relaunches with the same intent action, because the theme is
	 * applied only in onCreate, before the views are built.
	 */
	private void doActionSwitchTheme() {
		prefHandler.toggleDarkTheme();
		finish();
		Intent intent = new Intent(this, SettingsActivity.class);
		intent.setAction(fragmentType);
		startActivity(intent);
	}

	/**
	 * Created lazily on first use, so every lifecycle forward and the content view share one
	 * delegate.
	 */
	private AppCompatDelegate getDelegate() {
		if (mDelegate == null) {
			mDelegate = AppCompatDelegate.create(this, null);
		}
		return mDelegate;
	}

	/**
	 * The buy-pro row and its separator appear only when AppUtils.isPro2 is false, and the
	 * translation row only for Norwegian, Finnish or Swedish locales. Example: a pro user with
	 * English gets six rows, and a non-pro user with Finnish gets nine.
	 */
	private ArrayList<DrawerItem> getItems() {
		ArrayList<DrawerItem> list = new ArrayList<DrawerItem>();

		if (!AppUtils.isPro2(this)) {
			list.add(new DrawerItem(DrawerItem.ID_BUY_PRO, AppDrawables.BUY_PRO_ICON, getString(AppStrings.BUY_PRO_TITLE), getString(AppStrings.BUY_PRO_SUMMARY)));
			list.add(new DrawerItem(DrawerItem.ID_SEPARATOR, getString(AppStrings.SEPARATOR_PRO)));
		}

		list.add(new DrawerItem(DrawerItem.ID_FAQ, AppDrawables.FAQ_ICON, getString(AppStrings.FAQ_TITLE), ""));
		list.add(new DrawerItem(DrawerItem.ID_POLICY, AppDrawables.POLICY_ICON, getString(AppStrings.POLICY_TITLE), ""));
		list.add(new DrawerItem(DrawerItem.ID_OTHERS, AppDrawables.OTHERS_ICON, getString(AppStrings.OTHERS_TITLE), ""));

		list.add(new DrawerItem(DrawerItem.ID_SEPARATOR, getString(AppStrings.SEPARATOR_GENERAL)));

		list.add(new DrawerItem(DrawerItem.ID_WRITE_ME, AppDrawables.WRITE_ME_ICON, getString(AppStrings.WRITE_ME_TITLE), ""));
		list.add(new DrawerItem(DrawerItem.ID_RATE, AppDrawables.RATE_ICON, getString(AppStrings.RATE_TITLE), ""));

		String lang = Locale.getDefault().getLanguage();
		String[] translators = new String[] {"no", "fi", "sv"};
		List<String> translated = Arrays.asList(translators);
		if (translated.contains(lang)) {
			list.add(new DrawerItem(DrawerItem.ID_TRANSLATION, AppDrawables.TRANSLATION_ICON, "Help with translation", ""));
		}

		return list;
	}

	/**
	 * Returns the delegate's action bar, which exists only after setSupportActionBar has installed
	 * the toolbar.
	 */
	private ActionBar getSupportActionBar(Toolbar toolbar) {
		return getDelegate().getSupportActionBar();
	}

	private void setSupportActionBar(Toolbar toolbar) {
		getDelegate().setSupportActionBar(toolbar);
	}

	/**
	 * True only when the app is not exempt from battery optimizations and the first-time warning
	 * flag is false.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private boolean shouldDisplayWarningInActionBar() {
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		if (!pm.isIgnoringBatteryOptimizations(this.getPackageName())) {
			return !prefHandler.isFirstTimeWarning();  
		}
		return false;
	}

	/**
	 * Passes the action to UpdateService as enqueued work instead of starting the service
	 * directly.
	 */
	public void notifyUpdateService(String action) {
		Intent serviceIntent = new Intent(this, UpdateService.class);
		serviceIntent.setAction(action);
		UpdateService.enqueueWork(this, serviceIntent); 
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {

		prefHandler = PreferencesHandler.getInstance();

		// setTheme must come before super.onCreate and the content view, so the chosen theme
		// applies to every inflated view.
		setTheme(prefHandler.isDarkTheme() ? AppThemes.DARK : AppThemes.LIGHT);

		super.onCreate(savedInstanceState);
		overridePendingTransition(AnimIds.enter, AnimIds.exit);

		// create preferences fragment
		fragmentType = getIntent().getAction();

		setTitle(AppStrings.SETTINGS_TITLE);
		// The fragment transaction is committed before setContentView, but it runs later, once the
		// layout holding the container exists.
		getFragmentManager().beginTransaction().replace(AppIds.SETTINGS_CONTAINER, new FragmentSettings()).commit();
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);
		setContentView(AppLayouts.SETTINGS); 

		toolbar = (Toolbar) findViewById(AppIds.toolbar);
		toolbar.setTitleTextColor(Color.WHITE);

		setSupportActionBar(toolbar);

		mDrawerLayout = (DrawerLayout) findViewById(AppIds.DRAWER_LAYOUT);
		drawerList = (ListView) findViewById(AppIds.DRAWER_LIST);
		drawerContent = (LinearLayout) findViewById(AppIds.DRAWER_CONTENT);

		// Registered as a drawer listener so the home icon follows the drawer's state; syncState
		// in onPostCreate sets its first state.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0);
		mDrawerLayout.addDrawerListener(mDrawerToggle);

		getSupportActionBar(toolbar).setLogo(AppDrawables.APP_LOGO);
		getSupportActionBar(toolbar).setDisplayHomeAsUpEnabled(true);
		getSupportActionBar(toolbar).setHomeButtonEnabled(true);

		drawerItems = getItems();

		drawerList.setAdapter(new DrawerListViewAdapter(this, AppLayouts.DRAWER_ITEM, drawerItems));
		drawerList.setOnItemClickListener(new DrawerItemClickListener());

		CircleImageView avatar = (CircleImageView) findViewById(AppIds.AVATAR);
		TextView tagline = (TextView) findViewById(AppIds.TAGLINE);

		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Context context = SettingsActivity.this;
				if (AppUtils.isTrial(context)) {
					// Example: with max at 10, ten taps where the tenth comes 9000 ms after the
					// first open the dialog and reset the count. A tap 10000 ms or more after the
					// first only resets count to 0, so the next tap starts a new window.
					if (count == 0) {
						start = System.currentTimeMillis();
					}
					count++;
					long ms = System.currentTimeMillis() - start;
					if (ms < 10000) {
						if (count == max) {
							AppUtils.showPromoCodeDialog(SettingsActivity.this, prefHandler);
							count = 0;
						}
					} else {
						count = 0;
					}
				}
			}
		});

		// If the package lookup fails, version stays empty and the label shows only its prefix.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView versionTv = (TextView) findViewById(AppIds.VERSION);
		versionTv.setText(getString(AppStrings.VERSION_LABEL) + " " + version);

		tagline.setText(getString(AppStrings.APP_TAGLINE));

		// Setting a click listener makes the view clickable, so taps on it are consumed and do
		// nothing.
		findViewById(AppIds.PLACEHOLDER).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(AppMenus.SETTINGS, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getDelegate().onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle handles the home button first, opening or closing the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		if (item.getItemId() == AppIds.MENU_OK) {
			doActionOk();
			return true;
		}
		if (item.getItemId() == AppIds.MENU_RESTORE) {
			doActionRestore();
			return true;
		}
		if (item.getItemId() == AppIds.MENU_SWITCH_THEME) {
			doActionSwitchTheme();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() { 
		super.onPause();
		overridePendingTransition(AnimIds.enter, AnimIds.exit);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getDelegate().onPostCreate(savedInstanceState);
		if (mDrawerToggle != null) {
			// Any exception from syncState is ignored so that creation can finish.
			try {
				mDrawerToggle.syncState();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getDelegate().onPostResume();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The rate reminder is skipped while the first-time warning flag is set. Its first
		// constructor number is one week in milliseconds: 1000*60*60*24*7 = 604800000.
		if (!prefHandler.isFirstTimeWarning()) {
			RateReminder reminder = new RateReminder(this, 1000 * 60 * 60 * 24 * 7, 3);
			reminder.showIfDue(this, new RateListener() {
				@Override
				public void doActionRate() {
					AppUtils.rateApp(SettingsActivity.this); 
				}
			});
		}
	}

	class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Separator rows return early, so the drawer stays open and no row is checked; every
			// other row runs its action and then closes the drawer.
			DrawerItem item = drawerItems.get(position);
			if (DrawerItem.ID_SEPARATOR.equals(item.getId())) {
				return;

			} else if (DrawerItem.ID_BUY_PRO.equals(item.getId())) {
				AppUtils.openUnlockDialog(SettingsActivity.this, false);

			} else if (DrawerItem.ID_OTHERS.equals(item.getId())) {
				AppUtils.openDeveloperApps(SettingsActivity.this);

			} else if (DrawerItem.ID_FAQ.equals(item.getId())) {
				AppUtils.openHelpPage(SettingsActivity.this);

			} else if (DrawerItem.ID_POLICY.equals(item.getId())) {
				AppUtils.openStyledTab(getString(AppStrings.policyUrl), SettingsActivity.this);

			} else if (DrawerItem.ID_WRITE_ME.equals(item.getId())) {
				AppUtils.showReportDialog(SettingsActivity.this);

			} else if (DrawerItem.ID_RATE.equals(item.getId())) {
				AppUtils.rateApp(SettingsActivity.this);
				
			} else if (DrawerItem.ID_TRANSLATION.equals(item.getId())) {
				AppUtils.sendFeedbackEmail(SettingsActivity.this, "Translation");
			} 
			closeDrawer(position);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		getDelegate().onStop();
		// Any stop not preceded by OK or restore notifies here, including each time the activity
		// goes to the background.
		if (!menuAction) {
			notifyUpdateService("BELTARO_NOTES_WIDGETACTION_DATAPROVIDER_CHANGE"); 
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// Routes the layout through the delegate, so onCreate's setContentView installs it through
		// AppCompat.
		getDelegate().setContentView(layoutResID);
	}

}
