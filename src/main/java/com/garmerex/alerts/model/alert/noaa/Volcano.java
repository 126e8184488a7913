/*
 * NOAA volcano alert, returning the volcano drawable for the active icon and expired_volcano for
 * the expired one.
 */
package com.garmerex.alerts.model.alert.noaa;

import com.garmerex.alerts.R;

public class Volcano extends NOAAAlert {
    @Override
    public int getActiveIcon() {
        return R.drawable.volcano;
    }

    @Override
    public int getExpiredIcon() {
        return R.drawable.expired_volcano;
    }
}
