/*
 * Checks DeferredMapFragment on a bare FragmentActivity. Calls made before the map has loaded are
 * queued and applied once the main looper is idled, and important actions run ahead of ordinary
 * ones. zoomToFit frames every drawn shape, or only the shapes drawn after clear. Tests that draw
 * directly idle the looper first, so the map is already ready.
 */
package com.garmerex.util.map;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeferredMapFragmentTest {

    /**
     * Each test gets a fresh fragment, which showMap adds to the activity's content view.
     */
    private final DeferredMapFragment map = new DeferredMapFragment();

    @Before
    public void showMap() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, but the map only becomes ready after the main
        // looper is idled.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
    }

    @Test
    public void drawsWhatWasAskedBeforeTheMapLoadedOnceItHas() {
        map.addMarker(new MarkerOptions().position(new LatLng(51.5, -0.1)), "home")
                .addCircle(new CircleOptions().center(new LatLng(48.8, 2.3)).radius(5000))
                .zoomTo(new LatLng(51.5, -0.1), 7, false);
        // getMap already returns a map at this point, but nothing drawn or moved reaches it until
        // the map is ready.
        GoogleMap googleMap = map.getMap();
        assertFalse(map.isMapReady());
        assertTrue(googleMap.getMarkers().isEmpty());

        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(map.isMapReady());
        assertEquals("home", map.getMarkerTag(googleMap.getMarkers().get(0)));
        assertEquals(1, googleMap.getCircles().size());
        assertEquals(new LatLng(51.5, -0.1), googleMap.getCamera().target);
        assertEquals(7, googleMap.getCamera().zoom, 0);
    }

    @Test
    public void anImportantActionAskedBeforeTheMapLoadedRunsOnceItHasBeforeTheOthers() {
        List<String> ran = new ArrayList<>();
        // The ordinary action is queued first, and passing true marks the second action as
        // important.
        map.addDeferredAction(() -> ran.add("ordinary")).addDeferredAction(() -> ran.add("important"), true);
        assertTrue(ran.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();

        // Idling runs the important action first, even though it was queued later.
        assertEquals(List.of("important", "ordinary"), ran);
    }

    @Test
    public void zoomToFitCoversEveryDrawnShape() {
        shadowOf(Looper.getMainLooper()).idle();
        map.addMarker(new MarkerOptions().position(new LatLng(10, 20)))
                .addCircle(new CircleOptions().center(new LatLng(0, 0)).radius(100000))
                .addPolygon(new PolygonOptions().add(new LatLng(-5, 30)).add(new LatLng(5, 35)).add(new LatLng(0, 40)))
                .zoomToFit(16, false);

        CameraUpdate camera = map.getMap().getCamera();
        // Latitude -5 comes from the polygon. Longitude -0.8983 is the circle's west edge, because
        // a 100000 m radius is about 0.8983 degrees at the equator. Northeast takes latitude 10
        // from the marker and longitude 40 from the polygon.
        assertEquals(new LatLng(-5, -0.8983), round(camera.bounds.southwest));
        assertEquals(new LatLng(10, 40), round(camera.bounds.northeast));
        assertEquals(16, camera.padding);
    }

    @Test
    public void afterClearOnlyLaterShapesAreFittedAndOnePointIsZoomedTo() {
        shadowOf(Looper.getMainLooper()).idle();
        map.addMarker(new MarkerOptions().position(new LatLng(10, 20))).clear()
                .addMarker(new MarkerOptions().position(new LatLng(-33.9, 18.4))).zoomToFit(16, false);

        assertEquals(1, map.getMap().getMarkers().size());
        // Only the marker added after clear remains. A single point spans no bounds, so the camera
        // centres on it at zoom 10.
        assertEquals(new LatLng(-33.9, 18.4), map.getMap().getCamera().target);
        assertEquals(10, map.getMap().getCamera().zoom, 0);
    }

    private static LatLng round(LatLng point) {
        // Rounds both coordinates to four decimal places so that computed bounds can be compared
        // with LatLng.equals.
        return new LatLng(Math.round(point.latitude * 10000) / 10000.0, Math.round(point.longitude * 10000) / 10000.0);
    }
}
