/*
 * NOAA heatwave alert, returning the heatwave drawable for the active icon and expired_heatwave
 * for the expired one.
 */
package com.garmerex.alerts.model.alert.noaa;

import com.garmerex.alerts.R;

public class Heatwave extends NOAAAlert {
    @Override
    public int getActiveIcon() {
        return R.drawable.heatwave;
    }

    @Override
    public int getExpiredIcon() {
        return R.drawable.expired_heatwave;
    }
}
