/*
 * Builds list rows for Address results, inflating location_result_item once per row and keeping a
 * LocationResultHolder in the view tag so recycled rows skip the lookup and are only repopulated.
 */
package com.garmerex.gdpc.view.delegate;

import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garmerex.gdpc.phl.hzd.R;
import com.garmerex.gdpc.view.delegate.base.AdapterDelegate;
import com.garmerex.gdpc.view.holder.LocationResultHolder;

public class LocationResultDelegate extends AdapterDelegate<Address>
{

	public LocationResultDelegate(BaseAdapter adapter)
	{
		super(adapter);
	}

	@Override
	public View getView(Address item, int position, View convertView, ViewGroup parent, LayoutInflater inflater)
	{
		LocationResultHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.location_result_item,
					parent,
					false);
			holder = new LocationResultHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			// The tag is cast directly, so any recycled row passed in must have been created by
			// this delegate.
			holder = (LocationResultHolder) convertView.getTag();
		}
		// Runs for new and recycled rows alike, so a reused row never keeps the previous address.
		holder.populate(item);
		return convertView;
	}
}
