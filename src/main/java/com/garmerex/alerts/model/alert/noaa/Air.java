/*
 * NOAA air-quality alert, returning the air_quality drawable when active and expired_air_quality
 * for the expired icon.
 */
package com.garmerex.alerts.model.alert.noaa;

import com.garmerex.alerts.R;

public class Air extends NOAAAlert {
    @Override
    public int getActiveIcon() {
        return R.drawable.air_quality;
    }

    @Override
    public int getExpiredIcon() {
        return R.drawable.expired_air_quality;
    }
}
