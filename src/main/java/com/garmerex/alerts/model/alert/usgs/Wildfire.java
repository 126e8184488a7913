/*
 * Wildfire alert in the USGSAlert family that uses the fire drawables for its active and expired
 * icons.
 */
package com.garmerex.alerts.model.alert.usgs;

import com.garmerex.alerts.R;

/**
 * Model: Wildfire
 */
public class Wildfire extends USGSAlert {

    @Override
    public int getActiveIcon() {
        return R.drawable.fire;
    }

    @Override
    public int getExpiredIcon() {
        return R.drawable.expired_fire;
    }
}
