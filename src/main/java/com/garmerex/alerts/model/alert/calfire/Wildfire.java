/*
 * CalFire wildfire alert, returning the fire drawable for the active icon and expired_fire for the
 * expired one.
 */
package com.garmerex.alerts.model.alert.calfire;

import com.garmerex.alerts.R;

public class Wildfire extends CalFireAlert {
    @Override
    public int getActiveIcon() {
        return R.drawable.fire;
    }

    @Override
    public int getExpiredIcon() {
        return R.drawable.expired_fire;
    }
}
