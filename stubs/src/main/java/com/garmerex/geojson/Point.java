// Replacement of the maker's GeoJSON library, written from this project's callers.
package com.garmerex.geojson;

import java.util.Collections;
import java.util.List;

public class Point extends GeoJsonObject {
    private LngLatAlt coordinates;

    public Point(double longitude, double latitude) {
        coordinates = new LngLatAlt(longitude, latitude);
    }

    public LngLatAlt getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(LngLatAlt coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    List<LngLatAlt> positions() {
        return Collections.singletonList(coordinates);
    }
}
