/*
 * NOAA winter alert, returning the cold_weather drawable for the active icon and
 * expired_cold_weather for the expired one.
 */
package com.garmerex.alerts.model.alert.noaa;

import com.garmerex.alerts.R;

public class Winter extends NOAAAlert {
    @Override
    public int getActiveIcon() {
        return R.drawable.cold_weather;
    }

    @Override
    public int getExpiredIcon() {
        return R.drawable.expired_cold_weather;
    }
}
