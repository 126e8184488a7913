/*
 * Shows a labelled on/off toggle for a boolean event setting and reports the toggle's checked
 * state as its value. getView inflates the layout and keeps the toggle and label. It must
 * therefore run before configure, which writes the localized name and the initial state into those
 * views.
 */
package com.garmerex.alerts.view.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.R;
import com.garmerex.alerts.model.disaster.DisasterEventConfiguration;
import com.garmerex.alerts.view.EventSettingsView;

public class BooleanSetting implements EventSettingsView.Setting<Boolean>
{
	private static final String TYPE = "boolean";

	private CompoundButton toggle;
	private TextView label;

	public CompoundButton getToggle()
	{
		return toggle;
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent)
	{
		View v = inflater.inflate(R.layout.setting_toggle_view, parent, false);

		toggle = (CompoundButton) v.findViewById(R.id.toggle);
		label = (TextView) v.findViewById(R.id.label);

		return v;
	}

	@Override
	public void configure(DisasterEventConfiguration configuration, Boolean existingValue)
	{
		// The label takes the name entry for the language of ModuleSettings.LOCALE.
		label.setText(configuration.getName().get(ModuleSettings.LOCALE.getLanguage()));
		// existingValue is unboxed here, so a null value throws.
		toggle.setChecked(existingValue);
	}

	@Override
	public String getType()
	{
		return TYPE;
	}

	@Override
	public Boolean getValue()
	{
		// Reads the toggle each time it is called, so the result follows any change the user makes
		// after configure.
		return toggle.isChecked();
	}
}
