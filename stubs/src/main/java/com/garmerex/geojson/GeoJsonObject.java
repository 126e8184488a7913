// Replacement of the maker's GeoJSON library, written from this project's callers.
package com.garmerex.geojson;

import java.io.Serializable;
import java.util.List;

/**
 * A GeoJSON geometry. Its JSON "type" is the simple name of its class (see {@link GeoJson}).
 */
public abstract class GeoJsonObject implements Serializable {

    /**
     * The bounding box of the geometry's positions as [minLng, maxLng, minLat, maxLat], the order
     * in which the callers read it.
     */
    public double[] getBbox() {
        double[] bbox = {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY};
        for (LngLatAlt position : positions()) {
            bbox[0] = Math.min(bbox[0], position.getLongitude());
            bbox[1] = Math.max(bbox[1], position.getLongitude());
            bbox[2] = Math.min(bbox[2], position.getLatitude());
            bbox[3] = Math.max(bbox[3], position.getLatitude());
        }
        return bbox;
    }

    abstract List<LngLatAlt> positions();
}
