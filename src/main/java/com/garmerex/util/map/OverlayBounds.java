package com.garmerex.util.map;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

/**
 * Bounds computed here are used by DeferredMapFragment.zoomToFit.
 */
public class OverlayBounds {

    /**
     * A helper class to compute the bounds for an overlay from points, markers, circles and polygons.
     */
    public static class Builder {

        /**
         * The equatorial radius in metres; metersAsDegrees divides by it.
         */
        private static final double EARTH_RADIUS = 6378100.0;

        private LatLngBounds.Builder overlayBounds;
        /**
         * Counts included points so build() can tell an empty builder apart, since
         * LatLngBounds.Builder cannot build from no points.
         */
        private int includedPoints;

        public Builder() {
            includedPoints = 0;
            overlayBounds = new LatLngBounds.Builder();
        }

        /**
         * Approximates the circle by its four extreme points; a degree of longitude shrinks with
         * cos(latitude), so the east-west offset is widened by it.
         */
        public void include(CircleOptions circle) {
            LatLng center = circle.getCenter();
            double degrees = metersAsDegrees(circle.getRadius());
            double longitudeDegrees = degrees / Math.cos(Math.toRadians(center.latitude));

            include(new LatLng(center.latitude, center.longitude - longitudeDegrees));
            include(new LatLng(center.latitude, center.longitude + longitudeDegrees));
            include(new LatLng(center.latitude - degrees, center.longitude));
            include(new LatLng(center.latitude + degrees, center.longitude));
        }

        public void include(LatLng point) {
            overlayBounds.include(point);
            includedPoints++;
        }

        public void include(PolygonOptions polygon) {
            for (LatLng pt : polygon.getPoints()) {
                include(pt);
            }
        }

        public void include(MarkerOptions mark) {
            include(mark.getPosition());
        }

        public LatLngBounds build() {
            // Returns null when nothing was included, which callers must check.
            return (includedPoints == 0) ? null : overlayBounds.build();
        }

        /**
         * Converts arc length to an angle: 1000 m / 6378100 m is about 0.000157 rad, about 0.009
         * degrees.
         */
        private double metersAsDegrees(double meters) {
            return Math.toDegrees(meters / EARTH_RADIUS);
        }

    }

}
