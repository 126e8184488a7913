/*
 * NOAA coastal alert, returning the coastal drawable for the active icon and expired_coastal for
 * the expired one.
 */
package com.garmerex.alerts.model.alert.noaa;

import com.garmerex.alerts.R;

public class Coastal extends NOAAAlert {
    @Override
    public int getActiveIcon() {
        return R.drawable.coastal;
    }

    @Override
    public int getExpiredIcon() {
        return R.drawable.expired_coastal;
    }
}
