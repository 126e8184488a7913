/*
 * Event object that carries a single MonitoredLocation; Lombok generates its accessors, equals,
 * hashCode, toString and all-arguments constructor.
 */
package com.garmerex.gdpc.lib.event;

import com.garmerex.alerts.model.MonitoredLocation;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class MonitoredLocationChangedEvent {
	private MonitoredLocation monitoredLocation;
}
