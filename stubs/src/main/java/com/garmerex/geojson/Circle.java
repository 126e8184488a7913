// Replacement of the maker's GeoJSON library, written from this project's callers.
package com.garmerex.geojson;

/**
 * A centre and a radius in metres. It is a {@link Point} (its centre) wherever the code needs one,
 * and keeps its own JSON "type", so it is read back as a Circle.
 */
public class Circle extends Point {
    private double radius;

    public Circle(double longitude, double latitude, double radius) {
        super(longitude, latitude);
        this.radius = radius;
    }

    public Circle(LngLatAlt center, double radius) {
        this(center.getLongitude(), center.getLatitude(), radius);
    }

    public double getRadius() {
        return radius;
    }
}
