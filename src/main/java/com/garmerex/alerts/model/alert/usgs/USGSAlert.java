/*
 * Alert subclass adding no members, shared as parent by Earthquake and Wildfire.
 */
package com.garmerex.alerts.model.alert.usgs;

import com.garmerex.alerts.model.alert.base.Alert;

public class USGSAlert extends Alert {
}
