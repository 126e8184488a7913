package com.google.android.gms.maps.model;

/**
 * Stand-in for the maps SDK's PolylineOptions: the stand-in's map draws no lines, so nothing of them is kept.
 */
public class PolylineOptions {

    /**
     * Points are dropped; the SDK keeps them for getPoints.
     */
    public PolylineOptions add(LatLng point) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        return this;
    }
}
