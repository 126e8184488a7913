package com.garmerex.gdpc.lib.util;

import com.garmerex.geojson.Circle;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.Point;
import com.garmerex.geojson.Polygon;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helper class for {@link com.google.android.gms.maps.model.Polygon}s.
 *
 */
public final class Polygons {

    /**
     * Convenience method for creating a Google Maps API {@link MarkerOptions} from a GeoJSON {@link Point}.
     *
     * @param point A GeoJSON representation of a point.
     * @return The corresponding {@link MarkerOptions} instance.
     */
    public static MarkerOptions pointFromGeoJson(Point point) {

        MarkerOptions markerOptions = new MarkerOptions();
        // GeoJSON stores longitude first, but LatLng takes latitude first.
        markerOptions.position(new LatLng(point.getCoordinates().getLatitude(), point.getCoordinates().getLongitude()));
        return markerOptions;
    }

    /**
     * Convenience method for creating a Google Maps API {@link PolygonOptions} from a GeoJSON {@link com.garmerex.geojson.Polygon}.
     *
     * @param polygon A GeoJSON representation of a polygon.
     * @return The corresponding {@link PolygonOptions} instance.
     */
    public static PolygonOptions polygonFromGeoJson(Polygon polygon) {

        PolygonOptions polygonOptions = new PolygonOptions();

        // Points are added in ring order, including the repeated closing point GeoJSON rings
        // carry.
        for (LngLatAlt point : polygon.getExteriorRing()) {
            polygonOptions.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }

        // Add holes into polygon
        for (List<LngLatAlt> holeRing : polygon.getInteriorRings()) {

            ArrayList<LatLng> holePoints = new ArrayList<>(holeRing.size());

            for (LngLatAlt holePoint : holeRing) {
                holePoints.add(new LatLng(holePoint.getLatitude(), holePoint.getLongitude()));
            }

            // Each interior ring becomes a hole cut out of the exterior ring.
            polygonOptions.addHole(holePoints);
        }

        return polygonOptions;
    }

    /**
     * Convenience method for creating a Google Maps API {@link CircleOptions} from a GeoJSON {@link Circle}.
     *
     * @param circle A GeoJSON representation of a circle.
     * @return The corresponding {@link CircleOptions} instance.
     */
    public static CircleOptions circleFromGeoJson(Circle circle) {

        CircleOptions circleOptions = new CircleOptions();

        LatLng center = new LatLng(circle.getCoordinates().getLatitude(), circle.getCoordinates().getLongitude());
        circleOptions.center(center);
        // CircleOptions reads the radius in meters.
        circleOptions.radius(circle.getRadius());

        return circleOptions;
    }

    /**
     * Collects overlays into one LatLngBounds, for example to fit the map camera around them.
     */
    public static class OverlayBounds {

        public static class Builder {

            /**
             * The Earth's equatorial radius, in meters.
             */
            private static final double EARTH_RADIUS = 6_378_100.0;

            /**
             * Builder class instance variable.
             */
            private LatLngBounds.Builder overlayBounds = new LatLngBounds.Builder();

            public void include(CircleOptions circleOptions) {

                LatLng center = circleOptions.getCenter();
                // Example: a 1000 m radius gives 1000 / 6,378,100 ≈ 1.568e-4 rad, about 0.00898°.
                double circleDegreeDelta = metersAsDegrees(circleOptions.getRadius());

                // Adds the west, east, south and north extremes; a degree of longitude shrinks
                // with cos(latitude), so the east-west delta is widened by it.
                double longitudeDelta = circleDegreeDelta / Math.cos(Math.toRadians(center.latitude));
                include(new LatLng(center.latitude, center.longitude - longitudeDelta));
                include(new LatLng(center.latitude, center.longitude + longitudeDelta));
                include(new LatLng(center.latitude - circleDegreeDelta, center.longitude));
                include(new LatLng(center.latitude + circleDegreeDelta, center.longitude));
            }

            public void include(PolygonOptions polygonOptions) {

                // Only outline points are included; holes lie inside the outline and cannot widen
                // the bounds.
                for (LatLng point : polygonOptions.getPoints()) {
                    include(point);
                }
            }

            public void include(LatLng latLng) {

                overlayBounds.include(latLng);
            }

            public LatLngBounds build() {
                // LatLngBounds.Builder throws IllegalStateException if nothing was included.
                return overlayBounds.build();
            }

            private double metersAsDegrees(double meters) {
                // Arc length divided by radius gives the angle in radians.
                return Math.toDegrees(meters / EARTH_RADIUS);
            }
        }

    }

}
