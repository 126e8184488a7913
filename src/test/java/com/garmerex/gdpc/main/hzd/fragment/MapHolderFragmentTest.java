/*
 * Robolectric tests of the map tab, run after one shared setup. Setup simulates a GPS fix in
 * London and gives a returning user two monitored places, storing one contact id for the first
 * place. It launches the app, opens the map through the second drawer item and waits for three
 * markers: the current position plus one per place. The tests read markers and tile overlays from
 * the GoogleMap of the child fragment tagged "map". They choose weather layers through the
 * overlays dialog, toggle people, post a MonitoredLocationChangedEvent on the bus and check which
 * activities get started.
 */
package com.garmerex.gdpc.main.hzd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.gdpc.controller.adapter.map.PeopleMapOverlayAdapter;
import com.garmerex.gdpc.lib.event.MonitoredLocationChangedEvent;
import com.garmerex.gdpc.lib.helper.BusHelper;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.main.hzd.AppRun;
import com.garmerex.gdpc.main.hzd.Contacts;
import com.garmerex.gdpc.main.hzd.Configuration;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.location.MonitoredLocationSettingsActivity;
import com.garmerex.gdpc.main.hzd.report.ReportIncidentsActivity;
import com.garmerex.standin.StandInServer;
import com.garmerex.util.mapoverlays.overlays.WeatherMapOverlayAdapter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class MapHolderFragmentTest {

    /**
     * The rule gives every test its app context, launches the app, runs the main looper with idle,
     * and waits on a described condition with await.
     */
    @Rule
    public final AppRun run = new AppRun();

    /**
     * The user's locations in the order passed to returningUser, so bristol is index 0, the index
     * the settings intent is expected to carry.
     */
    private MonitoredLocation bristol;
    private MonitoredLocation birmingham;
    private FragmentActivity main;
    private MapHolderFragment holder;
    /**
     * Taken from OverviewMapFragment once setup has found it; every marker and tile assertion
     * reads this map.
     */
    private GoogleMap map;

    /**
     * A returning user with Ann at Bristol and nobody at Birmingham, standing in London, opens the map tab from the
     * drawer
     */
    @Before
    public void openTheMapTab() throws Exception {
        // Contacts go in before the map loads, so the people overlay has contacts to read.
        Contacts.install();
        LocationManager locations = (LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled so the simulated fix below is delivered as a GPS reading for the
        // current-position marker.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        MonitoredLocation[] places = run.returningUser(AppRun.place("Bristol", 51.45, -2.6), AppRun.place("Birmingham", 52.48, -1.9)).getLocations();
        bristol = places[0];
        birmingham = places[1];
        // Stores the contact id set under Bristol's identifier in the "contacts" preferences.
        // Birmingham gets no entry, which is why its contact mapping is expected to be empty.
        run.app.getSharedPreferences("contacts", Context.MODE_PRIVATE).edit().putStringSet(bristol.getIdentifier(), Collections.singleton("7")).commit();

        // The main screen's menu container holds the drawer items, and its second child opens the
        // map tab.
        main = (FragmentActivity) run.launch();
        ((ViewGroup) main.findViewById(R.id.menu_container)).getChildAt(1).performClick();
        // Idling lets the fragment transaction commit before the holder is looked up by id.
        run.idle();
        holder = (MapHolderFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        // The map fragment sits in the holder's child fragment manager, not the activity's, so it
        // is found there by tag.
        map = ((OverviewMapFragment) holder.getChildFragmentManager().findFragmentByTag("map")).getMap();
        // Three markers: the current position plus one per place. The place markers belong to the
        // people overlay, which is why hiding people later leaves only one.
        run.await("the map's overlays", () -> map.getMarkers().size() == 3);
    }

    /**
     * Returns the first marker whose title equals the tag or whose tag from OverviewMapFragment
     * equals it. A string such as "Current position" matches by title, and a MonitoredLocation
     * matches by marker tag. If nothing matches, the AssertionError fails the test with the tag
     * named.
     */
    private Marker marker(Object tag) {
        OverviewMapFragment overview = (OverviewMapFragment) holder.getChildFragmentManager().findFragmentByTag("map");
        for (Marker marker : map.getMarkers()) {
            if (tag.equals(marker.getTitle()) || tag.equals(overview.getMarkerTag(marker))) {
                return marker;
            }
        }
        throw new AssertionError("No marker for " + tag);
    }

    /**
     * Opens the overlays dialog, taken as the latest dialog shown, and clicks every list item
     * whose text equals the name. If none matches, nothing is clicked and only the looper runs.
     */
    private void chooseLayer(String name) {
        main.findViewById(R.id.overlays_button).performClick();
        AlertDialog layers = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int item = 0; item < layers.getListView().getCount(); item++) {
            if (name.equals(layers.getListView().getItemAtPosition(item))) {
                shadowOf(layers.getListView()).performItemClick(item);
            }
        }
        run.idle();
    }

    @Test
    public void drawsTheCurrentLocationAndAMarkerPerPlaceWithItsPeopleThenFitsThem() {
        // Each place's marker sits at the coordinates given to returningUser, and the current
        // position is at the simulated fix.
        assertEquals(new LatLng(51.5, -0.12), marker("Current position").getPosition());
        assertEquals(new LatLng(51.45, -2.6), marker(bristol).getPosition());
        assertEquals(new LatLng(52.48, -1.9), marker(birmingham).getPosition());
        PeopleMapOverlayAdapter people = Configuration.getConfig().getOverlayOfType(PeopleMapOverlayAdapter.class);
        assertEquals("Ann Lee", people.getContactMappings().get(bristol).get(0).getName());
        assertTrue(people.getContactMappings().get(birmingham).isEmpty());

        // A hidden spinner means loading is done before the camera bounds are read.
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
        // The bounds fit all three markers. Southwest takes the lowest latitude 51.45 and the
        // lowest longitude -2.6, both Bristol's. Northeast takes Birmingham's latitude 52.48 and
        // London's longitude -0.12.
        assertEquals(new LatLng(51.45, -2.6), map.getCamera().bounds.southwest);
        assertEquals(new LatLng(52.48, -0.12), map.getCamera().bounds.northeast);

        // The user pans to Bristol and taps its marker, then its info window
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker(bristol).getPosition(), 10));
        View mapView = holder.getChildFragmentManager().findFragmentByTag("map").getView();
        mapView.performClick();
        mapView.performClick();
        // Opening the info window starts the place's settings screen, and the index below must be
        // Bristol's 0.
        Intent settings = shadowOf(run.app).getNextStartedActivity();
        assertEquals(MonitoredLocationSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(0, settings.getIntExtra("locationIndex", -1));
    }

    @Test
    public void theButtonsAddAndClearAWeatherLayerTogglePeopleAndOpenTheReport() throws Exception {
        // The frame time is in seconds, and the tile URL embeds it after "u".
        long latest = System.currentTimeMillis() / 1000;
        // The weather frame is registered before the layer is chosen, so the radar request finds
        // it.
        run.weather.addFrame("radar", latest);
        chooseLayer("Radar");
        run.await("the radar's tiles", () -> map.getTileOverlays().size() == 1);
        // The only tile overlay is the radar layer's own WeatherTileProvider, cast to reach its
        // URL and tile methods.
        WeatherMapOverlayAdapter.WeatherTileProvider tiles = (WeatherMapOverlayAdapter.WeatherTileProvider) map.getTileOverlays().get(0).getTileProvider();
        assertEquals("http://gima.weather.com/TileServer/imgs/radar/u" + latest + "/1.png", tiles.getTileUrl(1, 0, 1).toString());
        Tile tile = tiles.getTile(1, 0, 1);
        // A fetched tile comes back 256 pixels wide with image bytes.
        assertEquals(256, tile.width);
        assertTrue(tile.data.length > 0);
        // Adding the weather layer leaves the three markers in place.
        assertEquals(3, map.getMarkers().size());

        chooseLayer("None");
        // Choosing "None" removes the tile overlay and redraws the other overlays, so the markers
        // are awaited again.
        run.await("the other overlays redrawn", () -> map.getMarkers().size() == 3);
        assertTrue(map.getTileOverlays().isEmpty());
        // Refresh refetches the overlays. The wait needs both a hidden spinner and three markers,
        // and no radar comes back because the chosen layer is "None".
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        View spinner = main.findViewById(R.id.progress);
        run.await("the refetched overlays", () -> spinner.getVisibility() == View.GONE && map.getMarkers().size() == 3);
        assertTrue(map.getTileOverlays().isEmpty());

        Button peopleButton = (Button) main.findViewById(R.id.peopleButton);
        // The button's label names the action it will take, so it reads "Hide people" while people
        // are shown.
        assertEquals("Hide people", peopleButton.getText().toString());
        peopleButton.performClick();
        assertEquals("Show people", peopleButton.getText().toString());
        // Hiding people removes the two place markers at once, leaving the current position.
        assertEquals(1, map.getMarkers().size());
        peopleButton.performClick();
        // Showing people again is awaited because the markers come back asynchronously.
        run.await("the people", () -> map.getMarkers().size() == 3);
        assertEquals("Hide people", peopleButton.getText().toString());

        main.findViewById(R.id.report_button).performClick();
        // The report screen may start only after asynchronous work, so the test peeks until an
        // activity is queued and then takes it.
        run.await("the incident report", () -> shadowOf(run.app).peekNextStartedActivity() != null);
        assertEquals(ReportIncidentsActivity.class.getName(), shadowOf(run.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLayerStillLoadingWhenThePeopleAreHiddenIsDrawnOnceItArrives() throws Exception {
        long latest = System.currentTimeMillis() / 1000;
        run.weather.addFrame("radar", latest);
        CompletableFuture<Void> answer = new CompletableFuture<>();
        // The handler blocks on the future, holding back the radar response until the people have
        // been hidden.
        StandInServer.register("weather.api.example", exchange -> {
            answer.join();
            run.weather.handle(exchange);
        });
        chooseLayer("Radar");
        main.findViewById(R.id.peopleButton).performClick();
        // The radar response is released only after people are hidden, so it arrives after that
        // change.
        answer.complete(null);

        View spinner = main.findViewById(R.id.progress);
        // A hidden spinner signals that the radar response was handled.
        run.await("the radar", () -> spinner.getVisibility() == View.GONE);
        // The late radar layer is still drawn even though the people were hidden while it loaded.
        assertEquals(1, map.getTileOverlays().size());
        WeatherMapOverlayAdapter.WeatherTileProvider tiles = (WeatherMapOverlayAdapter.WeatherTileProvider) map.getTileOverlays().get(0).getTileProvider();
        assertTrue(tiles.getTileUrl(1, 0, 1).toString().contains("/u" + latest + "/"));
    }

    @Test
    public void aChangedMonitoredLocationRedrawsThePeople() throws Exception {
        // The user is left with Bristol only, so the redraw below can follow the user's current
        // list.
        UserManager.getInstance().getUser().setLocations(new MonitoredLocation[]{bristol});

        // The event names Birmingham, which the user no longer has.
        BusHelper.getInstance().post(new MonitoredLocationChangedEvent(birmingham));

        // Two markers remain after the redraw, the current position and Bristol.
        run.await("the people again", () -> map.getMarkers().size() == 2);
        assertEquals(new LatLng(51.45, -2.6), marker(bristol).getPosition());
    }
}
