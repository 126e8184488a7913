/*
 * Checks which event types ZonesManager allows at a point, given one whitelist zone and one
 * blacklist zone.
 */
package com.garmerex.alerts.manager;

import android.app.Application;

import com.garmerex.geojson.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZonesManagerTest {

    /**
     * A whitelist square around (5, 5), and a blacklist square around (25, 25).
     */
    private static final String ZONES = ("["
            + "{'name':'white','whitelist':[1,2],'region':{'type':'Polygon','coordinates':[[[0,0],[10,0],[10,10],[0,10],[0,0]]]}},"
            + "{'name':'black','blacklist':[3],'region':{'type':'MultiPolygon','coordinates':["
            + "[[[20,20],[30,20],[30,30],[20,30],[20,20]]]]}}]").replace('\'', '"');

    /**
     * Parses the zones afresh on each call, then filters types 1 to 4 at the point, given as
     * longitude then latitude.
     */
    private List<Integer> allowedAt(double lng, double lat) {
        ZonesManager.getInstance().parse(ZONES);
        return ZonesManager.getInstance().getAllowedTypesAtPoint(new Point(lng, lat), new ArrayList<>(Arrays.asList(1, 2, 3, 4)));
    }

    @Test
    public void givesTheAllowedEventTypesAtAPoint() {
        // Inside the whitelist square only its types 1 and 2 remain; inside the blacklist square
        // type 3 is dropped; outside both, all four stay.
        assertEquals(Arrays.asList(1, 2), allowedAt(5, 5));
        assertEquals(Arrays.asList(1, 2, 4), allowedAt(22, 28));
        assertEquals(Arrays.asList(1, 2, 3, 4), allowedAt(15, 5));
    }
}
