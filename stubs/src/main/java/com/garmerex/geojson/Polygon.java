// Replacement of the maker's GeoJSON library, written from this project's callers.
package com.garmerex.geojson;

import java.util.ArrayList;
import java.util.List;

/**
 * Rings of positions: the first is the exterior, the others are holes. Rings keep their repeated
 * closing position.
 */
public class Polygon extends GeoJsonObject {
    private List<List<LngLatAlt>> coordinates = new ArrayList<>();

    public Polygon() {
    }

    public List<LngLatAlt> getExteriorRing() {
        return coordinates.get(0);
    }

    public List<List<LngLatAlt>> getInteriorRings() {
        return coordinates.subList(1, coordinates.size());
    }

    /**
     * Replaces all rings; the first is the exterior.
     */
    public void setCoordinates(List<List<LngLatAlt>> coordinates) {
        this.coordinates = coordinates;
    }

    public void setExteriorRing(List<LngLatAlt> ring) {
        if (coordinates.isEmpty()) {
            coordinates.add(ring);
        } else {
            coordinates.set(0, ring);
        }
    }

    public void addInteriorRing(List<LngLatAlt> ring) {
        coordinates.add(ring);
    }

    public boolean contains(Point point) {
        return contains(coordinates, point.getCoordinates());
    }

    /**
     * Even-odd rule over every edge of every ring: a position is inside when a ray from it
     * crosses the rings an odd number of times, which puts it inside the exterior and outside
     * the holes.
     */
    static boolean contains(List<List<LngLatAlt>> rings, LngLatAlt position) {
        double x = position.getLongitude(), y = position.getLatitude();
        boolean inside = false;
        for (List<LngLatAlt> ring : rings) {
            for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
                LngLatAlt a = ring.get(i), b = ring.get(j);
                if ((a.getLatitude() > y) != (b.getLatitude() > y)
                        && x < a.getLongitude() + (b.getLongitude() - a.getLongitude()) * (y - a.getLatitude()) / (b.getLatitude() - a.getLatitude())) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    static List<LngLatAlt> positions(List<List<LngLatAlt>> rings, List<LngLatAlt> into) {
        for (List<LngLatAlt> ring : rings) {
            into.addAll(ring);
        }
        return into;
    }

    @Override
    List<LngLatAlt> positions() {
        return positions(coordinates, new ArrayList<LngLatAlt>());
    }
}
