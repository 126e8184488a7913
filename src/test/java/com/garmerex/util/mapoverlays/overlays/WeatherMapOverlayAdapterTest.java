/*
 * Checks the weather overlay adapters against StandInServer. A failed radar request reaches the
 * listener as a failure, a tile answered with an empty image or an error page gives no tile, and
 * tile URLs at zoom 16 carry a quad key. Its getData helper is shared with other adapter tests.
 */
package com.garmerex.util.mapoverlays.overlays;

import android.app.Application;
import android.os.Looper;

import com.garmerex.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherMapOverlayAdapterTest {

    private final RadarMapOverlayAdapter radar = new RadarMapOverlayAdapter();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    /**
     * Fetches the adapter's data and waits until its listener has heard an answer
     */
    static void getData(MapOverlayAdapter adapter, List<String> heard) throws InterruptedException {
        // The listener records only "update" or "failed" and ignores the auto-zoom flag.
        adapter.getData(RuntimeEnvironment.getApplication(), new MapOverlayAdapter.OnDataUpdateListener() {
            @Override
            public void onUpdate(MapOverlayAdapter overlay, boolean withAutoZoom) {
                heard.add("update");
            }

            @Override
            public void onFailed(MapOverlayAdapter overlay) {
                heard.add("failed");
            }
        });
        // Polls at most 500 times with 10 ms sleeps, about five seconds, and stops at the first
        // answer. Each pass idles the main looper so that callbacks posted there can run. If
        // nothing arrives, heard stays empty and the caller's assertion fails.
        for (int wait = 0; wait < 500 && heard.isEmpty(); wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aServerFailureReachesTheListener() throws Exception {
        StandInServer.register("weather.api.example", exchange -> StandInServer.send(exchange, 503, "text/plain", "down"));
        getData(radar, heard);

        assertEquals("[failed]", heard.toString());
        assertFalse(radar.hasData());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTileAnsweredWithNoImageIsNoTile() throws Exception {
        WeatherMapOverlayAdapter.WeatherTileProvider tiles = new WeatherMapOverlayAdapter.WeatherTileProvider("radar", 1);
        StandInServer.register("gima.weather.com", exchange -> StandInServer.send(exchange, 200, "image/png", ""));
        // Both an empty image body and a 503 error page give a null tile.
        assertNull(tiles.getTile(0, 0, 1));

        StandInServer.register("gima.weather.com", exchange -> StandInServer.send(exchange, 503, "text/html", "<html>down</html>"));
        assertNull(tiles.getTile(0, 0, 1));
    }

    @Test
    public void aTileFromZoom16OnHasItsQuadKey() {
        // At zoom 16, tile (65535, 65535) has all 16 of its x and y bits set. Each quad key digit
        // is therefore 1 + 2 = 3, which gives sixteen 3s.
        assertEquals("http://gima.weather.com/TileServer/imgs/radar/u1/3333333333333333.png",
                new WeatherMapOverlayAdapter.WeatherTileProvider("radar", 1).getTileUrl(65535, 65535, 16).toExternalForm());
    }
}
