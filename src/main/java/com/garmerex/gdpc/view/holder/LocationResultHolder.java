/*
 * Shows an Address as a title from its first address line plus an optional second line joining the
 * remaining lines with commas.
 */
package com.garmerex.gdpc.view.holder;

import android.location.Address;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.phl.hzd.R;
import com.garmerex.gdpc.view.holder.base.Holder;

@Views.Injectable
public class LocationResultHolder extends Holder<Address>
{

	@Views.InjectView(com.garmerex.util.map.R.id.title)
	private TextView title;

	@Views.InjectView(R.id.address)
	private TextView address;

	public LocationResultHolder(View itemView)
	{
		super(itemView);
	}

	@Override
	public void populate(Address model)
	{
		address.setVisibility(View.GONE);

			/*
				Handle formatting of the address
			 */
		title.setText(model.getAddressLine(0));
		StringBuilder displayAddress = new StringBuilder();
		for (int line = 1; line <= model.getMaxAddressLineIndex(); line++)
		{
			if (displayAddress.length() > 0)
			{
				displayAddress.append(", ");
			}
			displayAddress.append(model.getAddressLine(line));
		}
		// Shown only when extra lines exist; otherwise the address view stays hidden from the
		// reset at the top.
		if (!TextUtils.isEmpty(displayAddress))
		{
			address.setText(displayAddress);
			address.setVisibility(View.VISIBLE);
		}
	}
}
