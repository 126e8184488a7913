/*
 * Gathers location providers (LocationUpdater) and relays their results to its own listeners. Each
 * added updater gets this manager as a listener, so any non-null location it reports reaches every
 * entry in listeners. requestLocationNow sorts the updaters by resource rating and tries them one
 * at a time, lightest first. The chain moves to the next updater when the current one is null or
 * unavailable, throws, or calls back with null. It stops once an updater starts without error and
 * does not report null, or when the list runs out.
 */
package com.garmerex.crowdsourcing.location.listen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.PermissionChecker;

import com.garmerex.crowdsourcing.CubeLog;
import com.garmerex.crowdsourcing.location.listen.impl.ActiveGpsLocationUpdater;
import com.garmerex.crowdsourcing.location.listen.impl.NoPowerFusedLocationUpdater;
import com.google.android.gms.location.LocationListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class LocationUpdateManager implements LocationListener {

    @Getter
    private final Context context;
    /**
     * Providers in the order they are tried once sorted; empty if location permissions were
     * missing at construction.
     */
    private final List<LocationUpdater> updaters = new ArrayList<>();
    private final transient List<LocationListener> listeners = new ArrayList<>();


    /**
     * Create the LocationUpdateManager
     *
     * The default updaters are only added when both ACCESS_FINE_LOCATION and
     * ACCESS_COARSE_LOCATION are granted, or on API levels below 23.
     * Otherwise the list of updaters stays empty.
     */
    public LocationUpdateManager(@NonNull Context context) {

        this.context = context;

        // Below API 23 location permissions are granted at install, so the runtime check is
        // skipped there.
        if( (
                PermissionChecker.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                        && PermissionChecker.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
            ) || Build.VERSION.SDK_INT < 23) {
            // Order of addition does not matter, because requestLocationNow sorts before trying.
            addUpdater(new NoPowerFusedLocationUpdater(context));
            addUpdater(new ActiveGpsLocationUpdater(context));
        }

    }


    public List<LocationListener> getListeners() {
        return listeners;
    }


    @Override
    public void onLocationChanged(@Nullable Location location) {
        // Null locations are dropped here, so listeners only ever see real fixes.
        if(location != null) {
            CubeLog.d("Location changed: " + location);
            //For a successful update, notify each set up listener
            for(LocationListener listener : listeners) {
                if(listener != null)
                    listener.onLocationChanged(location);
            }
        }
    }


    public void addUpdater(@NonNull LocationUpdater updater) {
        // Registering this manager routes the updater's locations through onLocationChanged to the
        // listeners.
        updater.getListeners().add(this);
        updaters.add(updater);
    }


    public boolean removeUpdater(@NonNull LocationUpdater updater) {
        updater.getListeners().remove(this);
        // Returns false if the updater was not in the list.
        return updaters.remove(updater);
    }


    /**
     * Initiate location update now. Starts actively asking for locations until successful
     */
    public void requestLocationNow() {
        // Ascending rating puts RESOURCE_LIGHT (1) before RESOURCE_HEAVY (3); Collections.sort is
        // stable, so equal ratings keep their insertion order.
        Collections.sort(updaters, new Comparator<LocationUpdater>() {
            @Override
            public int compare(LocationUpdater lhs, LocationUpdater rhs) {
                return Integer.valueOf(lhs.getResourceRating()).compareTo(rhs.getResourceRating());
            }
        });
        triggerLocationUpdate(0);
    }


    private void triggerLocationUpdate(final int current) {
        CubeLog.d("Trigger update from updater " + current);

        // Ends the chain quietly when every updater has failed, or at once if the list is empty.
        if(current >= updaters.size())
            return; //If there are no more updaters to trigger

        LocationUpdater updater = updaters.get(current);
        if(updater != null && updater.isAvailable()) {
            try {
                CubeLog.d("Trigger active update");
                // The callback acts only on null; a non-null result ends the chain here.
                updater.triggerActiveLocationUpdate(context, new LocationListener() {
                    @Override
                    public void onLocationChanged(@Nullable Location location) {
                        if(location == null) {
                            CubeLog.d("Could not update location");
                            //If we couldn't update, try the next location updater
                            triggerLocationUpdate(current + 1);
                        }
                    }
                });
            } catch (UnsupportedOperationException e) {
                // An updater that cannot update actively is skipped in favour of the next one.
                CubeLog.e(String.format("Active location updates not available for %s", updater.getClass().getSimpleName()), e);
                triggerLocationUpdate(current + 1);
            } catch (Exception e) {
                CubeLog.e(e);
                triggerLocationUpdate(current + 1);
            }

        } else {
            CubeLog.d("Updater not available");
            triggerLocationUpdate(current + 1);
        }


    }

}
