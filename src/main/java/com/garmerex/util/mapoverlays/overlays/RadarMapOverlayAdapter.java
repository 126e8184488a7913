/*
 * Weather overlay that sets only its name key and the layer name "radar", and inherits everything
 * else.
 */
package com.garmerex.util.mapoverlays.overlays;

public class RadarMapOverlayAdapter extends WeatherMapOverlayAdapter {

    @Override
    public String getOverlayName() {
        return "_MAPS_LAYER_RADAR_TITLE";
    }

    @Override
    public String getLayerName() {
        return "radar";
    }
}
