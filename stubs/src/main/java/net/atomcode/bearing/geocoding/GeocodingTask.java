package net.atomcode.bearing.geocoding;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import net.atomcode.bearing.BearingTask;

import java.io.IOException;
import java.util.List;

/**
 * Part of the replacement of the Bearing location library: the addresses that match a place name (forward) or lie
 * at a point (reverse), from android.location.Geocoder. The listener hears the list, perhaps empty, or onFailure
 * when there is no geocoder or it fails; nothing once cancelled.
 */
public class GeocodingTask extends BearingTask {

    private static final int MAX_RESULTS = 10;

    private final String query;
    private final double latitude;
    private final double longitude;
    private Listener listener;

    /**
     * Geocodes the query, or the point when the query is null
     */
    public GeocodingTask(Context context, String query, double latitude, double longitude) {
        super(context);
        this.query = query;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public GeocodingTask listen(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public GeocodingTask start() {
        if (!Geocoder.isPresent()) {
            answer(null);
            return this;
        }

        final Geocoder geocoder = new Geocoder(context);
        if (Build.VERSION.SDK_INT >= 33) {
            Geocoder.GeocodeListener answer = new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    answer(addresses);
                }

                @Override
                public void onError(String errorMessage) {
                    answer(null);
                }
            };
            try {
                if (query != null) {
                    geocoder.getFromLocationName(query, MAX_RESULTS, answer);
                } else {
                    geocoder.getFromLocation(latitude, longitude, MAX_RESULTS, answer);
                }
            } catch (IllegalArgumentException e) {
                answer(null);
            }
        } else {
            // The blocking calls of older versions go off the main thread
            new Thread() {
                @Override
                public void run() {
                    try {
                        answer(query != null ? geocoder.getFromLocationName(query, MAX_RESULTS)
                                : geocoder.getFromLocation(latitude, longitude, MAX_RESULTS));
                    } catch (IOException | IllegalArgumentException e) {
                        answer(null);
                    }
                }
            }.start();
        }
        return this;
    }

    /**
     * Stops the answer from reaching the listener
     */
    public void cancel(boolean mayInterrupt) {
        cancel();
    }

    private void answer(final List<Address> addresses) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled || listener == null) {
                    return;
                }

                if (addresses == null) {
                    listener.onFailure();
                } else {
                    listener.onSuccess(addresses);
                }
            }
        });
    }

    public interface Listener {
        void onSuccess(List<Address> addresses);

        void onFailure();
    }
}
