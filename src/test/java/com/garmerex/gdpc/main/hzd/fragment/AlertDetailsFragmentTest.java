/*
 * Tests the alert details screen, opened from a hub row or by an alert id as from a push. It
 * covers texts, map shapes, people to call, the linked page, a re-fetch on recreation, the places
 * settings round trip and a sync that fails after closing. openListedAlert builds a user, links a
 * contact to the first place and taps the alert's hub row. It relies on AlertListFragmentTest.hub
 * and ids for this. shown waits for the fragment's progress view to go GONE. The server side is
 * run.alerts and the StandInServer host "alerts.example", which one test re-registers to fail.
 */
package com.garmerex.gdpc.main.hzd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garmerex.alerts.model.User;
import com.garmerex.gdpc.lib.event.MonitoredLocationChangedEvent;
import com.garmerex.gdpc.lib.helper.BusHelper;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.main.hzd.AlertDetailsActivity;
import com.garmerex.gdpc.main.hzd.AppRun;
import com.garmerex.gdpc.main.hzd.Contacts;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.location.MonitoredLocationSettingsActivity;
import com.garmerex.standin.StandInServer;
import com.garmerex.storm.ui.fragment.StormStaticFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AlertDetailsFragmentTest
{
	@Rule
	public final AppRun run = new AppRun();

	/**
	 * A returning user with two places, the first with Ann Lee among its people, opens the hub's row of an alert
	 */
	private AlertDetailsFragment openListedAlert(String id) throws Exception
	{
		// Place index 0 is London and index 1 is Sacramento; later tests rename index 1.
		User user = run.returningUser(AppRun.place("London", 51.5072, -0.1276), AppRun.place("Sacramento", 38.5816, -121.4944));
		Contacts.install();
		// The contacts preferences map a place identifier to contact ids. Here the first place
		// gets id 7, which the first test expects to read "Call Ann Lee".
		run.app.getSharedPreferences("contacts", 0).edit().putStringSet(user.getLocations()[0].getIdentifier(), Collections.singleton("7")).apply();
		AlertListFragment hub = AlertListFragmentTest.hub(run);
		ListView list = hub.getListView();
		// List positions count header views, so the row is the header count plus the alert's
		// adapter index. For example, one header and index 1 give position 2.
		shadowOf(list).performItemClick(list.getHeaderViewsCount() + AlertListFragmentTest.ids(hub).indexOf(id));
		return shown(run.next());
	}

	private AlertDetailsFragment shown(Activity details) throws Exception
	{
		AlertDetailsFragment fragment = (AlertDetailsFragment) ((FragmentActivity) details).getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
		// A GONE progress view is taken to mean the alert has loaded. Each call waits again, which
		// the recreation test depends on.
		run.await("the alert's details", () -> fragment.progress.getVisibility() == View.GONE);
		return fragment;
	}

	@Test
	public void aListedAlertShowsItsTextsShapesPeopleAndPage() throws Exception
	{
		AlertDetailsFragment details = openListedAlert("flood-thames");

		assertEquals("Flood Warning", details.title.getText().toString());
		assertTrue(details.location.getText().toString().startsWith("London"));
		assertTrue(details.time.getText().toString().matches("Issued .+ by NOAA"));
		assertEquals("Flood warning on the Thames", details.description.getText().toString());
		details.toggle.performClick();
		// After the toggle, the description allows 100 lines and the button reads "Show less".
		assertEquals(100, details.description.getMaxLines());
		assertEquals("Show less", details.toggle.getText().toString());

		GoogleMap map = details.mapFragment.getMap();
		assertEquals(2, map.getMarkers().size());
		assertEquals(1, map.getCircles().size());
		assertEquals(1, map.getPolygons().size());
		TextView person = details.contactContainer.getChildAt(0).findViewById(R.id.name);
		assertEquals("Call Ann Lee", person.getText().toString());
		StormStaticFragment page = (StormStaticFragment) details.getFragmentManager().findFragmentById(R.id.storm_content);
		assertEquals("cache://pages/floods.json", page.getArguments().getString("stormui.uri"));
	}

	@Test
	public void aTrackedPlaceTheServerHoldsAsAPointIsPinnedOnTheHubAndInTheDetails() throws Exception
	{
		User user = run.returningUser(AppRun.place("London", 51.5072, -0.1276));
		AlertListFragment hub = AlertListFragmentTest.hub(run);
		// The user's record is edited directly on the alerts server. It gets a GeoJSON Point in
		// longitude, latitude order and is marked tracked.
		JsonObject place = run.alerts.users.get(user.getId()).getAsJsonArray("locations").get(0).getAsJsonObject();
		place.add("region", JsonParser.parseString("{\"type\": \"Point\", \"coordinates\": [-0.1276, 51.5072]}"));
		place.getAsJsonObject("options").addProperty("tracked", true);
		// Posting the changed-location event makes the hub load again. The wait ends when loading
		// is GONE.
		BusHelper.getInstance().post(new MonitoredLocationChangedEvent(user.getLocations()[0]));
		run.await("the alerts again", () -> hub.getLoadingContainer().getVisibility() == View.GONE);
		ListView list = hub.getListView();
		shadowOf(list).performItemClick(list.getHeaderViewsCount() + AlertListFragmentTest.ids(hub).indexOf("flood-thames"));

		GoogleMap map = shown(run.next()).mapFragment.getMap();
		// The tracked point adds a third marker, and no circle is drawn.
		assertEquals("the alert, the place and its point", 3, map.getMarkers().size());
		assertEquals(0, map.getCircles().size());
	}

	@Test
	public void openedByIdAsFromAPushItFetchesTheAlertAgainOnEachCreation() throws Exception
	{
		run.returningUser(AppRun.place("London", 51.5072, -0.1276));
		// noCache is set, as a push would open the screen.
		Intent push = new Intent(run.app, AlertDetailsActivity.class).putExtra("alertId", "quake-tokyo").putExtra("noCache", true);
		ActivityController<AlertDetailsActivity> controller = Robolectric.buildActivity(AlertDetailsActivity.class, push).setup();
		assertEquals("Earthquake near Tokyo", shown(controller.get()).description.getText().toString());

		controller.recreate();
		// After recreate, shown waits for a fresh load again, and the title is checked this time.
		assertEquals("Earthquake", shown(controller.get()).title.getText().toString());
	}

	@Test
	public void theLocationsButtonOpensThePlacesSettingsAndTheChangedPlaceIsSavedAndSynced() throws Exception
	{
		AlertDetailsFragment details = openListedAlert("fire-sacramento");
		details.locationsButton.performClick();
		// The intent is kept so it can both build the settings screen and be passed back with the
		// result.
		ShadowActivity.IntentForResult settings = shadowOf(details.getActivity()).getNextStartedActivityForResult();
		// The settings activity is built directly from that intent, because the details activity
		// only recorded the start.
		ActivityController<MonitoredLocationSettingsActivity> screen = Robolectric.buildActivity(MonitoredLocationSettingsActivity.class, settings.intent).setup();
		((EditText) screen.get().findViewById(R.id.name)).setText("Lake cabin");
		// Pressing Up sets the screen's result. The screen is then driven to destroy before the
		// result is delivered.
		shadowOf(screen.get()).clickMenuItem(android.R.id.home);
		screen.pause().stop().destroy();

		// Hands the settings screen's result code and intent back to the details activity.
		shadowOf(details.getActivity()).receiveResult(settings.intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
		String id = UserManager.getInstance().getUser().getId();
		// Waits until the server's copy of the user contains the new name.
		run.await("the sync", () -> run.alerts.users.get(id).toString().contains("Lake cabin"));
		// Re-initialised so the user is read again, then index 1 (Sacramento) must carry the new
		// name.
		UserManager.getInstance().initialise(run.app);
		assertEquals("Lake cabin", UserManager.getInstance().getUser().getLocations()[1].getName());
	}

	@Test
	public void aPlaceSyncThatFailsOnceTheDetailsAreClosedShowsNothing() throws Exception
	{
		run.returningUser(AppRun.place("London", 51.5072, -0.1276));
		Intent push = new Intent(run.app, AlertDetailsActivity.class).putExtra("alertId", "flood-thames");
		ActivityController<AlertDetailsActivity> controller = Robolectric.buildActivity(AlertDetailsActivity.class, push).setup();
		AlertDetailsFragment details = shown(controller.get());
		// Registered after the details have loaded, so only the later place sync gets the 503.
		StandInServer.register("alerts.example", exchange -> StandInServer.send(exchange, 503, "text/plain", "down"));

		// Called directly with request code 1 and location index 0. The activity is then destroyed
		// before the failed answer arrives.
		details.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("locationIndex", 0));
		controller.pause().stop().destroy();
		// Gives the failing request time to finish, after which no toast may have been shown.
		run.settle(1000);
		assertNull(ShadowToast.getLatestToast());
	}
}
