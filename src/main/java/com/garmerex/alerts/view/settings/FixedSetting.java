/*
 * Collects the value of a setting that has no view and that the user cannot change. getView
 * returns null, and configure only keeps the configuration. getValue returns that configuration's
 * default value.
 */
package com.garmerex.alerts.view.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmerex.alerts.model.disaster.DisasterEventConfiguration;
import com.garmerex.alerts.view.EventSettingsView;

/** This setting class is only needed to collect the result, no views or similar needed */
public class FixedSetting implements EventSettingsView.Setting<Object>
{
	private static final String TYPE = "fixed";

	private DisasterEventConfiguration configuration;

	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent)
	{
		return null;
	}

	@Override
	public void configure(DisasterEventConfiguration configuration, Object existingValue)
	{
		this.configuration = configuration;
	}

	@Override
	public String getType()
	{
		return TYPE;
	}

	@Override
	public Object getValue()
	{
		// configure must have run first, because before it the stored configuration is null and
		// this call throws.
		return configuration.getProperties().getDefaultValue();
	}
}
