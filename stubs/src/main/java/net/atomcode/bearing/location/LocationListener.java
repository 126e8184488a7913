package net.atomcode.bearing.location;

import android.location.Location;

/**
 * Part of the replacement of the Bearing location library: hears the fixes of a LocationTask, or its failure when no
 * fix can be had (ignored unless overridden).
 */
public abstract class LocationListener {

    public abstract void onUpdate(Location location);

    public void onFailure() {
    }
}
