/*
 * Traffic alert that keeps everything from NOAAAlert and only picks its own drawables for the
 * active and expired states.
 */
package com.garmerex.alerts.model.alert.nzta;

import com.garmerex.alerts.R;
import com.garmerex.alerts.model.alert.noaa.NOAAAlert;

/**
 * Model: Traffic
 */
public class Traffic extends NOAAAlert {

    @Override
    public int getActiveIcon() {
        return R.drawable.traffic;
    }

    @Override
    public int getExpiredIcon() {
        return R.drawable.expired_traffic;
    }
}
