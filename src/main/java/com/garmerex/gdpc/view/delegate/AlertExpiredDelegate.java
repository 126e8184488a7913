/*
 * Renders expired alerts with the parent's holder logic but a separate expired-row layout.
 */
package com.garmerex.gdpc.view.delegate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.gdpc.phl.hzd.R;

public class AlertExpiredDelegate extends AlertDelegate
{

	public AlertExpiredDelegate(BaseAdapter adapter)
	{
		super(adapter);
	}

	@Override
	protected int getLayoutResource()
	{
		return R.layout.alert_expired_list_item;
	}

	/**
	 * Forwards unchanged; the parent's inflate call picks up the overridden getLayoutResource, so
	 * recycled and new rows both use the expired layout.
	 */
	@Override
	public View getView(Alert item, int position, View convertView, ViewGroup parent, LayoutInflater inflater)
	{
		return super.getView(item, position, convertView, parent, inflater);
	}
}
