/*
 * Robolectric tests of adding, editing, tracking and deleting monitored locations. The helpers
 * walk the add flow: drawer, location list, search screen, add-people screen, then Finish. Results
 * are handed back by hand with receiveResult, innermost screen first. The searchRequest field is
 * set by search and answered by finish, so finish must follow a search. Checks cover the user in
 * UserManager, the JSON that run.alerts keeps per user id, the "contacts" preferences, the list's
 * rows, dialogs and toasts. They also cover screens recreated mid-flow, server failures, photo
 * headers and current-location tracking.
 */
package com.garmerex.gdpc.main.hzd.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.User;
import com.garmerex.alerts.view.EventSettingsView;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.helper.MonitoredLocationHelper;
import com.garmerex.gdpc.lib.manager.FlickrAPIManager;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.lib.service.LocationTrackerService;
import com.garmerex.gdpc.lib.util.ViewUtils;
import com.garmerex.gdpc.main.hzd.AppRun;
import com.garmerex.gdpc.main.hzd.Contacts;
import com.garmerex.gdpc.main.hzd.ShadowPlaces;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.geojson.Circle;
import com.garmerex.standin.StandInServer;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MonitoredLocationActivityTest
{
	@Rule
	public final AppRun run = new AppRun();

	/**
	 * From the main screen's drawer to the monitored locations
	 */
	private MonitoredLocationActivity openLocations(Address... places) throws Exception
	{
		// Stores a returning user whose locations are the given places, in order, then opens the
		// list from the drawer.
		run.returningUser(places);
		run.launch().findViewById(R.id.nav_alert_settings).performClick();
		return (MonitoredLocationActivity) run.next();
	}

	private static ViewGroup rows(Activity list)
	{
		// The rows are the children of the fragment's root view, one per location followed by the
		// add row. A tracked current location also gets its own hidden row.
		return (ViewGroup) ((FragmentActivity) list).getSupportFragmentManager().findFragmentByTag("monitored_locations").getView();
	}

	/**
	 * Hands the result of the screen that finished back to the one that started it
	 */
	private static void returnResult(Activity caller, Intent request, Activity finished)
	{
		// Only a finishing screen has its final result code and intent. receiveResult hands them
		// to the caller's onActivityResult under the original request.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The search screen's request, from the list */
	private Intent searchRequest;

	/**
	 * From the list's add row: the place searched for and accepted, which asks whether to add people
	 */
	private Activity search(Activity list, Address place) throws Exception
	{
		// The last row is the add row.
		rows(list).getChildAt(rows(list).getChildCount() - 1).performClick();
		// Kept so finish can answer the list's search request once the flow ends.
		searchRequest = shadowOf(list).getNextStartedActivityForResult().intent;
		Activity search = run.next();
		accept(search, place);
		return search;
	}

	/**
	 * On the search screen: the place searched for, chosen and accepted
	 */
	private void accept(Activity search, Address place) throws Exception
	{
		// ShadowPlaces supplies the geocoder's results, so the place must be added before its
		// locality is typed.
		ShadowPlaces.places.add(place);
		((EditText) search.findViewById(R.id.search_input)).setText(place.getLocality());
		ListView results = search.findViewById(R.id.results_list);
		// Results appear only after the typed search completes, so visibility is awaited.
		run.await("the search results", () -> results.getVisibility() == View.VISIBLE);
		// The ListView's rows must be built before the first result can be clicked.
		shadowOf(results).populateItems();
		shadowOf(results).performItemClick(0);
		// Accepting the chosen place is what starts the next screen, or finishes when editing.
		search.findViewById(R.id.search_container).performClick();
	}

	/**
	 * The finish screen's Finish, and the results handed back to the list
	 */
	private void finish(Activity list, Activity search, Intent people, Activity addPeople) throws Exception
	{
		// Results go back innermost first: add-people to search, then search to the list.
		addPeople.findViewById(R.id.finish).performClick();
		returnResult(search, people, addPeople);
		returnResult(list, searchRequest, search);
		// Moves the looper on 333 ms so work the list posted with a delay has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(333));
	}

	/**
	 * Whether the image shows a photo from the photo stand-in (a sand-coloured picture) rather than a static map
	 * (sea blue)
	 */
	private static boolean isPhoto(ImageView image)
	{
		// Throws ClassCastException if the image holds anything other than a BitmapDrawable. Pixel
		// (1, 1) is compared with a fixed ARGB colour.
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		return bitmap.getPixel(1, 1) == 0xffe8d4a0;
	}

	/**
	 * The action the screen's action bar shows with this title, or null when it offers none
	 */
	private static View action(Activity screen, String title)
	{
		ArrayList<View> views = new ArrayList<>();
		// findViewsWithText matches text case-insensitively and by containment, so the filter
		// keeps only an exact, case-sensitive match.
		screen.getWindow().getDecorView().findViewsWithText(views, title, View.FIND_VIEWS_WITH_TEXT);
		return views.stream().filter(view -> title.contentEquals(((TextView) view).getText())).findFirst().orElse(null);
	}

	/**
	 * The request that a tap on the place's row sends to its settings screen
	 */
	private Intent settingsRequest(MonitoredLocationActivity list, int row)
	{
		rows(list).getChildAt(row).performClick();
		Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
		// The same start is also queued on the app, and taking it here keeps it out of later
		// app-level checks.
		shadowOf(run.app).getNextStartedActivity();
		return request;
	}

	private JsonArray storedLocations(User user)
	{
		// The user's JSON as run.alerts stores it, looked up by the user's id.
		return run.alerts.users.get(user.getId()).getAsJsonArray("locations");
	}

	@Test
	public void aPlaceSearchedWithPeopleIsAddedAtTheStandInAndListedAndAnAreaAlreadyMonitoredIsRefused() throws Exception
	{
		// Contacts must exist for the phone row that the picker result points to.
		Contacts.install();
		MonitoredLocationActivity list = openLocations(AppRun.place("London", 51.5, -0.12));
		User user = UserManager.getInstance().getUser();

		Activity search = search(list, AppRun.place("Manila", 14.6, 121.0));
		Intent people = shadowOf(search).getNextStartedActivityForResult().intent;
		Activity addPeople = run.next();
		// "Yes" leads to adding people, which enables the add-contact button.
		addPeople.findViewById(R.id.yes).performClick();
		run.idle();
		addPeople.findViewById(R.id.add_contact).performClick();
		Intent picker = shadowOf(addPeople).getNextStartedActivityForResult().intent;
		// The picker's start is taken off the app's queue, and its answer is delivered by hand as
		// a phone row URI.
		shadowOf(run.app).getNextStartedActivity(); // the system's contact picker, whose answer is given here
		shadowOf(addPeople).receiveResult(picker, Activity.RESULT_OK,
			new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, Contacts.PHONE_ROW)));
		// Gives the add-people screen 100 ms to read the picked contact.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		addPeople.findViewById(R.id.finish).performClick();
		// RESULT_OK is set only once the new location has synced.
		run.await("the location synced", () -> shadowOf(addPeople).getResultCode() == Activity.RESULT_OK);
		ImageView image = addPeople.findViewById(R.id.place_image);
		run.await("the place image", () -> image.getDrawable() != null);
		assertEquals(View.VISIBLE, image.getVisibility());
		// With a photo found, the image is shown and the map holder is hidden.
		assertTrue("the photo of Manila at the stand-in, not the static map", isPhoto(image));
		assertEquals(View.GONE, addPeople.findViewById(R.id.place_map_holder).getVisibility());
		finish(list, search, people, addPeople);

		// Index 1 because London, from openLocations, is index 0.
		MonitoredLocation added = UserManager.getInstance().getUser().getLocations()[1];
		assertEquals("Manila", added.getName());
		assertEquals(added.getIdentifier(), storedLocations(user).get(1).getAsJsonObject().get("identifier").getAsString());
		// The picked phone row is stored under the new location's identifier.
		assertEquals(Set.of(Contacts.PHONE_ROW), run.app.getSharedPreferences("contacts", 0).getStringSet(added.getIdentifier(), null));
		// The new row sits at index 1, after London's, with the add row still last.
		assertEquals("Manila", ((TextView) rows(list).getChildAt(1).findViewById(R.id.location)).getText().toString());

		// Makati is 0.02 degrees from Manila in both latitude and longitude, close enough to count
		// as an area already monitored.
		Activity nearby = search(list, AppRun.place("Makati", 14.58, 121.02));
		people = shadowOf(nearby).getNextStartedActivityForResult().intent;
		Activity noPeople = run.next();
		noPeople.findViewById(R.id.no).performClick();
		run.idle();
		assertEquals("You're already monitoring this area!", ShadowToast.getTextOfLatestToast());
		finish(list, nearby, people, noPeople);
		// After the refusal: two locations held, two stored, and three rows (two places plus the
		// add row).
		assertEquals(2, UserManager.getInstance().getUser().getLocations().length);
		assertEquals(2, storedLocations(user).size());
		assertEquals(3, rows(list).getChildCount());
	}

	@Test
	public void addingPeopleGoesOnWhenTheScreenIsRecreatedAtEachStep() throws Exception
	{
		MonitoredLocationActivity list = openLocations(AppRun.place("London", 51.5, -0.12));
		Activity search = search(list, AppRun.place("Manila", 14.6, 121.0));
		Intent people = shadowOf(search).getNextStartedActivityForResult().intent;
		// The add-people start is taken off the app's queue because the screen is built here from
		// the same intent instead.
		shadowOf(run.app).getNextStartedActivity();
		// Recreated right after setup, then again after "Yes", so each step must survive a
		// recreation.
		ActivityController<AddPeopleActivity> addPeople = Robolectric.buildActivity(AddPeopleActivity.class, people).setup().recreate();
		addPeople.get().findViewById(R.id.yes).performClick();
		run.idle();
		addPeople.recreate();
		addPeople.get().findViewById(R.id.finish).performClick();
		run.await("the location synced", () -> shadowOf(addPeople.get()).getResultCode() == Activity.RESULT_OK);
		assertEquals("Manila", UserManager.getInstance().getUser().getLocations()[1].getName());
	}

	@Test
	public void aPlaceEditedOnARecreatedSearchScreenIsMovedNotAdded() throws Exception
	{
		openLocations(AppRun.place("London", 51.5, -0.12));
		// EDIT mode with locationIndex 0 makes the search move London rather than add a place.
		Intent edit = new Intent(run.app, SearchLocationActivity.class).putExtra("locationIndex", 0).putExtra("mode", SearchLocationActivity.Mode.EDIT);
		Activity search = Robolectric.buildActivity(SearchLocationActivity.class, edit).setup().recreate().get();
		accept(search, AppRun.place("Manila", 14.6, 121.0));

		// Accepting in EDIT mode starts no add-people screen and finishes with RESULT_OK.
		assertNull(shadowOf(search).getNextStartedActivity());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertEquals(1, UserManager.getInstance().getUser().getLocations().length);
		// London's circle centre now has Manila's latitude 14.6, and the location count stays 1.
		assertEquals(14.6, ((Circle) UserManager.getInstance().getUser().getLocations()[0].getRegion()).getCoordinates().getLatitude(), 0);
	}

	@Test
	public void aTermShortenedToTwoLettersBeforeItsSearchIsNotSearched() throws Exception
	{
		MonitoredLocationActivity list = openLocations(AppRun.place("London", 51.5, -0.12));
		rows(list).getChildAt(rows(list).getChildCount() - 1).performClick();
		Activity search = run.next();
		ShadowPlaces.places.add(AppRun.place("Manila", 14.6, 121.0));
		EditText input = search.findViewById(R.id.search_input);
		// Typed in quick succession, only "Ma" is the final term.
		input.setText("Man");
		input.setText("Manila");
		input.setText("Ma");
		// Lets 1000 ms pass so any pending search would have run.
		run.settle(1000);
		// The results stay hidden, so neither earlier term's search showed results once the term
		// fell to two letters.
		assertEquals(View.GONE, search.findViewById(R.id.results_list).getVisibility());
	}

	@Test
	public void thePlaceOnTheDetailMapStaysWhenTheScreenIsRecreated() throws Exception
	{
		MonitoredLocationActivity list = openLocations(AppRun.place("London", 51.5, -0.12));
		Intent request = settingsRequest(list, 0);
		Activity settings = Robolectric.buildActivity(MonitoredLocationSettingsActivity.class, request).setup().get();
		// The header map opens MapDetailActivity with the place in its intent. That intent is
		// taken, and the app's copy of the start is discarded.
		settings.findViewById(R.id.header_map).performClick();
		Intent map = shadowOf(settings).getNextStartedActivity();
		shadowOf(run.app).getNextStartedActivity();
		Activity detail = Robolectric.buildActivity(MapDetailActivity.class, map).setup().recreate().get();
		run.idle();
		// Still open after recreation, so the place in the intent was kept.
		assertFalse(detail.isFinishing());
	}

	@Test
	public void settingsChangedAreSyncedAndADeleteTheStandInFailsIsPutBack() throws Exception
	{
		MonitoredLocationActivity list = openLocations(AppRun.place("London", 51.5, -0.12), AppRun.place("Cebu", 10.3, 123.9));
		User user = UserManager.getInstance().getUser();

		// Row 1 is Cebu, the second place.
		Intent request = settingsRequest(list, 1);
		ActivityController<MonitoredLocationSettingsActivity> screen = Robolectric.buildActivity(MonitoredLocationSettingsActivity.class, request).setup();
		Activity settings = screen.get();
		List<View> eventViews = ViewUtils.findAllChildrenByInstance((ViewGroup) settings.findViewById(R.id.settings_wrapper), EventSettingsView.class);
		int greyed = 0;
		for (View event : eventViews)
		{
			// Counts the event rows whose enable switch is disabled.
			greyed += ((EventSettingsView) event).getEnabled().isEnabled() ? 0 : 1;
		}
		assertEquals("Cebu's zone allows no wildfire alerts", 2, greyed);
		((EventSettingsView) eventViews.get(0)).getEnabled().setChecked(false);
		((EditText) settings.findViewById(R.id.name)).setText("Office");
		// Back press finishes the screen with its result before it is torn down and the result
		// handed to the list.
		settings.onBackPressed();
		screen.pause().stop().destroy();
		returnResult(list, request, settings);
		run.await("the settings synced", () -> storedLocations(user).get(1).getAsJsonObject().get("name").getAsString().equals("Office"));
		List<Integer> events = new ArrayList<>();
		for (JsonElement setting : storedLocations(user).get(1).getAsJsonObject().getAsJsonArray("settings"))
		{
			events.add(setting.getAsJsonObject().get("event").getAsInt());
		}
		// Only the checked events are stored, in order, after the first event was unchecked.
		assertEquals("the floods, with no earthquakes and no wildfires", List.of(29, 25), events);

		// From here every request to the alerts host answers 503.
		StandInServer.register("alerts.example", exchange -> StandInServer.send(exchange, 503, "text/plain", "down"));
		rows(list).getChildAt(0).performLongClick();
		// The long press opens a list dialog, and item 1 leads to a confirmation whose positive
		// button deletes.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.await("the failed sync", () -> "Server error, try again later".equals(ShadowToast.getTextOfLatestToast()));
		// The failed delete is undone: London is back at index 0, Office stays at 1, and the rows
		// are unchanged at three.
		MonitoredLocation[] locations = UserManager.getInstance().getUser().getLocations();
		assertEquals("London", locations[0].getName());
		assertEquals("Office", locations[1].getName());
		assertEquals(3, rows(list).getChildCount());
	}

	@Test
	public void theMagnitudeSliderRunsOverItsRangeFromItsStart() throws Exception
	{
		MonitoredLocationActivity list = openLocations(AppRun.place("London", 51.5, -0.12));
		Intent request = settingsRequest(list, 0);
		Activity settings = Robolectric.buildActivity(MonitoredLocationSettingsActivity.class, request).setup().get();
		EventSettingsView earthquake = null;
		for (View event : ViewUtils.findAllChildrenByInstance((ViewGroup) settings.findViewById(R.id.settings_wrapper), EventSettingsView.class))
		{
			// Keeps the last view whose event id is 50.
			earthquake = ((EventSettingsView) event).getEvent().getId() == 50 ? (EventSettingsView) event : earthquake;
		}
		SeekBar magnitude = (SeekBar) ViewUtils.findAllChildrenByInstance(earthquake, SeekBar.class).get(0);
		// On a slider from 3 in steps of 0.5, progress is (magnitude - 3) / 0.5, so 5 gives 4. The
		// maximum, 12, gives 3 + 12 * 0.5 = 9.
		assertEquals("magnitude 5 on a slider from 3 to 9 in steps of 0.5", 4, magnitude.getProgress());
		magnitude.setProgress(magnitude.getMax());
		assertEquals(9.0, (Double) earthquake.getLocationSetting().getSeverity(), 0);
	}

	@Test
	public void aPlaceWithAPhotoShowsItInTheSettingsHeaderAndMapSwitchesToTheMap() throws Exception
	{
		MonitoredLocationActivity list = openLocations(AppRun.place("Manila", 14.6, 121.0));

		// The first opening knows no photo of the place yet: it shows the map, with no switch, and the photo is
		// searched meanwhile
		Intent request = settingsRequest(list, 0);
		ActivityController<MonitoredLocationSettingsActivity> screen = Robolectric.buildActivity(MonitoredLocationSettingsActivity.class, request).setup();
		assertEquals(View.VISIBLE, screen.get().findViewById(R.id.header_map).getVisibility());
		assertNull(action(screen.get(), "MAP"));
		// The place's search location, whose loader URI points at a map until a photo has been
		// found.
		LatLng manila = FlickrAPIManager.getLocationForSearch(UserManager.getInstance().getUser().getLocations()[0].getRegion());
		run.await("the place's photo found", () -> !FlickrAPIManager.getInstance().isUriForMap(FlickrAPIManager.getUriForLoader(manila)));
		// Home closes the screen, which must be finishing before its result is handed back.
		shadowOf(screen.get()).clickMenuItem(android.R.id.home);
		screen.pause().stop().destroy();
		returnResult(list, request, screen.get());

		request = settingsRequest(list, 0);
		// The second opening already knows the photo, so the header shows it and offers "MAP"
		// instead of "PHOTO".
		Activity settings = Robolectric.buildActivity(MonitoredLocationSettingsActivity.class, request).setup().get();
		run.idle();
		ImageView header = settings.findViewById(R.id.header_image);
		run.await("the header's photo", () -> header.getDrawable() != null);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertTrue("the photo of Manila at the stand-in", isPhoto(header));
		assertEquals(View.GONE, settings.findViewById(R.id.header_map).getVisibility());
		assertNull(action(settings, "PHOTO"));

		// Switching to the map hides the photo, shows the map and swaps the action to "PHOTO".
		action(settings, "MAP").performClick();
		run.idle();
		assertEquals(View.GONE, header.getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.header_map).getVisibility());
		assertNull(action(settings, "MAP"));
		assertNotNull(action(settings, "PHOTO"));
	}

	@Test
	public void theCurrentLocationIsTrackedAtTheStandInAndMovesWithANewFix() throws Exception
	{
		MonitoredLocationActivity list = openLocations(AppRun.place("London", 51.5, -0.12));
		User user = UserManager.getInstance().getUser();
		LocationManager manager = (LocationManager) run.app.getSystemService(LocationManager.class);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		// The first tap turns current-location tracking on, and the GPS fix gives the tracked
		// location its position.
		list.findViewById(R.id.current_location_container).performClick();
		shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 14.6, 121.0));
		run.await("the tracked location synced and given a hidden row, so that each row still opens its own location",
			() -> rows(list).getChildCount() == 3);
		// The hidden row at index 1 is the tracked location's, and London stays at index 0.
		assertEquals(View.GONE, rows(list).getChildAt(1).getVisibility());
		assertEquals(2, storedLocations(user).size());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(run.app).getBoolean("tracking_location", false));

		// A network fix moves the tracked location to Cebu.
		shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 10.3, 123.9));
		// GeoJSON orders coordinates as longitude then latitude, so index 1 holds the latitude
		// 10.3.
		run.await("the moved location synced", () -> storedLocations(user).get(1).getAsJsonObject()
			.getAsJsonObject("region").getAsJsonArray("coordinates").get(1).getAsDouble() == 10.3);
		assertEquals(123.9, ((Circle) MonitoredLocationHelper.getTrackedLocation().getRegion()).getCoordinates().getLongitude(), 0);

		// A second tap turns tracking off, removing the location and its row, clearing the
		// preference and showing the warning dialog.
		list.findViewById(R.id.current_location_container).performClick();
		run.await("the tracked location removed with its row", () -> rows(list).getChildCount() == 2);
		assertEquals(1, storedLocations(user).size());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(run.app).getBoolean("tracking_location", false));
		assertEquals(LocalisationHelper.localise("_MONITOR_CURRENTLOCATION_DISABLEDWARNING_MESSAGE"),
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void aTrackerStartedTwiceStopsTrackingWhenTheCurrentLocationIsTurnedOff() throws Exception
	{
		MonitoredLocationActivity list = openLocations(AppRun.place("London", 51.5, -0.12));
		LocationManager manager = (LocationManager) run.app.getSystemService(LocationManager.class);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		list.findViewById(R.id.current_location_container).performClick();
		shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 14.6, 121.0));
		run.await("the tracked location synced", () -> rows(list).getChildCount() == 3);
		// A second, direct start of the tracker service, so it has been started twice before
		// tracking is turned off.
		run.app.startService(new Intent(run.app, LocationTrackerService.class));
		run.idle();

		list.findViewById(R.id.current_location_container).performClick();
		run.await("the tracked location removed with its row", () -> rows(list).getChildCount() == 2);
		run.idle();
		// Turning tracking off leaves no location listener registered, even after two starts.
		assertTrue("no location updates are left running", shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	private static Location fix(String provider, double latitude, double longitude)
	{
		// A fresh fix 10 m accurate, stamped now, from the given provider.
		Location fix = new Location(provider);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}
}
