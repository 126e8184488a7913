/*
 * NOAA storm alert, returning the storm drawable for the active icon and expired_storm for the
 * expired one.
 */
package com.garmerex.alerts.model.alert.noaa;

import com.garmerex.alerts.R;

public class Storm extends NOAAAlert {
    @Override
    public int getActiveIcon() {
        return R.drawable.storm;
    }

    @Override
    public int getExpiredIcon() {
        return R.drawable.expired_storm;
    }
}
