/*
 * Checks that AlertBuilder turns alert JSON into the alert class of its feed and category, with
 * the GeoJSON region and marker read, and that active and expired follow the effective and expires
 * times against now.
 */
package com.garmerex.alerts.controller.builder;

import android.app.Application;

import com.garmerex.alerts.model.alert.DefaultAlert;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.alerts.model.alert.noaa.Flood;
import com.garmerex.alerts.model.alert.usgs.Earthquake;
import com.garmerex.geojson.Circle;
import com.garmerex.geojson.MultiPolygon;
import com.garmerex.geojson.Point;
import com.garmerex.geojson.Polygon;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertBuilderTest {

    /**
     * Dates so far from any test run that the active and expired checks hold on any day.
     */
    private static final String PAST = "2015-03-01T10:00:00+0000";
    private static final String FUTURE = "2999-03-01T10:00:00+0000";

    /**
     * Writes JSON with single quotes, which callers turn into double quotes; the marker is fixed
     * at longitude -90.5, latitude 29.25, as GeoJSON puts longitude first.
     */
    private static String alert(int category, String feed, String timestamps, String region) {
        return "{'id':'a','event':40,'category':" + category + ",'feed':'" + feed + "','timestamps':{" + timestamps + "},"
                + "'region':" + region + ",'marker':{'type':'Point','coordinates':[-90.5,29.25]}}";
    }

    @Test
    public void buildsTheAlertClassOfItsFeedWithRegionAndMarker() {
        // A closed ring whose first point is (-91, 29), used alone as a Polygon and nested in a
        // MultiPolygon.
        String square = "[[[-91,29],[-90,29],[-90,30],[-91,29]]]";
        List<Alert> alerts = AlertBuilder.buildListAlerts(JsonParser.parseString(("["
                + alert(4, "noaa", "", "{'type':'Polygon','coordinates':" + square + "}") + ","
                + alert(8, "usgs", "", "{'type':'Circle','coordinates':[-90.5,29.25],'radius':5000}") + ","
                + alert(4, "gdacs", "", "{'type':'MultiPolygon','coordinates':[" + square + "]}") + "]").replace('\'', '"')));

        // Feed "noaa" with category 4 gives Flood, and feed "usgs" with category 8 gives
        // Earthquake.
        assertTrue(alerts.get(0) instanceof Flood);
        assertEquals(-91, ((Polygon) alerts.get(0).getRegion()).getExteriorRing().get(0).getLongitude(), 0);
        assertEquals(29.25, ((Point) alerts.get(0).getMarker()).getCoordinates().getLatitude(), 0);
        assertTrue(alerts.get(1) instanceof Earthquake);
        assertEquals(5000, ((Circle) alerts.get(1).getRegion()).getRadius(), 0);
        // An unknown feed gives exactly DefaultAlert, not a subclass, and its region is still
        // read.
        assertEquals(DefaultAlert.class, alerts.get(2).getClass());
        assertTrue(alerts.get(2).getRegion() instanceof MultiPolygon);
    }

    @Test
    public void derivesActiveAndExpiredFromTheTimestamps() {
        Alert over = AlertBuilder.buildAlert(alert(4, "noaa", "'effective':'" + PAST + "','expires':'" + PAST + "'", "null").replace('\'', '"'));
        Alert current = AlertBuilder.buildAlert(alert(4, "noaa", "'effective':'" + PAST + "','expires':'" + FUTURE + "'", "null").replace('\'', '"'));
        Alert coming = AlertBuilder.buildAlert(alert(4, "noaa", "'effective':'" + FUTURE + "'", "null").replace('\'', '"'));

        // An alert that began and ended in the past counts as active as well as expired.
        assertTrue(over.isActive() && over.isExpired());
        assertTrue(current.isActive());
        assertFalse(current.isExpired());
        // With a future effective time and no expiry, the alert is neither active nor expired.
        assertFalse(coming.isActive() || coming.isExpired());
    }
}
