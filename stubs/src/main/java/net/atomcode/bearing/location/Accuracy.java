package net.atomcode.bearing.location;

import android.location.LocationManager;

/**
 * Part of the replacement of the Bearing location library: how precise a fix must be, as the location providers
 * asked for it. LOW asks the network (cell and Wi-Fi) alone, MEDIUM the GPS too.
 */
public enum Accuracy {
    LOW(LocationManager.NETWORK_PROVIDER),
    MEDIUM(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);

    final String[] providers;

    Accuracy(String... providers) {
        this.providers = providers;
    }
}
