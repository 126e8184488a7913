/*
 * Checks CurrentLocationMapOverlayAdapter against Robolectric's location manager. getData waits
 * for a fix and answers through the listener, and populateMap then marks that fix on a
 * DeferredMapFragment. setUp grants both location permissions, turns both providers on and makes
 * the map ready, so each test only controls the fixes, the looper and the providers.
 */
package com.garmerex.util.mapoverlays.overlays;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.garmerex.util.map.DeferredMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CurrentLocationMapOverlayAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final CurrentLocationMapOverlayAdapter adapter = new CurrentLocationMapOverlayAdapter();
    private final DeferredMapFragment map = new DeferredMapFragment();
    /**
     * Records each listener call in order, as "update true", "update false" or "failed", so a test
     * can compare the whole sequence at once.
     */
    private final List<String> heard = new ArrayList<>();
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        // Idling makes the map ready before any populateMap call draws on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void getData() {
        adapter.getData(app, new MapOverlayAdapter.OnDataUpdateListener() {
            @Override
            public void onUpdate(MapOverlayAdapter overlay, boolean withAutoZoom) {
                // The auto-zoom flag is recorded as well, and every successful answer in these
                // tests expects it to be true.
                heard.add("update " + withAutoZoom);
            }

            @Override
            public void onFailed(MapOverlayAdapter overlay) {
                heard.add("failed");
            }
        });
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void marksTheLocationFedToTheLocationManager() {
        getData();
        locations.simulateLocation(fix(51.5, -0.12));
        shadowOf(Looper.getMainLooper()).idle();
        // populateMap is called only after the listener has answered, so it draws from the fix
        // already received.
        adapter.populateMap(map);

        assertEquals("[update true]", heard.toString());
        Marker marker = map.getMap().getMarkers().get(0);
        assertEquals(new LatLng(51.5, -0.12), marker.getPosition());
        assertEquals("Current position", marker.getTitle());
    }

    @Test
    public void aFixAtZeroOrNoFixInTimeIsAFailureAndMarksNothing() {
        getData();
        // A fix at latitude 0, longitude 0 is reported as a failure and is not marked.
        locations.simulateLocation(fix(0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        getData();
        // The second request gets no fix at all. Idling 11 seconds of looper time lets its wait
        // run out, which produces the second failure.
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        adapter.populateMap(map);

        assertEquals("[failed, failed]", heard.toString());
        assertTrue(map.getMap().getMarkers().isEmpty());
    }

    @Test
    public void withLocationServicesOffItAnswersWithoutAMarker() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        getData();
        shadowOf(Looper.getMainLooper()).idle();
        adapter.populateMap(map);

        // With both providers off, the adapter still answers with an update, draws nothing and
        // leaves no listener registered with the location manager.
        assertEquals("[update true]", heard.toString());
        assertTrue(map.getMap().getMarkers().isEmpty());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }
}
