/*
 * Shows a labelled slider for a numeric event setting and turns its integer progress into a value:
 * range start plus progress times step. getView inflates the layout and keeps the views. configure
 * then sizes the slider from the slider properties, sets the initial position and text, and
 * installs a listener. The step and start fields written by configure are shared with that
 * listener and with getValue. Slider events update the shown value and are then passed on to an
 * optional outer listener.
 */
package com.garmerex.alerts.view.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.R;
import com.garmerex.alerts.model.disaster.DisasterEventConfiguration;
import com.garmerex.alerts.model.disaster.property.SliderConfigurationProperty;
import com.garmerex.alerts.view.EventSettingsView;

public class SliderSetting implements EventSettingsView.Setting<Double>
{
	private static final String TYPE = "slider";

	private SeekBar slider;
	private TextView label, value;
	/**
	 * Optional outer listener. The installed listener reads this field on every event, so setting
	 * it after configure still takes effect.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener;
	private float step;
	private int start;

	public SeekBar getSlider()
	{
		return slider;
	}

	public SeekBar.OnSeekBarChangeListener getSeekBarChangeListener()
	{
		return seekBarChangeListener;
	}

	public void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener seekBarChangeListener)
	{
		this.seekBarChangeListener = seekBarChangeListener;
	}

	public SliderSetting()
	{

	}

	public SliderSetting(SeekBar.OnSeekBarChangeListener seekBarChangeListener)
	{
		this.seekBarChangeListener = seekBarChangeListener;
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent)
	{
		View v = inflater.inflate(R.layout.setting_slider_view, parent, false);

		slider = (SeekBar) v.findViewById(R.id.slider);
		label = (TextView) v.findViewById(R.id.label);
		value = (TextView) v.findViewById(R.id.value);

		return v;
	}

	@Override
	public void configure(DisasterEventConfiguration configuration, Double currentValue)
	{
		// Throws ClassCastException unless the properties are slider properties.
		SliderConfigurationProperty properties = (SliderConfigurationProperty) configuration.getProperties();

		step = properties.getInterval();

		// A whole step such as 5.0 shows values without decimals, while a step such as 0.5 keeps
		// them.
		boolean isInt = step == (int) step;

		// Without a range, the slider maximum is left unchanged and start keeps its previous
		// value, which is 0 on a new instance.
		if (properties.getRange() != null)
		{
			int max = properties.getRange().getEnd();
			start = properties.getRange().getStart();
			if (properties.getRange().getStart() != 0)
			{
				max -= properties.getRange().getStart();
			}
			// The maximum is the number of whole steps in the range: start 10, end 100 and step 5
			// give 90 / 5 = 18.
			max = (int) (max / step);

			slider.setMax(max);
		}

		if (currentValue != null)
		{
			// Progress counts steps from the range start, truncated toward zero: value 17 with
			// start 10 and step 5 gives progress 1.
			slider.setProgress((int) ((currentValue - start) / step));

			if (isInt)
			{
				this.value.setText("(" + currentValue.intValue() + "+)");
			}
			else
			{
				this.value.setText("(" + currentValue + "+)");
			}
		}
		else
		{
			// The default value must be a Double for this cast to unbox it.
			double defaultValue = (double) properties.getDefaultValue();
			slider.setProgress((int) ((defaultValue - start) / step));
			this.value.setText("(" + (isInt ? String.valueOf((int) defaultValue) : String.valueOf(defaultValue)) + "+)");
		}

		String configurationName = configuration.getName().get(ModuleSettings.LOCALE.getLanguage());
		// Upper-cases the first letter. If the name is empty or null, the call throws, the
		// exception is swallowed and the name is kept as it is.
		try
		{
			configurationName = Character.toUpperCase(configurationName.charAt(0)) + configurationName.substring(1);
		}
		catch (Exception e)
		{
			// Empty
		}

		label.setText(configurationName);

		// The listener is installed after the setProgress calls above, so on a first configure
		// those calls do not update the text, which is why the text is set by hand.
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// The shown value is the range start plus progress times step: progress 4 with
				// start 0 and step 2.5 shows "(10.0+)".
				float newValue = start + (progress * step);
				if (isInt)
				{
					value.setText("(" + (int) newValue + "+)");
				}
				else
				{
					value.setText("(" + newValue + "+)");
				}

				if (seekBarChangeListener != null)
				{
					seekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				if (seekBarChangeListener != null)
				{
					seekBarChangeListener.onStartTrackingTouch(seekBar);
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				if (seekBarChangeListener != null)
				{
					seekBarChangeListener.onStopTrackingTouch(seekBar);
				}
			}
		});
	}

	@Override
	public String getType()
	{
		return TYPE;
	}

	@Override
	public Double getValue()
	{
		// Reads straight from the slider, so it reflects user changes: progress 3 with start 0
		// and step 0.5 gives 1.5.
		return (double) (start + slider.getProgress() * step);
	}
}
