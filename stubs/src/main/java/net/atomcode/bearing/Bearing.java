package net.atomcode.bearing;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import net.atomcode.bearing.geocoding.GeocodingTask;
import net.atomcode.bearing.location.LocationTask;

/**
 * Replacement of the Bearing location library (no version is served), written from this project's callers: finds
 * the device's location once or tracks it through android.location.LocationManager, and geocodes through
 * android.location.Geocoder. Every task answers its listener on the main thread.
 */
public class Bearing {

    private final Context context;

    private Bearing(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Bearing with(Context context) {
        return new Bearing(context);
    }

    /**
     * Whether the GPS or the network location provider is switched on
     */
    public static boolean isLocationServicesAvailable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * One fix of the device's location
     */
    public LocationTask locate() {
        return new LocationTask(context, false);
    }

    /**
     * Fixes of the device's location until cancelled
     */
    public LocationTask track() {
        return new LocationTask(context, true);
    }

    /**
     * The addresses that match a place name
     */
    public GeocodingTask geocode(String query) {
        return new GeocodingTask(context, query, 0, 0);
    }

    /**
     * The addresses at a location
     */
    public GeocodingTask geocode(Location location) {
        return new GeocodingTask(context, null, location.getLatitude(), location.getLongitude());
    }

    public GeocodingTask geocode(LatLng latLng) {
        return new GeocodingTask(context, null, latLng.latitude, latLng.longitude);
    }
}
