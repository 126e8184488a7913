/*
 * NOAA hurricane alert, returning the hurricane drawable for the active icon and expired_hurricane
 * for the expired one.
 */
package com.garmerex.alerts.model.alert.noaa;

import com.garmerex.alerts.R;

public class Hurricane extends NOAAAlert {
    @Override
    public int getActiveIcon() {
        return R.drawable.hurricane;
    }

    @Override
    public int getExpiredIcon() {
        return R.drawable.expired_hurricane;
    }
}
