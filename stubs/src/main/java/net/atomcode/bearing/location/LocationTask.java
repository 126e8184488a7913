package net.atomcode.bearing.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import net.atomcode.bearing.BearingTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the replacement of the Bearing location library: asks LocationManager for the device's location, once
 * (Bearing.locate) or until cancelled (Bearing.track), from the providers of the accuracy that are switched on, or
 * else from any that is. The listener hears each fix, or onFailure when no provider is on, location is not
 * permitted, or no fix arrives in time.
 */
public class LocationTask extends BearingTask {

    /**
     * How long one fix is waited for when no fallback is given
     */
    private static final long FIX_WAIT = 30000;

    private final boolean tracking;
    private final LocationManager manager;
    private Accuracy accuracy = Accuracy.MEDIUM;
    private LocationListener listener;
    private int retries;
    private long retryDelay = FIX_WAIT;
    private boolean useCache;
    private long cacheAge;
    private int displacement;
    private long rate;
    private long timeout;

    private final android.location.LocationListener updates = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * No fix in time: a single request tries again with every provider while retries are left; otherwise it fails
     */
    private final Runnable expire = new Runnable() {
        @Override
        public void run() {
            if (!tracking && retries-- > 0) {
                request(true);
            } else {
                fail();
            }
        }
    };

    public LocationTask(Context context, boolean tracking) {
        super(context);
        this.tracking = tracking;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public LocationTask accuracy(Accuracy accuracy) {
        this.accuracy = accuracy;
        return this;
    }

    public LocationTask listen(LocationListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * For one fix: how many times to ask again, with every provider, when no fix came within the delay
     */
    public LocationTask fallback(int retries, long delayMs) {
        this.retries = retries;
        this.retryDelay = delayMs;
        return this;
    }

    /**
     * For one fix: whether a known fix no older than maxAgeMs answers at once
     */
    public LocationTask cache(boolean useCache, long maxAgeMs) {
        this.useCache = useCache;
        this.cacheAge = maxAgeMs;
        return this;
    }

    /**
     * For tracking: the least movement in metres between fixes
     */
    public LocationTask displacement(int metres) {
        this.displacement = metres;
        return this;
    }

    /**
     * For tracking: the least time between fixes
     */
    public LocationTask rate(long ms) {
        this.rate = ms;
        return this;
    }

    /**
     * For tracking: how long to wait for a fix before failing and stopping (0 waits for ever)
     */
    public LocationTask timeout(long ms) {
        this.timeout = ms;
        return this;
    }

    @Override
    public LocationTask start() {
        final Location cached = useCache && !tracking ? lastKnown() : null;
        if (cached != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onFix(cached);
                }
            });
        } else {
            request(false);
        }
        return this;
    }

    @Override
    public void cancel() {
        super.cancel();
        manager.removeUpdates(updates);
    }

    private void request(boolean anyProvider) {
        manager.removeUpdates(updates);
        handler.removeCallbacks(expire);

        List<String> providers = enabled(accuracy.providers);
        if (anyProvider || providers.isEmpty()) {
            providers = enabled(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);
        }

        try {
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, tracking ? rate : 0, tracking ? displacement : 0, updates,
                        Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            providers.clear();
        }

        if (providers.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fail();
                }
            });
        } else if (!tracking || timeout > 0) {
            handler.postDelayed(expire, tracking ? timeout : retryDelay);
        }
    }

    private List<String> enabled(String... providers) {
        List<String> on = new ArrayList<>();
        for (String provider : providers) {
            if (manager.isProviderEnabled(provider)) {
                on.add(provider);
            }
        }
        return on;
    }

    /**
     * The newest fix any provider knows, if no older than the cache age
     */
    private Location lastKnown() {
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                    newest = known;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest != null && System.currentTimeMillis() - newest.getTime() <= cacheAge ? newest : null;
    }

    private void onFix(Location location) {
        if (cancelled) {
            return;
        }

        if (tracking) {
            handler.removeCallbacks(expire);
            if (timeout > 0) {
                handler.postDelayed(expire, timeout);
            }
        } else {
            cancel();
        }

        if (listener != null) {
            listener.onUpdate(location);
        }
    }

    private void fail() {
        if (cancelled) {
            return;
        }

        cancel();
        if (listener != null) {
            listener.onFailure();
        }
    }
}
