// Replacement of the maker's GeoJSON library, written from this project's callers.
package com.garmerex.geojson;

import java.util.ArrayList;
import java.util.List;

/**
 * Several polygons, each a list of rings as in {@link Polygon}.
 */
public class MultiPolygon extends GeoJsonObject {
    private List<List<List<LngLatAlt>>> coordinates = new ArrayList<>();

    public List<List<List<LngLatAlt>>> getCoordinates() {
        return coordinates;
    }

    public boolean contains(Point point) {
        for (List<List<LngLatAlt>> polygon : coordinates) {
            if (Polygon.contains(polygon, point.getCoordinates())) {
                return true;
            }
        }
        return false;
    }

    @Override
    List<LngLatAlt> positions() {
        List<LngLatAlt> positions = new ArrayList<>();
        for (List<List<LngLatAlt>> polygon : coordinates) {
            Polygon.positions(polygon, positions);
        }
        return positions;
    }
}
