/*
 * NOAA flood alert, returning the flood drawable for the active icon and expired_flood for the
 * expired one.
 */
package com.garmerex.alerts.model.alert.noaa;

import com.garmerex.alerts.R;

public class Flood extends NOAAAlert {
    @Override
    public int getActiveIcon() {
        return R.drawable.flood;
    }

    @Override
    public int getExpiredIcon() {
        return R.drawable.expired_flood;
    }
}
