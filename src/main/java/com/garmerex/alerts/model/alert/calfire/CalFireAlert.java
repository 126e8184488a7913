/*
 * CalFire alert parent that adds nothing to Alert, so icons stay -1.
 */
package com.garmerex.alerts.model.alert.calfire;

import com.garmerex.alerts.model.alert.base.Alert;

public class CalFireAlert extends Alert {
    public CalFireAlert() {}
}
