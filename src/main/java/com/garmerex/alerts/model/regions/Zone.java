/*
 * A named GeoJSON region with a list of region ids that the constructor stores as either a
 * whitelist or a blacklist, leaving the other null.
 */
package com.garmerex.alerts.model.regions;

import com.garmerex.geojson.GeoJsonObject;

import lombok.Getter;

public class Zone {
    @Getter
    private String name;
    @Getter
    private int[] whitelist,blacklist;
    @Getter
    private GeoJsonObject region;

    public Zone(String name, int[] regions, GeoJsonObject region, boolean isWhitelist){
        this.name = name; this.region = region;
        if (isWhitelist)   this.whitelist = regions;
        else this.blacklist = regions;
    }

    /**
     * False for blacklist zones, and also when null ids were passed.
     */
    public boolean hasWhiteList() {
        return whitelist != null;
    }
}
