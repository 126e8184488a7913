/*
 * Selects the windspeed layer of the weather overlay and gives it its own title key.
 */
package com.garmerex.util.mapoverlays.overlays;

public class WindspeedMapOverlayAdapter extends WeatherMapOverlayAdapter
{
	@Override
	public String getOverlayName()
	{
		return "_MAPS_LAYER_WINDSPEED_TITLE";
	}

	@Override
	public String getLayerName() {
		return "windspeed";
	}
}
