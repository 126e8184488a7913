/*
 * Requests one location fix on demand from the platform LocationManager and passes it to a list of
 * registered listeners plus an optional per-call listener. triggerActiveLocationUpdate checks
 * location permissions, builds a Criteria and asks for a single update delivered on the main
 * looper. The anonymous platform listener then forwards the Location to each non-null listener in
 * turn. isAvailable reports whether the GPS or network provider is switched on, and the resource
 * rating marks this updater as the heavy option.
 */
package com.garmerex.crowdsourcing.location.listen.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.support.v4.content.PermissionChecker;

import com.garmerex.crowdsourcing.CubeLog;
import com.garmerex.crowdsourcing.location.listen.LocationUpdater;
import com.google.android.gms.location.LocationListener;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class ActiveGpsLocationUpdater implements LocationUpdater {

    @Getter
    private final Context context;

    /**
     * Receives every resolved fix, and null entries are skipped when dispatching. The getter
     * returns this list itself, so callers registering listeners change it in place.
     */
    @Getter
    private final transient List<LocationListener> listeners = new ArrayList<>();

    @RequiresPermission(anyOf = {
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION})
    public ActiveGpsLocationUpdater(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void triggerActiveLocationUpdate(Context context, LocationListener temporaryListener)
            throws UnsupportedOperationException {
        // Both fine and coarse permission must be granted, checked against the passed-in context
        // rather than the stored one. If either is missing, the call throws before any request is
        // made.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new UnsupportedOperationException();
        }
        CubeLog.d("Resolving location now");
        LocationManager locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // No monetary cost, coarse accuracy and high power allowed: the manager picks a provider
        // that fits these limits.
        Criteria criteria = new Criteria();
        criteria.setCostAllowed(false);
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        // Delivery is tied to the main looper, so onLocationChanged runs on the UI thread
        // whichever thread called this method.
        locMan.requestSingleUpdate(criteria, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                CubeLog.d("Resolved location successfully");
                // Persistent listeners are notified first, then the one-off temporaryListener,
                // which only this anonymous callback holds.
                for (LocationListener listener : listeners) {
                    if (listener != null) listener.onLocationChanged(location);
                }
                if (temporaryListener != null) temporaryListener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            } //Ignore

            @Override
            public void onProviderEnabled(String provider) {
            } //Ignore

            @Override
            public void onProviderDisabled(String provider) {
            } //Ignore
        }, Looper.getMainLooper());
    }

    @Override
    public boolean isAvailable() {
        LocationManager locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True if either provider is enabled. Permissions are not checked here, so true does not
        // mean triggerActiveLocationUpdate will succeed.
        return locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public int getResourceRating() {
        return RESOURCE_HEAVY;
    }
}
