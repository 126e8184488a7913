/*
 * Holds one shared instance whose configure call fills two lists in a fixed order. The toggleable
 * list runs from the hurricane tracker, built from localised strings, through the empty overlay.
 * The default list holds search, current location and people. getConfig does not call configure,
 * so both lists stay empty until configure runs.
 */
package com.garmerex.gdpc.main.hzd;

import android.content.Context;

import com.garmerex.gdpc.controller.adapter.map.PeopleMapOverlayAdapter;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.util.mapoverlays.overlays.CloudMapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.CurrentLocationMapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.EmptyMapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.HurricaneTrackerOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.MapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.RadarMapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.RainMapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.SatelliteMapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.SearchLocationOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.SnowMapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.WindspeedMapOverlayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Configuration to provide configuration values specific to this application
 */
public class Configuration extends BaseConfiguration
{
	/**
	 * Holds either the instance or this reference object itself, which serves as a marker for a
	 * null instance.
	 */
	private static final AtomicReference<Object> config = new AtomicReference<>();

	private List<MapOverlayAdapter> mDefaultMapOverlays = new ArrayList<>(4);
	private List<MapOverlayAdapter> mToggleableMapOverlays = new ArrayList<>(4);

	/**
	 * Double-checked creation. The unlocked get skips locking once the value is set, and the
	 * second get inside the lock ensures only one thread constructs the instance.
	 */
	public static Configuration getConfig()
	{
		// Thread safe singleton instance
		Object value = config.get();
		if (value == null)
		{
			synchronized (config)
			{
				value = config.get();
				if (value == null)
				{
					Configuration newValue = new Configuration();
					// A null construction stores the reference as a marker, so later calls skip
					// creation. The final check turns the marker back into null.
					value = newValue == null ? config : newValue;
					config.set(value);
				}
			}
		}

		return value == config ? null : (Configuration) value;
	}

	/**
	 * Returns the live list, so changes made by a caller are seen by every user of the singleton.
	 */
	public List<MapOverlayAdapter> getDefaultMapOverlays()
	{
		return mDefaultMapOverlays;
	}

	public List<MapOverlayAdapter> getToggleableMapOverlays()
	{
		return mToggleableMapOverlays;
	}

	/**
	 * Each call appends, so a second call lists every overlay twice. Labels are localised at call
	 * time and stay in the language current then. Example: getToggleableMapOverlayNames then
	 * returns 8 names, with index 0 for the hurricane tracker and index 7 for the empty overlay.
	 */
	@Override
	public void configure(Context context) {
		mToggleableMapOverlays.add(new HurricaneTrackerOverlayAdapter(
				LocalisationHelper.localise("_MAPS_HURRICANE_TRACKER_FORECAST"),
				LocalisationHelper.localise("_MAPS_HURRICANE_TRACKER_PAST"),
				LocalisationHelper.localise("_MAPS_HURRICANE_TRACKER_SPEED"),
				LocalisationHelper.localise("_MAPS_MAP_NOHURRICANE_ERROR"),
				LocalisationHelper.localise("_MAPS_MAP_NOHURRICANE_SUBTITLE")
		));
		mToggleableMapOverlays.add(new SatelliteMapOverlayAdapter());
		mToggleableMapOverlays.add(new RadarMapOverlayAdapter());
		mToggleableMapOverlays.add(new CloudMapOverlayAdapter());
		mToggleableMapOverlays.add(new RainMapOverlayAdapter());
		mToggleableMapOverlays.add(new WindspeedMapOverlayAdapter());
		mToggleableMapOverlays.add(new SnowMapOverlayAdapter());
		mToggleableMapOverlays.add(new EmptyMapOverlayAdapter());

		mDefaultMapOverlays.add(new SearchLocationOverlayAdapter());
		mDefaultMapOverlays.add(new CurrentLocationMapOverlayAdapter());
		mDefaultMapOverlays.add(new PeopleMapOverlayAdapter());
	}
}
