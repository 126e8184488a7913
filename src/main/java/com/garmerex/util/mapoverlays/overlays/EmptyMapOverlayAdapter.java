/*
 * Overlay that draws nothing. It reports itself as non-empty and answers every data request at
 * once with onUpdate, no auto zoom, and no change to hasData.
 */
package com.garmerex.util.mapoverlays.overlays;

import android.content.Context;

import com.garmerex.util.map.DeferredMapFragment;

public class EmptyMapOverlayAdapter extends MapOverlayAdapter {
    @Override
    public String getOverlayName() {
        return "_MAPS_LAYER_NONE";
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
