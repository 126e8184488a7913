/*
 * Holds per-alert display options, currently just a pinned flag defaulting to false.
 */
package com.garmerex.alerts.model.alert;

import com.garmerex.alerts.model.base.Model;

import lombok.Data;

@Data
public class AlertOption extends Model {
    protected boolean pinned = false;
}
