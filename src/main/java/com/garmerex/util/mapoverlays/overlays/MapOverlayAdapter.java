/*
 * Base type for map overlays: a subclass loads its content in getData, reports the outcome through
 * OnDataUpdateListener, and draws in populateMap. isEmpty returns true unless overridden, and the
 * shared hasData flag starts false until a subclass sets it.
 */
package com.garmerex.util.mapoverlays.overlays;

import android.content.Context;

import com.garmerex.util.map.DeferredMapFragment;

public abstract class MapOverlayAdapter {

    public abstract String getOverlayName();

    public boolean isEmpty() {
        return true;
    }

    protected boolean hasData = false;

    public boolean hasData() {
        return hasData;
    }

    public abstract void populateMap(DeferredMapFragment map);

    public abstract void getData(Context context, OnDataUpdateListener listener);

    public interface OnDataUpdateListener{
        void onUpdate(MapOverlayAdapter overlay, boolean withAutoZoom);
        void onFailed(MapOverlayAdapter overlay);
    }
}
