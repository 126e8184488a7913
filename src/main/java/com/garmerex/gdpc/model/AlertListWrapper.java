/*
 * Holds one page of alerts with its paging state; page counting starts at 1 and hasMore defaults
 * to false.
 */
package com.garmerex.gdpc.model;

import com.garmerex.alerts.model.alert.base.Alert;

import java.io.Serializable;
import java.util.ArrayList;

public class AlertListWrapper implements Serializable
{
	public ArrayList<Alert> alerts;

	public boolean hasMore = false;
	public Long timestamp = null;
	public int page = 1;
}
