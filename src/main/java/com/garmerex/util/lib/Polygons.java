package com.garmerex.util.lib;

import com.garmerex.geojson.Circle;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.MultiPolygon;
import com.garmerex.geojson.Point;
import com.garmerex.geojson.Polygon;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts GeoJSON objects into objects that can be used by the Google Maps API.
 */
public class Polygons {

    /**
     * Converts a GeoJSON point into a marker to be added to a map.
     * @param point the GeoJSON point object
     * @return the MarkerOptions that can be added to a map
     */
    public static MarkerOptions pointFromGeoJson(Point point) {
        MarkerOptions marker = new MarkerOptions();
        // GeoJSON stores longitude first, but LatLng takes latitude first, so the order is swapped
        // here.
        marker.position(new LatLng(point.getCoordinates().getLatitude(), point.getCoordinates().getLongitude()));
        return marker;
    }

    /**
     * Converts from a GeoJSON polygon to a polygon shape that can be added to a map.
     * @param polygon the GeoJSON polygon
     * @return the polygon shape
     */
    public static PolygonOptions polygonFromGeoJson(Polygon polygon) {
        PolygonOptions polygonOptions = new PolygonOptions();
        // Exterior ring points are added in their stored order to form the outline.
        for (LngLatAlt coordinate : polygon.getExteriorRing()) {
            polygonOptions.add(new LatLng(coordinate.getLatitude(), coordinate.getLongitude()));
        }
        for (List<LngLatAlt> interiorRing : polygon.getInteriorRings()) {
            List<LatLng> interiorRingCoordinates = new ArrayList<LatLng>(interiorRing.size());
            for (LngLatAlt coordinate : interiorRing) {
                interiorRingCoordinates.add(new LatLng(coordinate.getLatitude(), coordinate.getLongitude()));
            }
            // Each interior ring becomes a hole cut out of the exterior outline.
            polygonOptions.addHole(interiorRingCoordinates);
        }
        return polygonOptions;
    }

    /**
     * Converts from a GeoJSON multipolygon to a polygon shape that can be added to a map.
     * @param multiPolygon the GeoJSON multipolygon
     * @return the polygons representing the multipolygon
     */
    public static PolygonOptions[] polygonFromGeoJson(MultiPolygon multiPolygon) {
        // One PolygonOptions per member polygon, in the same order. An empty multipolygon gives an
        // empty array.
        PolygonOptions[] polygonOptions = new PolygonOptions[multiPolygon.getCoordinates().size()];
        for (int i = 0; i < polygonOptions.length; ++i) {
            Polygon polygon = new Polygon();
            for (int j = 0; j < multiPolygon.getCoordinates().get(i).size(); ++j) {
                 // Per GeoJSON, the first ring of each polygon is its exterior boundary and any
                 // later rings are holes.
                 if (j == 0) {
                     polygon.setExteriorRing(multiPolygon.getCoordinates().get(i).get(j));
                 }
                 else {
                     polygon.addInteriorRing(multiPolygon.getCoordinates().get(i).get(j));
                 }
            }
            polygonOptions[i] = polygonFromGeoJson(polygon);
        }

        return polygonOptions;
    }

    /**
     * Converts from a GeoJSON circle to a circle shape that can be added to a map.
     * @param circle the GeoJSON circle
     * @return the circle shape
     */
    public static CircleOptions circleFromGeoJson(Circle circle) {
        CircleOptions circleOptions = new CircleOptions();
        LatLng center = new LatLng(circle.getCoordinates().getLatitude(), circle.getCoordinates().getLongitude());
        circleOptions.center(center);
        // The radius is passed through unchanged, and CircleOptions reads it as metres.
        circleOptions.radius(circle.getRadius());
        return circleOptions;
    }
}
