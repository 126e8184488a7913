/*
 * Earthquake alert in the USGSAlert family that supplies its own drawable resource ids for the
 * active and expired icons.
 */
package com.garmerex.alerts.model.alert.usgs;

import com.garmerex.alerts.R;

/**
 * Model: Earthquake
 */
public class Earthquake extends USGSAlert {

    @Override
    public int getActiveIcon() {
        return R.drawable.earthquake;
    }

    @Override
    public int getExpiredIcon() {
        return R.drawable.expired_earthquake;
    }
}
