/*
 * Checks HurricaneTrackerOverlayAdapter by serving storm feeds from StandInServer under the
 * tiles-service host and reading the titles of the markers drawn for them. draw loads a feed into
 * HurricaneTrackerHandler, waits for the answer through WeatherMapOverlayAdapterTest.getData and
 * populates a ready map. The tests cover an adapter with no data, a feed that is not a list of
 * storms, and which past and forecast points are skipped.
 */
package com.garmerex.util.mapoverlays.overlays;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.garmerex.standin.HurricaneTrackerHandler;
import com.garmerex.standin.StandInServer;
import com.garmerex.util.map.DeferredMapFragment;
import com.google.android.gms.maps.model.Marker;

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
public class HurricaneTrackerOverlayAdapterTest {

    private final HurricaneTrackerOverlayAdapter tracker = new HurricaneTrackerOverlayAdapter("Forecast", "Past", " mph", "Error", "No storms");
    private final DeferredMapFragment map = new DeferredMapFragment();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server is started before each test so that handlers registered later can answer.
        StandInServer.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The titles of the markers drawn for the feed's storms
     */
    private List<String> draw(String storms) throws InterruptedException {
        StandInServer.register("tiles-service.example", new HurricaneTrackerHandler().load("us", storms));
        WeatherMapOverlayAdapterTest.getData(tracker, heard);
        // Each drawing test expects exactly one update before the map is populated.
        assertEquals("[update]", heard.toString());
        tracker.populateMap(map);
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMap().getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private static String point(String name, double lng, double lat, String speed) {
        // Builds one track point holding a GeoJSON Point, in longitude then latitude order, and
        // the storm's name. speed is a raw JSON fragment that carries its own leading comma, or
        // empty to leave the field out.
        return "{\"location\":{\"type\":\"Point\",\"coordinates\":[" + lng + "," + lat + "]},\"storm\":{\"name\":\"" + name + "\"}" + speed + "}";
    }

    @Test
    public void isEmptyBeforeAnyData() {
        assertTrue(tracker.isEmpty());
    }

    @Test
    public void aFeedThatIsNoListOfStormsIsAFailure() throws Exception {
        StandInServer.register("tiles-service.example", exchange -> StandInServer.send(exchange, 200, "application/json", "{\"error\":\"busy\"}"));
        WeatherMapOverlayAdapterTest.getData(tracker, heard);

        assertEquals("[failed]", heard.toString());
        // A JSON object where a list of storms is expected is reported as a failure, and the
        // adapter keeps no data.
        assertFalse(tracker.hasData());
    }

    @Test
    public void aStormWithNoPastIsDrawnFromItsForecast() throws Exception {
        // The past list is empty, so the only marker comes from the forecast point and is titled
        // with the storm's name.
        assertEquals(List.of("Ana"), draw("[{\"past\":[],\"forecast\":[" + point("Ana", -80, 25, ",\"wind\":{\"max\":100}") + "]}]"));
    }

    @Test
    public void aPastPointWithoutIntensityIsSkipped() throws Exception {
        // Of the three past points, the first has no intensity, so only two markers are drawn.
        assertEquals(List.of("Ana", "Ana"), draw("[{\"past\":[" + point("Ana", -70, 20, "") + "," + point("Ana", -71, 21, ",\"intensity\":{\"speed\":80}")
                + "," + point("Ana", -72, 22, ",\"intensity\":{\"speed\":90}") + "]}]"));
    }

    @Test
    public void aForecastPointWithoutWindIsSkipped() throws Exception {
        // The first forecast point has no wind, so only the second one is drawn.
        assertEquals(List.of("Ana"), draw("[{\"forecast\":[" + point("Ana", -80, 25, "") + "," + point("Ana", -81, 26, ",\"wind\":{\"max\":100}") + "]}]"));
    }
}
