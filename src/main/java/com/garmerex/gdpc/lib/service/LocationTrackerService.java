package com.garmerex.gdpc.lib.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.gdpc.lib.helper.MonitoredLocationHelper;
import com.garmerex.geojson.Circle;
import com.garmerex.geojson.LngLatAlt;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.BearingTask;
import net.atomcode.bearing.location.Accuracy;
import net.atomcode.bearing.location.LocationListener;

/**
 * This Service is used to monitor location changes (of devices) to notify back-end of updated device locations.
 *
 */

public class LocationTrackerService extends Service {

    /**
     * Accuracy in meters, for location tracking (displacement)
     */
    private static final int DISPLACEMENT = 1000;

    /**
     * The duration in milli-seconds, for how often to update the location on the back-end (20 minutes)
     */
    private static final long RATE = 20 * 60 * 1000;

    /**
     * The duration in milli-seconds, the maximum time to wait for a location update
     * (24 hours). After such a period the tracking will time out if it has not been stopped
     */
    private static final long TIMEOUT = 24 * 60 * 60 * 1000;

    /**
     * Holds the running tracking task so onDestroy can cancel it. It stays null until the first
     * start command.
     */
    private BearingTask bearingTask;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command builds a new task and overwrites this field, so the task of an
        // earlier start is cancelled first; onDestroy cancels the one the field holds then.
        if (bearingTask != null) {
            bearingTask.cancel();
        }
        bearingTask = Bearing.with(getApplicationContext())
                .track()
                .displacement(DISPLACEMENT)
                .rate(RATE)
                .timeout(TIMEOUT)
                .listen(new LocationListener() {
                    @Override
                    public void onUpdate(Location location) {

                        // With no tracked location the fix is dropped; nothing is updated or
                        // synced.
                        MonitoredLocation trackedLocation = MonitoredLocationHelper.getTrackedLocation();
                        if (trackedLocation != null) {

                            // The tracked region must be a Circle; any other region type throws
                            // ClassCastException here.
                            Circle region = (Circle) trackedLocation.getRegion();
                            // GeoJSON order is longitude first, then latitude.
                            region.setCoordinates(new LngLatAlt(location.getLongitude(), location.getLatitude()));
                            MonitoredLocationHelper.syncWithServer(null);
                        }
                    }
                })
                .accuracy(Accuracy.LOW)
                .start();
        // If the system kills the service, it recreates it and calls onStartCommand again,
        // possibly with a null intent. The intent is unused, so tracking simply restarts.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This is a started-only service; returning null refuses binding.
        return null;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (bearingTask != null) {
            // Stops location updates so none arrive after the service is gone.
            bearingTask.cancel();
        }
    }
}
