package com.garmerex.util.mapoverlays.overlays;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.garmerex.standin.StandInServer;
import com.garmerex.standin.WeatherHandler;
import com.garmerex.util.map.DeferredMapFragment;
import com.google.android.gms.maps.model.Tile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherMapOverlayAdapterTest {

    private final RadarMapOverlayAdapter radar = new RadarMapOverlayAdapter();
    private final DeferredMapFragment map = new DeferredMapFragment();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        WeatherHandler weather = new WeatherHandler().addFrame("radar", 1700000000L).addFrame("radar", 1700000600L)
                .addFrame("sat", 1700000900L);
        StandInServer.register("weather.api.example", weather);
        StandInServer.register("gima.weather.com", weather);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void getData() throws InterruptedException {
        radar.getData(RuntimeEnvironment.getApplication(), new MapOverlayAdapter.OnDataUpdateListener() {
            @Override
            public void onUpdate(MapOverlayAdapter overlay, boolean withAutoZoom) {
                heard.add("update");
            }

            @Override
            public void onFailed(MapOverlayAdapter overlay) {
                heard.add("failed");
            }
        });
        for (int wait = 0; wait < 500 && heard.isEmpty(); wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void drawsTilesOfTheLatestRadarFrameFromTheServer() throws Exception {
        getData();
        radar.populateMap(map);

        assertEquals("[update]", heard.toString());
        assertTrue(radar.hasData());
        WeatherMapOverlayAdapter.WeatherTileProvider tiles =
                (WeatherMapOverlayAdapter.WeatherTileProvider) map.getMap().getTileOverlays().get(0).getTileProvider();
        assertEquals("http://gima.weather.com/TileServer/imgs/radar/u1700000600/0321.png",
                tiles.getTileUrl(5, 6, 4).toString());
        Tile tile = tiles.getTile(5, 6, 4);
        assertEquals(256, tile.width);
        assertTrue(tile.data.length > 0);
    }

    @Test
    public void aServerFailureReachesTheListener() throws Exception {
        StandInServer.register("weather.api.example", exchange -> StandInServer.send(exchange, 503, "text/plain", "down"));
        getData();

        assertEquals("[failed]", heard.toString());
        assertFalse(radar.hasData());
    }
}
