package com.garmerex.crowdsourcing.location.listen;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.location.LocationListener;

import java.util.List;

/**
 * Source of locations that can feed passive fixes to its listeners and optionally fetch one on
 * demand.
 */
public interface LocationUpdater {
    //Resource ratings (lower is lighter).
    //Resource rating is used to sort and evaluate location providers
    public static final int RESOURCE_LIGHT = 1;
    public static final int RESOURCE_MEDIUM = 2;
    /**
     * Tried last by LocationUpdateManager.
     */
    public static final int RESOURCE_HEAVY = 3;

    int getResourceRating();

    @NonNull List<LocationListener> getListeners();

    boolean isAvailable();

    /**
     * Actively ask for location update
     */
    void triggerActiveLocationUpdate(@NonNull Context context, @Nullable LocationListener callback) throws UnsupportedOperationException;
}
