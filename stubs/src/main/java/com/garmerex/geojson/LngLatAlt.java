// Replacement of the maker's GeoJSON library, written from this project's callers.
package com.garmerex.geojson;

import java.io.Serializable;

/**
 * A position, longitude first as in GeoJSON. Written to JSON as [lng, lat] (see {@link GeoJson}).
 */
public class LngLatAlt implements Serializable {
    private double longitude;
    private double latitude;

    public LngLatAlt(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
