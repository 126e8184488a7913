/*
 * Runs first-run setup under Robolectric with the alerts host answering 503, so the app starts in
 * SetupActivity instead of creating the account at boot. A helper turns location providers on or
 * off, launches the app, can feed a GPS fix and then leaves the welcome page. The tests then go
 * through the location page, the disaster choices and account creation, swapping run.alerts in for
 * the host when creation should succeed. They check the stored preferences, what the alerts
 * handler received, and the errors shown for locations and addresses that can't be found.
 */
package com.garmerex.gdpc.main.hzd.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.main.hzd.AppRun;
import com.garmerex.gdpc.main.hzd.ShadowPlaces;
import com.garmerex.gdpc.main.hzd.MainActivity;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.geojson.Circle;
import com.garmerex.standin.StandInServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * First-run setup, reached from the app's start when the account can't be created at boot (the alerts server is
 * down then)
 */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest
{
	@Rule
	public final AppRun run = new AppRun();

	/**
	 * Built fresh in setUp. Tests that add it to ShadowPlaces.places let it be found from a fix or
	 * a typed address, and the last test leaves it out on purpose.
	 */
	private Address home;

	@Before
	public void setUp()
	{
		home = AppRun.place("London", 51.5034, -0.1276);
		home.setAddressLine(0, "10 Downing Street");
		home.setAddressLine(1, "London");
		// The alerts server is down when the app first starts, so BootActivity can't create the account
		StandInServer.register("alerts.example", exchange -> StandInServer.send(exchange, 503, "text/plain", "Unavailable"));
	}

	/**
	 * Launches the app for a new user, who is sent to setup, with location services on at the given place (or
	 * off, with none), and continues from the welcome page
	 */
	private SetupActivity launchAndContinue(Address located) throws Exception
	{
		ShadowLocationManager locations = shadowOf((LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE));
		// With both providers off, setup gets no location and opens straight on typing an address,
		// which the third test relies on.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, located != null);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, located != null);
		SetupActivity setup = (SetupActivity) run.launch();
		if (located != null)
		{
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(located.getLatitude());
			fix.setLongitude(located.getLongitude());
			fix.setTime(System.currentTimeMillis());
			// The fix uses the place's own coordinates. Idling lets the activity handle the fix
			// before the welcome page is left.
			locations.simulateLocation(fix);
			run.idle();
		}
		click(R.id.setup_welcome_continue_button);
		return setup;
	}

	private void click(int id)
	{
		// Always acts on run.activity, the activity running at that moment, and idles afterwards
		// so posted work finishes before the next assertion.
		run.activity.findViewById(id).performClick();
		run.idle();
	}

	private TextView view(int id)
	{
		return (TextView) run.activity.findViewById(id);
	}

	@Test
	public void theLocatedHomeIsMonitoredForTheChosenAlertsAndTheAccountCreated() throws Exception
	{
		ShadowPlaces.places.add(home);
		SetupActivity setup = launchAndContinue(home);

		assertEquals("10 Downing Street", view(R.id.setup_location_address_label).getText().toString());
		ImageView backdrop = (ImageView) ((ViewGroup) setup.findViewById(R.id.setup_backdrop)).getChildAt(0);
		// The static map image arrives asynchronously, so the test waits until the backdrop's
		// first child has a drawable.
		run.await("the static map", () -> backdrop.getDrawable() != null);
		click(R.id.setup_location_yes);

		ViewGroup disasters = setup.findViewById(R.id.disasters);
		List<String> names = new ArrayList<>();
		View flood = null;
		// Only every second child of the disasters container is read as a disaster row, and the
		// children in between are skipped.
		for (int index = 0; index < disasters.getChildCount(); index += 2)
		{
			View row = disasters.getChildAt(index);
			names.add(((TextView) row.findViewById(R.id.disaster_name)).getText().toString());
			if ("Flood".equals(names.get(names.size() - 1))) flood = row;
		}
		assertEquals(Arrays.asList("Earthquake", "Flood", "Wildfire"), names);
		flood.performClick();
		// Clicking the row turns its switch off, which leaves flood out of the chosen alerts.
		assertFalse(((CompoundButton) flood.findViewById(R.id.disaster_switch)).isChecked());

		// From here on the alerts host answers through run.alerts, so account creation at the end
		// of setup succeeds.
		StandInServer.register("alerts.example", run.alerts);
		click(R.id.setup_enable_alerts_continue_button);
		run.await("the main screen", () -> shadowOf(run.app).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class, run.next().getClass());

		String id = UserManager.getInstance().getUser().getId();
		assertEquals(id, PreferenceManager.getDefaultSharedPreferences(run.app).getString("user_id", null));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(run.app).getBoolean("completed_startup", false));

		JsonObject device = run.alerts.users.get(id).getAsJsonArray("devices").get(0).getAsJsonObject();
		// The device sent with the new account carries the push id stored in preferences.
		assertEquals(PreferenceManager.getDefaultSharedPreferences(run.app).getString("push_id", null), device.get("token").getAsString());
		JsonArray stored = run.alerts.users.get(id).getAsJsonArray("locations");
		assertEquals(1, stored.size());
		JsonObject location = stored.get(0).getAsJsonObject();
		assertEquals("Home", location.get("name").getAsString());
		assertEquals("10 Downing Street, London", location.get("address").getAsString());
		List<Integer> events = new ArrayList<>();
		for (JsonElement setting : location.getAsJsonArray("settings"))
		{
			events.add(setting.getAsJsonObject().get("event").getAsInt());
		}
		// The event numbers of the stored settings must come in exactly this count and order, with
		// flood switched off earlier.
		assertEquals(Arrays.asList(50, 37, 39), events);
	}

	@Test
	public void theAccountIsCreatedWhenItsCreationStartsAsSetupFinishes() throws Exception
	{
		ShadowPlaces.places.add(home);
		launchAndContinue(home);
		click(R.id.setup_location_yes);

		StandInServer.register("alerts.example", run.alerts);
		// Finishing the activity just before continuing checks that account creation still
		// completes and still starts MainActivity.
		run.activity.finish();
		click(R.id.setup_enable_alerts_continue_button);
		run.await("the account", () -> PreferenceManager.getDefaultSharedPreferences(run.app).getString("user_id", null) != null);
		assertEquals(MainActivity.class, run.next().getClass());
	}

	@Test
	public void aTypedAddressIsConfirmedAndAFailedAccountCreationKeepsTheUserOnSetup() throws Exception
	{
		ShadowPlaces.places.add(home);
		SetupActivity setup = launchAndContinue(null);

		// With no location found, the edit page comes first and its cancel button is hidden.
		assertEquals(View.GONE, setup.findViewById(R.id.setup_location_edit_cancel).getVisibility());
		view(R.id.setup_location_edit_address_label).setText("Downing Street");
		click(R.id.setup_location_edit_next);
		assertEquals("10 Downing Street", view(R.id.setup_location_address_label).getText().toString());
		MonitoredLocation[] locations = UserManager.getInstance().getUser().getLocations();
		assertEquals(1, locations.length);
		assertEquals("Home", locations[0].getName());
		assertEquals("10 Downing Street, London", locations[0].getAddress());
		Circle region = (Circle) locations[0].getRegion();
		// The region is a circle centred on the place's coordinates, compared within 1e-9 degrees.
		assertEquals(-0.1276, region.getCoordinates().getLongitude(), 1e-9);
		assertEquals(51.5034, region.getCoordinates().getLatitude(), 1e-9);

		click(R.id.setup_location_yes);
		click(R.id.setup_enable_alerts_continue_button);
		// The alerts host still answers 503, so creation fails. The test waits for the toast, then
		// checks that setup stays open and that no other activity is started.
		run.await("the account's creation to fail", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("There was a problem creating your account", ShadowToast.getTextOfLatestToast());
		assertFalse(setup.isFinishing());
		assertNull(shadowOf(run.app).peekNextStartedActivity());
	}

	@Test
	public void anUnknownLocationAnEmptyAddressAndAnUnknownAddressShowTheirMessages() throws Exception
	{
		// home is not in ShadowPlaces here, so the located fix resolves to no address and the
		// label carries an error.
		launchAndContinue(home);
		assertEquals("This location could not be found", view(R.id.setup_location_address_label).getError().toString());

		click(R.id.setup_location_no);
		TextView address = view(R.id.setup_location_edit_address_label);
		click(R.id.setup_location_edit_next);
		// Submitting an empty address sets an error on the field instead of moving on.
		assertEquals("Please enter an address", address.getError().toString());

		address.setText("Atlantis");
		click(R.id.setup_location_edit_next);
		assertEquals("This address could not be found", address.getError().toString());
		// After an unknown address the field stays visible so the user can correct it.
		assertEquals(View.VISIBLE, address.getVisibility());
	}
}
