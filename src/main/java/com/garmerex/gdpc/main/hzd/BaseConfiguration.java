/*
 * Declares what each project supplies: a configure step and two overlay collections, default and
 * toggleable. From these, the base class finds an overlay by type and builds the localised names
 * of the toggleable overlays.
 */
package com.garmerex.gdpc.main.hzd;

import android.content.Context;

import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.util.mapoverlays.overlays.MapOverlayAdapter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * BaseConfiguration
 *
 * <p>
 *     Abstract configuration class to provide general UI configuration values
 *     that change depending on the project.
 * </p>
 */
public abstract class BaseConfiguration
{
	public abstract void configure(Context base);

	public abstract Collection<MapOverlayAdapter> getDefaultMapOverlays();

	public abstract Collection<MapOverlayAdapter> getToggleableMapOverlays();

	@SuppressWarnings("unchecked")
	public <T extends MapOverlayAdapter> T getOverlayOfType(Class<T> type) {
		// Default overlays are searched before toggleable ones. The first adapter whose class is
		// the requested type or a subclass of it is returned, and null comes back when nothing
		// matches.
		for (Collection<MapOverlayAdapter> overlays : Arrays.asList(getDefaultMapOverlays(), getToggleableMapOverlays())) {
			for (MapOverlayAdapter adapter : overlays) {
				if (type.isAssignableFrom(adapter.getClass())) {
					return type.cast(adapter);
				}
			}
		}

		return null;
	}

	public String[] getToggleableMapOverlayNames()
	{
		Collection<MapOverlayAdapter> overlays = getToggleableMapOverlays();
		// The names follow the collection's iteration order, so index i names the i-th toggleable
		// overlay.
		String[] names = new String[overlays.size()];
		int i = 0;
		for (MapOverlayAdapter overlay : overlays)
		{
			names[i] = LocalisationHelper.localise(overlay.getOverlayName());
			i++;
		}

		return names;
	}
}
