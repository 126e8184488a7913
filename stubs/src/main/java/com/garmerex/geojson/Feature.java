// Replacement of the maker's GeoJSON library, written from this project's callers.
package com.garmerex.geojson;

import java.io.Serializable;
import java.util.Map;

/**
 * A GeoJSON Feature: {"type":"Feature","geometry":...,"properties":{...}}.
 */
public class Feature implements Serializable {
    private String type = "Feature";
    private GeoJsonObject geometry;
    private Map<String, Object> properties;

    public void setType(String type) {
        this.type = type;
    }

    public GeoJsonObject getGeometry() {
        return geometry;
    }

    public void setGeometry(GeoJsonObject geometry) {
        this.geometry = geometry;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }
}
