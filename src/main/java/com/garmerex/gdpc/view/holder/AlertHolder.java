/*
 * Fills one alert row with a title, location, issued time and state icon, using views injected
 * through the Views annotations. Title and location prefer the alert's display lines and fall back
 * to the disaster event's localized name and the alert's own location.
 */
package com.garmerex.gdpc.view.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.alerts.model.disaster.DisasterEvent;
import com.garmerex.gdpc.lib.manager.DisasterManager;
import com.garmerex.gdpc.lib.util.AlertUtils;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.view.holder.base.Holder;
import com.garmerex.util.map.R;

@Views.Injectable
public class AlertHolder extends Holder<Alert>
{
	@Views.InjectView(R.id.title)
	private TextView title;

	@Views.InjectView(com.garmerex.gdpc.phl.hzd.R.id.location)
	private TextView location;

	@Views.InjectView(R.id.time)
	private TextView time;

	@Views.InjectView(R.id.icon)
	private ImageView icon;

	public AlertHolder(View itemView)
	{
		super(itemView);
	}

	@Override
	public void populate(Alert model)
	{
		// Reset state first, because recycled rows keep the title, icon, tint and location of a
		// previous alert.
		title.setText(null);
		icon.setVisibility(View.GONE);
		icon.setColorFilter(0);
		location.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(model.getDisplayLine1()))
		{
			title.setText(model.getDisplayLine1());
		}
		else
		{
			// Attempt to locate the relevant disaster definition
			DisasterEvent event = DisasterManager.getInstance()
					.getEventForDisaster(model.getCategory(), model.getEvent());

			// With no display line and no matching event, the title stays empty.
			if (event != null)
			{
				// Set the title based on the current locale
				title.setText(event.getName(ModuleSettings.LOCALE.getLanguage()));
			}
		}

		if (!TextUtils.isEmpty(model.getDisplayLine2()))
		{
			location.setText(model.getDisplayLine2());
			location.setVisibility(View.VISIBLE);
		}
		else
		{
			if (model.getLocation() != null)
			{
				// Equal name and address, e.g. both "Manila", show "Manila" once instead of
				// "Manila, Manila".
				if (model.getLocation().getName().equals(model.getLocation().getAddress()))
				{
					location.setText(model.getLocation().getName());
				}
				else
				{
					// Otherwise both are joined, e.g. name "City Hall" and address "Main St" give
					// "City Hall, Main St".
					location.setText(model.getLocation().getName() + ", " + model.getLocation().getAddress());
				}

				location.setVisibility(View.VISIBLE);
			}
		}

		// Time is set on every call, replacing any recycled value.
		time.setText(AlertUtils.getIssuedDate(model));

		// Active takes precedence over expired, and an icon id of -1 or less means no icon, so the
		// icon stays hidden. Active icons are fully opaque (255), expired ones about half (127).
		if (model.isActive() && model.getActiveIcon() > -1)
		{
			icon.setImageResource(model.getActiveIcon());
			icon.setAlpha(255);
			icon.setVisibility(View.VISIBLE);
		}
		else if (model.isExpired() && model.getExpiredIcon() > -1)
		{
			icon.setImageResource(model.getExpiredIcon());
			icon.setAlpha(127);
			icon.setVisibility(View.VISIBLE);
		}
	}
}
