package com.garmerex.gdpc.main.hzd.report.location;

import android.support.annotation.NonNull;

import com.garmerex.geojson.Point;

/**
 * Listener for state changes in location updates
 */
public interface LocationStateListener {
    /**
     * Reports moves between LOADING, UNAVAILABLE and FOUND.
     */
    void locationStateChanged(@NonNull LocationState locationState);

    /**
     * Delivers the resolved position.
     */
    void locationReceived(@NonNull Point location);
}
