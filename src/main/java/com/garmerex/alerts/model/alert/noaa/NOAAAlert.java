/*
 * NOAA alert parent that adds nothing to Alert, so icons stay -1.
 */
package com.garmerex.alerts.model.alert.noaa;

import com.garmerex.alerts.model.alert.base.Alert;

public class NOAAAlert extends Alert {
    public NOAAAlert() {}
}
