/*
 * NOAA wildfire alert, sharing the fire and expired_fire drawables with the CalFire wildfire type.
 */
package com.garmerex.alerts.model.alert.noaa;

import com.garmerex.alerts.R;

public class Wildfire extends NOAAAlert {
    @Override
    public int getActiveIcon() {
        return R.drawable.fire;
    }

    @Override
    public int getExpiredIcon() {
        return R.drawable.expired_fire;
    }
}
