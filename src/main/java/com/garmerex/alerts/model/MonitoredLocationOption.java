/*
 * Carries per-location options, which here is only a tracked flag that defaults to false.
 */
package com.garmerex.alerts.model;

import com.garmerex.alerts.model.base.Model;

@lombok.Data
public class MonitoredLocationOption extends Model {
    @lombok.Getter
    protected boolean tracked = false;
}
