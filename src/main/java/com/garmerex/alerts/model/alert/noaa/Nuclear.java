/*
 * NOAA nuclear alert, returning the nuclear_spill drawable for the active icon and
 * expired_nuclear_spill for the expired one.
 */
package com.garmerex.alerts.model.alert.noaa;

import com.garmerex.alerts.R;

public class Nuclear extends NOAAAlert {
    @Override
    public int getActiveIcon() {
        return R.drawable.nuclear_spill;
    }

    @Override
    public int getExpiredIcon() {
        return R.drawable.expired_nuclear_spill;
    }
}
