package com.google.android.gms.maps.model;

/**
 * Stand-in for the maps SDK's Marker: the one object a GoogleMap hands back for each added marker (the code keys
 * maps by it), holding the options it was made from.
 */
public class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }
}
