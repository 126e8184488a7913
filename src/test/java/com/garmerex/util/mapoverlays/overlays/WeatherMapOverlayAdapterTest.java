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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
    public void aServerFailureReachesTheListener() throws Exception {
        StandInServer.register("weather.api.example", exchange -> StandInServer.send(exchange, 503, "text/plain", "down"));
        getData();

        assertEquals("[failed]", heard.toString());
        assertFalse(radar.hasData());
    }
}
