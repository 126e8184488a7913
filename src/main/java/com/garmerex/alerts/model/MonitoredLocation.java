/*
 * Models a monitored location with a name, an address, a GeoJSON region, option flags and
 * per-event settings, serialized under the "class" tag "Location".
 */
package com.garmerex.alerts.model;

import com.garmerex.alerts.model.base.Model;
import com.garmerex.geojson.GeoJsonObject;
import com.google.gson.annotations.SerializedName;

import java.security.SecureRandom;

@lombok.Data
public class MonitoredLocation extends Model {
    @SerializedName("class")
    @lombok.Getter private String cls = "Location";
    @lombok.Setter @lombok.Getter protected String identifier = "";
    @lombok.Setter @lombok.Getter protected String name = "";
    @lombok.Setter @lombok.Getter protected String address = "";
    @lombok.Getter protected GeoJsonObject region;
    /**
     * Option and settings start as an empty option and an empty array, so a new instance has
     * neither as null.
     */
    @lombok.Setter @lombok.Getter protected MonitoredLocationOption options = new MonitoredLocationOption();
    @lombok.Setter @lombok.Getter protected MonitoredLocationSetting[] settings = new MonitoredLocationSetting[0];

    /**
     * Gson builds instances through this constructor before it fills in JSON values. Each instance
     * gets a random base-36 identifier of up to 13 digits, and because nextLong can be negative,
     * -35 becomes "-z".
     */
    public MonitoredLocation() {
        SecureRandom random = new SecureRandom();
        identifier = Long.toString(random.nextLong(), 36);
    }
}
