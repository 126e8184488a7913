/*
 * Tests the main screen of a returning user. It covers the drawer's tabs and rows, the tab kept
 * across a re-creation, the links of content rows and the review row. It also covers the card
 * shown when a content update changes a watched place's zones. Each test sets up a user watching
 * Manila before launching, so the main screen is reached without setup. Started activities are
 * read either with AppRun.next(), which shows them, or straight from the shadow application when
 * only the intent is checked.
 */
package com.garmerex.gdpc.main.hzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.garmerex.gdpc.main.hzd.fragment.AlertListFragment;
import com.garmerex.gdpc.main.hzd.fragment.ContentFragment;
import com.garmerex.gdpc.main.hzd.fragment.MapHolderFragment;
import com.garmerex.gdpc.main.hzd.location.MonitoredLocationActivity;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.storm.ui.activity.StormWebActivity;
import com.garmerex.storm.ui.activity.VideoPlayerActivity;
import com.garmerex.storm.ui.model.descriptor.PageDescriptor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Rule
	public final AppRun run = new AppRun();

	@Test
	public void theDrawerListsTheTabsOfAppJsonAndItsRowsAndAChosenTabShowsItsFragmentAfterARecreation() throws Exception
	{
		run.returningUser(AppRun.place("Manila", 14.6, 121.0));
		MainActivity main = (MainActivity) run.launch();

		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.menu_container);
		assertEquals("the toolkit page has its own row", 3, tabs.getChildCount());
		assertEquals("Map", ((TextView) tabs.getChildAt(1).findViewById(R.id.title)).getText().toString());
		// The first tab, the alert list, is shown on launch; clicking the second row switches the
		// holder to the map.
		assertTrue(shown(main) instanceof AlertListFragment);
		tabs.getChildAt(1).performClick();
		run.idle();
		assertTrue(shown(main) instanceof MapHolderFragment);

		// The main screen as the app started it, re-created (e.g. turned) once a content tab is chosen
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		((ViewGroup) screen.get().findViewById(R.id.menu_container)).getChildAt(2).performClick();
		run.idle();
		assertTrue(shown(screen.get()) instanceof ContentFragment);
		assertEquals("Be prepared", screen.get().getSupportActionBar().getTitle());
		screen.recreate();
		run.idle();
		// The chosen tab index, 2, survives recreate(), and its fragment is shown again.
		assertEquals(2, screen.get().getSelectedTab());
		assertTrue(shown(screen.get()) instanceof ContentFragment);
		// Re-creation must not add a second drawer to left_menu.
		assertEquals("one drawer", 1, ((ViewGroup) screen.get().findViewById(R.id.left_menu)).getChildCount());

		// Parallel arrays: the row at each index must start the screen at the same index, and only
		// the language row sets switching_language.
		int[] rows = {R.id.nav_settings, R.id.nav_language, R.id.nav_alert_settings, R.id.nav_toolkit};
		Class<?>[] screens = {SettingsActivity.class, SettingsActivity.class, MonitoredLocationActivity.class, ToolkitActivity.class};
		for (int row = 0; row < rows.length; row++)
		{
			main.findViewById(rows[row]).performClick();
			// getNextStartedActivity also removes the intent, so each loop step reads only the
			// start its own click made.
			Intent started = shadowOf(run.app).getNextStartedActivity();
			assertEquals(screens[row].getName(), started.getComponent().getClassName());
			assertEquals(rows[row] == R.id.nav_language, started.getBooleanExtra("switching_language", false));
		}
		// A language switch page opens the settings at the language choice
		main.onTabSelected(0, new PageDescriptor("app://native/pages/language_switch", "NativePage"));
		Intent language = shadowOf(run.app).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), language.getComponent().getClassName());
		assertTrue(language.getBooleanExtra("switching_language", false));
		main.findViewById(R.id.nav_review).performClick();
		// The review row opens the store page for this package by a market URI.
		assertEquals("market://details?id=" + run.app.getPackageName(), shadowOf(run.app).getNextStartedActivity().getDataString());
	}

	@Test
	public void withNoStoreAppTheReviewRowOpensNothing() throws Exception
	{
		run.returningUser(AppRun.place("Manila", 14.6, 121.0));
		MainActivity main = (MainActivity) run.launch();
		// With activity checks on, Robolectric refuses a start that no installed activity
		// resolves, as on a device with no store app, so the review click starts nothing.
		shadowOf(run.app).checkActivities(true);

		main.findViewById(R.id.nav_review).performClick();
		assertNull(shadowOf(run.app).getNextStartedActivity());
	}

	@Test
	public void aContentRowsLinkOpensItsPageAWebPageOrAVideo() throws Exception
	{
		run.returningUser(AppRun.place("Manila", 14.6, 121.0));
		MainActivity main = (MainActivity) run.launch();
		((ViewGroup) main.findViewById(R.id.menu_container)).getChildAt(2).performClick();
		run.idle();

		row(main, "Floods").performClick();
		Activity floods = run.next();
		assertEquals(ContentActivity.class, floods.getClass());
		assertEquals("Floods", ((AppCompatActivity) floods).getSupportActionBar().getTitle());

		// Web and video links are not shown through run.next(); only their intents and extras are
		// checked.
		row(floods, "Flood safety advice on the web").performClick();
		Intent web = shadowOf(run.app).getNextStartedActivity();
		assertEquals(StormWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://www.example.org/floods", web.getStringExtra("extra_file_name"));
		row(floods, "Video: staying safe in a flood").performClick();
		Intent video = shadowOf(run.app).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("https://www.example.org/floods.mp4", video.getStringExtra("stormui.uri"));

		row(floods, "More ways to be prepared").performClick();
		Activity prepare = run.next();
		assertEquals("Be prepared", ((AppCompatActivity) prepare).getSupportActionBar().getTitle());
		shadowOf(prepare).clickMenuItem(android.R.id.home);
		assertTrue("Up closes the page", prepare.isFinishing());
	}

	@Test
	public void aContentUpdateThatChangesTheZonesOfAPlaceShowsTheCardUntilDismissed() throws Exception
	{
		run.returningUser(AppRun.place("Manila", 14.6, 121.0));
		File live = new File(run.content, "live");
		new File(live, "data").mkdir();
		Files.writeString(new File(live, "manifest.json").toPath(), "{\"timestamp\": " + System.currentTimeMillis() / 1000 + "}");
		// Read from the bundled zones asset and edited; replaceFirst changes only the first "25"
		// in the text.
		String zones = new String(run.app.getAssets().open("data/zones.json").readAllBytes(), "UTF-8");
		// Fire warnings (37) join the alerts allowed in Metro Manila
		Files.writeString(new File(live, "data/zones.json").toPath(), zones.replaceFirst("25", "25, 37"));

		run.launch();
		// The first launch only brings the update in, and the card is looked for on a second
		// launch once a zone difference is known.
		run.await("the update", () -> !UserManager.getInstance().getZonesDifference().isEmpty());

		MainActivity main = (MainActivity) run.launch();
		ViewGroup cards = (ViewGroup) main.findViewById(R.id.card_holder);
		assertEquals("Alert areas changed", ((TextView) ((ViewGroup) cards.getChildAt(0)).getChildAt(0)).getText().toString());
		main.findViewById(R.id.dismiss).performClick();
		assertEquals(0, cards.getChildCount());
		// A third launch shows no card, so the dismissal is kept beyond the screen it was made on.
		assertNull(((MainActivity) run.launch()).findViewById(R.id.dismiss));
	}

	private static Object shown(MainActivity main)
	{
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
	}

	/**
	 * The row of the content page with that title, as its list shows it
	 */
	private static View row(Activity activity, String title)
	{
		// The list is taken as the fragment holder's first child, and a row's title as the first
		// child of its second child; another layout fails with a cast or null error.
		AbsListView list = (AbsListView) ((ViewGroup) activity.findViewById(R.id.fragment_holder)).getChildAt(0);
		for (int position = 0; position < list.getCount(); position++)
		{
			// A null convert view makes the adapter build each row afresh, so rows off the screen
			// are found as well.
			View row = list.getAdapter().getView(position, null, list);
			if (title.equals(((TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0)).getText().toString()))
			{
				return row;
			}
		}
		throw new AssertionError("No row " + title);
	}
}
