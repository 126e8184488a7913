/*
 * Hosts the navigation drawer and a fragment area. onCreate builds the tabbed page named by the
 * stormui.uri extra. The tab is chosen from saved state, otherwise from a matching page src extra,
 * otherwise 0. onCreate then installs the drawer fragment, which reports later choices back
 * through onTabSelected, and shows the chosen tab. It can also add a dismissible card when
 * monitored zones have grown. A bus registration made in onCreate is released in onDestroy.
 */
package com.garmerex.gdpc.main.hzd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.gdpc.lib.helper.BusHelper;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.fragment.NavigationDrawerFragment;
import com.garmerex.gdpc.model.AlertZoneDifference;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.storm.ui.model.descriptor.PageDescriptor;
import com.garmerex.storm.ui.model.descriptor.TabbedPageDescriptor;
import com.garmerex.storm.ui.model.page.TabbedPageCollection;
import com.facebook.appevents.AppEventsLogger;

/**
 * MainActivity
 *
 * <p>
 *     Application main activity.
 *     Handles initial loading of the navigation drawer fragment.
 * </p>
 */
@Views.Injectable
public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.OnTabSelectedListener
{
	/**
	 * Matched against each tab descriptor's src to preselect a tab on launch.
	 */
	public static final String EXTRA_SELECTED_PAGE_SRC = "selected_page_name_extra";

	private static final String EXTRA_SELECTED_TAB = "tab";

	@Views.InjectView
	private Toolbar toolbar;

	@Views.InjectView
	private DrawerLayout drawer;

	private NavigationDrawerFragment fragment;
	private Fragment currentFragment;
	/**
	 * Index into the tabbed page's list. It is saved across recreation and defaults to 0.
	 */
	private int selectedTab = 0;

	public int getSelectedTab()
	{
		return selectedTab;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawer_activity_view);
        /* Inject views and events */
		Views.inject(this);
		BusHelper.getInstance().register(this);

		// Expects the launching intent to carry extras, as the intent built for a tabbed start
		// page does.
		Bundle extras = getIntent().getExtras();
		String pageUri = extras.getString("stormui.uri");
		TabbedPageCollection page = null;
		if (!TextUtils.isEmpty(pageUri)) page = UiSettings.getInstance().getViewBuilder().buildTabbedPage(Uri.parse(pageUri));

		// Saved state takes priority, so recreation keeps the tab the user was on rather than the
		// launch extra.
		if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_SELECTED_TAB))
		{
			selectedTab = savedInstanceState.getInt(EXTRA_SELECTED_TAB);
		}
		else if (page != null)
		{
			String selected_page_src = getIntent().getStringExtra(EXTRA_SELECTED_PAGE_SRC);
			if(selected_page_src != null)
			{
				// The first matching src wins. Example: a src equal to the third descriptor's
				// gives tab 2, and no match leaves the current value.
				for(int i = 0; i < page.getPages().size(); i++)
				{
					TabbedPageDescriptor descriptor = page.getPages().get(i);
					if (descriptor.getSrc() != null && descriptor.getSrc().equals(selected_page_src))
					{
						selectedTab = i;
						break;
					}
				}
			}
		}

		setSupportActionBar(toolbar);
		showDrawerToggle();

		setTheme();

		// The drawer receives the same extras, so it builds the same page URI as this activity.
		NavigationDrawerFragment fragment = (NavigationDrawerFragment) NavigationDrawerFragment.instantiate(this, NavigationDrawerFragment.class.getName(), getIntent().getExtras());
		fragment.setOnTabSelectedListener(this);

		getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.left_menu, fragment)
			.disallowAddToBackStack()
			.commit();

		if (page != null)
		{
			// The chosen index must lie within the page list, since it indexes the array directly.
			onTabSelected(selectedTab, (TabbedPageDescriptor) page.getPages().toArray()[selectedTab]);
		}

		if (showZonesChangedCard()) {
			final FrameLayout layout = (FrameLayout) findViewById(R.id.card_holder);
			View view = LayoutInflater.from(this).inflate(R.layout.card_zones_changes, layout, false);
			LocalisationHelper.localise(view);
			view.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the card and recording the difference as seen makes
					// showZonesChangedCard return false from then on.
					layout.removeAllViews();
					UserManager.getInstance().setHasSeenDifference(true);
				}
			});
			layout.addView(view);
		}
	}

	/**
	 * Returns at the first location whose difference is positive, true only if the user has not
	 * seen it yet. An empty map or one with no positive differences gives false.
	 */
	public boolean showZonesChangedCard() {
		if (UserManager.getInstance().getZonesDifference() != null && UserManager.getInstance().getZonesDifference().size() > 0) {
			for (MonitoredLocation location : UserManager.getInstance().getZonesDifference().keySet()) {
				if (UserManager.getInstance().getZonesDifference().get(location).getDifference() == AlertZoneDifference.DIFFERENCE_POSITIVE) {
					return ! UserManager.getInstance().hasSeenDifference();
				}
			}
		}

		return false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The tab is written before super, together with the state the framework saves.
		outState.putInt(EXTRA_SELECTED_TAB, selectedTab);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Show the drawer toggle
	 */
	public void showDrawerToggle()
	{
		// The same string resource describes both opening and closing the drawer.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.open_play_desc, R.string.open_play_desc)
		{
			/** Hides the soft keyboard while the drawer slides. */
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset)
			{
				super.onDrawerSlide(drawerView, slideOffset);
				if (getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
			}
		};

		// Set the drawer toggle as the DrawerListener
		drawer.setDrawerListener(toggle);
		// Matches the toolbar icon to whether the drawer is currently open.
		toggle.syncState();
	}

    /**
     * Handle the user selecting a tab (from the tab listener)
     *
     * @param which index of the selected tab
     * @param pageDescriptor descriptor of the page to show
     */
    @SuppressWarnings("unchecked")
	@Override
    public void onTabSelected(int which, PageDescriptor pageDescriptor)
    {
    	supportInvalidateOptionsMenu();
		drawer.closeDrawers();

		FragmentIntent intent = UiSettings.getInstance().getIntentFactory().getFragmentIntentForPageDescriptor(pageDescriptor);
		// When the page resolves to an Activity class, a new screen starts instead of replacing
		// the fragment.
		if (intent != null && Activity.class.isAssignableFrom(intent.getFragment()))
		{
			// A page that is a screen of its own, such as the language switch, opens that screen.
			startActivity(new Intent(this, intent.getFragment()).putExtras(intent.getArguments()));
		}
		else if (intent != null)
		{
			// An empty bundle ensures the fragment always receives non-null arguments.
			if (intent.getArguments() == null) {
				intent.setArguments(new Bundle());
			}

			Fragment fragment = Fragment.instantiate(this, intent.getFragment().getName(), intent.getArguments());
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_holder, fragment);
			transaction.commit();
		}

        // Updated even when an activity was started, so the saved tab then points at that page.
        selectedTab  = which;

        supportInvalidateOptionsMenu();
    }

	public void setTheme()
	{
		boolean developerMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("developer_mode", BuildConfig.DEBUG);
		if (developerMode)
		{
			// Tints the toolbar only in developer mode, the same preference BootActivity reads.
			toolbar.setBackgroundDrawable(new ColorDrawable(0xFF76C84D));
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Matches the bus registration made in onCreate.
		BusHelper.getInstance().unregister(this);
	}
}
