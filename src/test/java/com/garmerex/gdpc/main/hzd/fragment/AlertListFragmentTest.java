/*
 * Tests the hub, the alert list on the first tab. It covers order and row types, map pins and
 * circles, rebuilding from cache, paging at the list's end, and the no-places and error views. hub
 * and ids are package-level statics so AlertDetailsFragmentTest reuses them. hub launches and
 * waits for the loading container to go GONE. twentyFiveFloods replaces the alerts host's data and
 * creates the returning user, so it must run before hub.
 */
package com.garmerex.gdpc.main.hzd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.gdpc.controller.adapter.AlertsAdapter;
import com.garmerex.gdpc.lib.event.MonitoredLocationChangedEvent;
import com.garmerex.gdpc.lib.helper.BusHelper;
import com.garmerex.gdpc.lib.manager.CacheManager;
import com.garmerex.gdpc.main.hzd.AppRun;
import com.garmerex.gdpc.main.hzd.MainActivity;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.model.AlertListWrapper;
import com.garmerex.standin.AlertsHandler;
import com.garmerex.standin.StandInServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertListFragmentTest
{
	@Rule
	public final AppRun run = new AppRun();

	/**
	 * The hub, the first tab of the launched app, once its first page has loaded
	 */
	static AlertListFragment hub(AppRun run) throws Exception
	{
		run.launch();
		// The hub is the fragment in fragment_holder of the launched activity.
		AlertListFragment hub = (AlertListFragment) ((FragmentActivity) run.activity).getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
		// A GONE loading container is taken to mean the first page has loaded.
		run.await("the alerts", () -> hub.getLoadingContainer().getVisibility() == View.GONE);
		return hub;
	}

	static List<String> ids(AlertListFragment hub)
	{
		List<String> ids = new ArrayList<>();
		// Ids follow the adapter's order, so indexOf gives a row index that does not count
		// headers.
		for (Alert alert : hub.getAdapter().getAlerts()) ids.add(alert.getId());
		return ids;
	}

	@Test
	public void theHubListsTheAlertsAtTheUsersPlacesPinnedFirstWithPinsAndPlacesOnTheMap() throws Exception
	{
		run.returningUser(AppRun.place("London", 51.5072, -0.1276), AppRun.place("Sacramento", 38.5816, -121.4944));
		AlertListFragment hub = hub(run);

		// The pinned Sacramento fire comes first, then the London flood, then the red flag alert,
		// whose row type is expired.
		assertEquals(Arrays.asList("fire-sacramento", "flood-thames", "red-flag-sacramento"), ids(hub));
		AlertsAdapter adapter = hub.getAdapter();
		assertEquals(AlertsAdapter.TYPE_PINNED_ALERT, adapter.getItemViewType(0));
		assertEquals(AlertsAdapter.TYPE_ALERT, adapter.getItemViewType(1));
		assertEquals(AlertsAdapter.TYPE_EXPIRED_ALERT, adapter.getItemViewType(2));
		// A null convertView makes the adapter build a fresh row for position 1, the flood.
		View row = adapter.getView(1, null, hub.getListView());
		assertEquals("Flood Warning", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.location)).getText().toString().startsWith("London"));
		assertTrue(((TextView) row.findViewById(R.id.time)).getText().toString().matches("Issued .+ by NOAA"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.icon).getVisibility());

		GoogleMap map = hub.getMapFragment().getMap();
		List<String> pins = new ArrayList<>();
		for (Marker marker : map.getMarkers()) pins.add(marker.getTitle());
		assertTrue(pins.containsAll(Arrays.asList("Fire Warning", "Flood Warning", "Red Flag Warning", "London", "Sacramento")));
		// Five markers: three alerts and the two places. The exact size rules out any extra pin,
		// and each place also has a circle.
		assertEquals(5, pins.size());
		assertEquals(2, map.getCircles().size());
		assertTrue(map.getCamera() != null);

		// Re-created (as on rotation), the hub shows its cached list on the map it restored
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, run.activity.getIntent()).setup();
		// Recreated as on rotation, the restored hub must show all 3 alerts again.
		again.recreate();
		AlertListFragment restored = (AlertListFragment) again.get().getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
		assertEquals(3, restored.getAdapter().getCount());
	}

	/**
	 * The alerts stand-in holds 25 floods at London, a day apart, so the hub shows them in two pages
	 */
	private void twentyFiveFloods() throws Exception
	{
		// The first entry of the resource list is the template. deepCopy lets each copy get its
		// own id and time.
		JsonObject flood = JsonParser.parseString(new String(Files.readAllBytes(Path.of(getClass().getResource("/standin/alerts.json").toURI()))))
			.getAsJsonArray().get(0).getAsJsonObject();
		JsonArray alerts = new JsonArray();
		for (int day = 1; day <= 25; day++)
		{
			JsonObject alert = flood.deepCopy();
			alert.addProperty("id", "flood-" + day);
			// Days 1 to 25 of the same month at 08:00 UTC, one day apart.
			alert.getAsJsonObject("timestamps").addProperty("effective", String.format("2024-01-%02dT08:00:00+0000", day));
			alerts.add(alert);
		}
		// The data goes to a temporary file served by an AlertsHandler registered on
		// "alerts.example" for this test.
		Path data = Files.createTempFile("alerts", ".json");
		Files.writeString(data, alerts.toString());
		StandInServer.register("alerts.example", new AlertsHandler(data));
		run.returningUser(AppRun.place("London", 51.5072, -0.1276));
	}

	@Test
	public void theEndOfTheListAsksForTheNextPage() throws Exception
	{
		twentyFiveFloods();
		AlertListFragment hub = hub(run);
		// The first page holds 20, so 25 alerts leave 5 for page 2.
		assertEquals(20, hub.getAdapter().getCount());

		ListView list = hub.getListView();
		// Selecting the last row reaches the list's end, which must fetch page 2. flood-1, the
		// earliest, ends up at index 24.
		list.setSelection(list.getCount() - 1);
		run.await("page 2", () -> hub.getAdapter().getCount() == 25);
		assertEquals("flood-1", ids(hub).get(24));
	}

	@Test
	public void theEndOfACachedListWithNoTimeBoundAsksForTheNextPage() throws Exception
	{
		twentyFiveFloods();
		hub(run);
		// The first page cached as it is when none of its alerts gave an effective time
		AlertListWrapper cached = CacheManager.getInstance().readFileAsObject("alerts/alerts_list", AlertListWrapper.class);
		// A null timestamp mimics a page whose alerts gave no effective time. It is written back
		// before a new MainActivity reads the cache.
		cached.timestamp = null;
		CacheManager.getInstance().writeFile("alerts/alerts_list", cached);

		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, run.activity.getIntent()).setup();
		AlertListFragment restored = (AlertListFragment) again.get().getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
		ListView list = restored.getListView();
		list.setSelection(list.getCount() - 1);
		run.await("page 2", () -> restored.getAdapter().getCount() == 25);
	}

	@Test
	public void withNoPlacesTheHubOffersToAddOneAndAServerErrorShowsTheErrorView() throws Exception
	{
		// A returning user with no places.
		run.returningUser();
		AlertListFragment hub = hub(run);
		assertEquals(View.VISIBLE, hub.getNoLocationsEmptyView().getVisibility());
		assertEquals(View.VISIBLE, run.activity.findViewById(R.id.manage_locations_button).getVisibility());

		// Later requests get a 500. The event with an empty MonitoredLocation makes the hub load
		// again and show the error view, with the list and empty views hidden.
		StandInServer.register("alerts.example", exchange -> StandInServer.send(exchange, 500, "text/plain", "down"));
		BusHelper.getInstance().post(new MonitoredLocationChangedEvent(new MonitoredLocation()));
		run.await("the error", () -> hub.getErrorContainer().getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, hub.getListContainer().getVisibility());
		assertEquals(View.GONE, hub.getEmptyContainer().getVisibility());
	}
}
