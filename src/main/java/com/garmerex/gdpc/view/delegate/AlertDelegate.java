/*
 * Builds alert list rows by inflating the layout from getLayoutResource, storing an AlertHolder as
 * the view tag and reusing that holder when a row is recycled. The subclasses shown change only
 * the layout, so one holder fills every variant.
 */
package com.garmerex.gdpc.view.delegate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.gdpc.phl.hzd.R;
import com.garmerex.gdpc.view.delegate.base.AdapterDelegate;
import com.garmerex.gdpc.view.holder.AlertHolder;

public class AlertDelegate extends AdapterDelegate<Alert>
{

	public AlertDelegate(BaseAdapter adapter)
	{
		super(adapter);
	}

	/**
	 * Subclasses override this to swap the row layout; each layout is read by AlertHolder, which
	 * injects title, location, time and icon views from it.
	 */
	protected int getLayoutResource()
	{
		return R.layout.alert_list_item;
	}

	@Override
	public View getView(Alert item, int position, View convertView, ViewGroup parent, LayoutInflater inflater)
	{
		AlertHolder holder;

		if (convertView == null)
		{
			convertView = inflater.inflate(getLayoutResource(), parent, false);
			holder = new AlertHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			// A recycled row already carries its holder, so views are not looked up again; the
			// cast assumes the row came from this delegate.
			holder = (AlertHolder) convertView.getTag();
		}

		holder.populate(item);
		return convertView;
	}

}
