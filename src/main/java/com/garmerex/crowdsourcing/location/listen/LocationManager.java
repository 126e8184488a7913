/*
 * Schedules and filters location updates and passes them on to registered listeners. Locations
 * arrive from a LocationUpdateManager and go through a rate filter before they reach
 * updateListeners. Each accepted update is followed by recording the time, persisting the state to
 * a file and re-arming a single Timer for the maximum interval. When that timer fires first, it
 * re-arms itself and asks the update manager for a location now. Intervals and the last update
 * time live in PersistableData, which is loaded in the constructor and saved after every accepted
 * update.
 */
package com.garmerex.crowdsourcing.location.listen;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garmerex.crowdsourcing.CubeLog;
import com.garmerex.crowdsourcing.helper.CacheManager;
import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;
import com.google.android.gms.location.LocationListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Allows scheduled location updates
 *
 * LocationManager is used to schedule and dispatch location updates to other
 * components in this app. How it works: there is no preset update time: the
 * actual update is scheduled based on different events. The possible events
 * are:
 *
 *  - find a better location using passive location listener
 *  - could not get a better location using passive location listener for a
 *    "max update interval" period since the last update
 *
 */
@Data
@EqualsAndHashCode
@ToString
public class LocationManager {

    private static final boolean USE_CACHE = true;
    /**
     * File name, resolved under the app's private files directory, that holds the serialized
     * PersistableData.
     */
    private static final String CACHE_FILE = "location.bin";

    private final Context context;

    /**
     * Holds the single pending update timer; it is replaced each time an update is scheduled.
     */
    @Setter
    private Timer timer;
    private final LocationUpdateManager updateManager;

    /**
     * Receives every location that passes the minimum-interval filter; null entries are skipped
     * when notifying.
     */
    @Getter
    @Setter
    private transient List<LocationListener> updateListeners = new ArrayList<>();

    /**
     * Starts with the defaults and is replaced whole if a saved state loads successfully.
     */
    @Setter
    private PersistableData data = new PersistableData();


    public LocationManager(@NonNull Context context, @Nullable LocationListener updateListener) {
        this.context = context;

        this.updateManager = new LocationUpdateManager(context);
        this.updateManager.getListeners().add(new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                // Rejects fixes taken before the minimum interval has passed since the last
                // accepted update. For example, with the last update at T and a 4 hour minimum, a
                // fix timestamped T+3h is dropped. The fix's own time is compared against the
                // wall-clock time recorded below.
                if(location == null || location.getTime() < getLastLocationUpdateTime() + getLocationUpdateIntervalMin()) {
                    CubeLog.d("Ignore location update that happened too soon");
                    return;
                }

                CubeLog.d("Location changed: " + location);
                //Notify each set up listener
                for(LocationListener listener : updateListeners) {
                    if(listener != null)
                        listener.onLocationChanged(location);
                }

                //Record the time that this update happened, save the state, schedule the next update
                setLastLocationUpdateTime(System.currentTimeMillis());
                // Persisting here keeps the rate limit and schedule across restarts.
                saveState();
                // An accepted update pushes the next forced request a full maximum interval away
                // and cancels the one pending.
                scheduleUpdate(getLocationUpdateIntervalMax());
            }
        });

        if(updateListener != null) updateListeners.add(updateListener);

        // Runs after the listener is registered; if the file is missing or fails to load, the
        // default intervals stay in use.
        loadState(context);
    }

    public List<LocationListener> getUpdateListeners() {
        return updateListeners;
    }

    /**
     * Accessors delegate to data, so loading a saved state changes their results.
     */
    public long getLastLocationUpdateTime() {
        return getData().getLastLocationUpdateTime();
    }

    public long getLocationUpdateIntervalMax() {
        return getData().getLocationUpdateIntervalMax();
    }

    public long getLocationUpdateIntervalMin() {
        return getData().getLocationUpdateIntervalMin();
    }

    public void setLastLocationUpdateTime(long lastLocationUpdateTime) {
        getData().setLastLocationUpdateTime(lastLocationUpdateTime);
    }

    public void setLocationUpdateIntervalMax(long locationUpdateIntervalMax) {
        getData().setLocationUpdateIntervalMax(locationUpdateIntervalMax);
    }

    public void setLocationUpdateIntervalMin(long locationUpdateIntervalMin) {
        getData().setLocationUpdateIntervalMin(locationUpdateIntervalMin);
    }

    public PersistableData getData() {
        return data;
    }

    private synchronized void loadState(@NonNull Context context) {
        String filename = context.getFilesDir().getAbsolutePath() + "/" + CACHE_FILE;
        CubeLog.d("Attempt to load location state from " + filename);

        if(!new File(filename).exists()) {
            CubeLog.d("No location data to load");
            return;
        }

        try {
            // Any read failure is only logged, leaving data unchanged.
            this.data = CacheManager.getInstance().read(filename, PersistableData.class);
            CubeLog.d("Successfully loaded location data... " + data);
        } catch(Exception e) {
            CubeLog.e(e.getMessage(), e);
        }
    }

    private synchronized void saveState() {
        CubeLog.d("Save location state... " + this.data);

        String filename = context.getFilesDir().getAbsolutePath() + "/" + CACHE_FILE;
        CubeLog.d("Saving location state to" + filename);
        CacheManager.getInstance().write(filename, this.data);
    }


    public void start() {
        CubeLog.d("Starting location manager...");
        // No update is requested before start is called.
        scheduleUpdate();
    }


    private void scheduleUpdate() {
        CubeLog.d("Scheduling update...");
        // With no update ever recorded (time 0), nextUpdate lies far in the past, so the first
        // request fires after 1 ms.
        long nextUpdate = getLastLocationUpdateTime() + getLocationUpdateIntervalMax();

        //If the next scheduled update is in the past, schedule it in 1 milli second
        scheduleUpdate(Math.max(nextUpdate - System.currentTimeMillis(), 1L));
    }


    /**
     * Cancelling the old timer first leaves at most one scheduled task pending; each call creates
     * a new Timer thread.
     */
    private synchronized void scheduleUpdate(long intervalMs) {
        CubeLog.d("Next scheduled update happening at " + (System.currentTimeMillis() + intervalMs));
        if(timer != null) timer.cancel();

        timer = new Timer("LocationUpdateManagerTimer");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Re-arming before requesting means a failing request still leaves the next
                    // attempt scheduled.
                    scheduleUpdate(getLocationUpdateIntervalMax());
                    updateManager.requestLocationNow();
                } catch (Exception e) {
                    CubeLog.e("Could not update", e);
                }
            }
        }, intervalMs);
    }


    /**
     * Intervals and the last update time, persisted together; the tag numbers identify the fields
     * for Kryo's TaggedFieldSerializer.
     */
    @Data
    @ToString
    public static class PersistableData {

        //Defaults
        @TaggedFieldSerializer.Tag(1)
        private long locationUpdateIntervalMin = 4 * 60 * 60 * 1000; //4 hours (in milliseconds)

        /**
         * Longest wait before a location is requested actively.
         */
        @TaggedFieldSerializer.Tag(2)
        private long locationUpdateIntervalMax = 12 * 60 * 60 * 1000; //12 hours

        /**
         * Wall-clock milliseconds of the last accepted update; 0 means none yet.
         */
        @TaggedFieldSerializer.Tag(3)
        @Setter
        private long lastLocationUpdateTime = 0L;
    }



}
