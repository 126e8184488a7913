/*
 * Alert subtype that adds no fields or behaviour of its own.
 */
package com.garmerex.gdpc.model;

import com.garmerex.alerts.model.alert.base.Alert;

public class NotificationAlert extends Alert
{
}
