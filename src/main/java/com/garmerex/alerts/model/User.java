/*
 * Represents a user with an id, registered devices and monitored locations, tagged "User" in JSON.
 */
package com.garmerex.alerts.model;

import com.garmerex.alerts.model.base.Model;
import com.google.gson.annotations.SerializedName;

@lombok.Data
public class User extends Model {
    @SerializedName("class")
    @lombok.Getter private String cls = "User";
    @lombok.Getter protected String id = "";
    protected Device[] devices = new Device[0];
    protected MonitoredLocation[] locations = new MonitoredLocation[0];

}
