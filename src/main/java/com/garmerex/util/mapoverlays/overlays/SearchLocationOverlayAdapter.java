package com.garmerex.util.mapoverlays.overlays;

import android.content.Context;

import com.garmerex.util.map.DeferredMapFragment;

/**
 * Default overlay of the overview map for a searched location. Nothing in the app sets a search location, so it
 * draws nothing and answers at once, which lets the map finish loading.
 */
public class SearchLocationOverlayAdapter extends MapOverlayAdapter {

    @Override
    public String getOverlayName() {
        return "Search location";
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void populateMap(DeferredMapFragment map) {

    }

    @Override
    public void getData(Context context, OnDataUpdateListener listener) {
        listener.onUpdate(this, false);
    }
}
