/*
 * NOAA wind alert, returning the wind drawable when active and expired_wind when expired.
 */
package com.garmerex.alerts.model.alert.noaa;

import com.garmerex.alerts.R;

public class Wind extends NOAAAlert {
    @Override
    public int getActiveIcon() {
        return R.drawable.wind;
    }

    @Override
    public int getExpiredIcon() {
        return R.drawable.expired_wind;
    }
}
