/*
 * Generic alert type that replaces the base class's -1 icon placeholders with the plain alert and
 * expired_alert drawables.
 */
package com.garmerex.alerts.model.alert;

import com.garmerex.alerts.R;
import com.garmerex.alerts.model.alert.base.Alert;

import lombok.Data;

@Data
public class DefaultAlert extends Alert {
    public DefaultAlert() {}

    @Override
    public int getActiveIcon() {
        return R.drawable.alert;
    }

    @Override
    public int getExpiredIcon() {
        return R.drawable.expired_alert;
    }
}
