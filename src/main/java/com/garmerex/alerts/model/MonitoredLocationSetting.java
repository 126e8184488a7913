/*
 * Describes one alert setting of a location: an event code, severity, notify and sound values, and
 * the feeds it uses, tagged "Setting" in JSON.
 */
package com.garmerex.alerts.model;

import com.garmerex.alerts.model.base.Model;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@lombok.Data
public class MonitoredLocationSetting extends Model {
    @SerializedName("class")
    @lombok.Getter private String cls = "Setting";
    @lombok.Getter protected int event = -1;
    /**
     * These three fields are typed as Object, so each holds whatever value was assigned or
     * whatever JSON type Gson read.
     */
    @lombok.Getter protected Object severity;
    @lombok.Getter protected Object notify;
    @lombok.Getter protected Object sound;
    @lombok.Setter @lombok.Getter protected List<LocationSettingFeed> feeds = new ArrayList<>();
}
