/*
 * NOAA tsunami alert, returning the tsunami drawable for the active icon and expired_tsunami for
 * the expired one.
 */
package com.garmerex.alerts.model.alert.noaa;

import com.garmerex.alerts.R;

public class Tsunami extends NOAAAlert {
    @Override
    public int getActiveIcon() {
        return R.drawable.tsunami;
    }

    @Override
    public int getExpiredIcon() {
        return R.drawable.expired_tsunami;
    }
}
