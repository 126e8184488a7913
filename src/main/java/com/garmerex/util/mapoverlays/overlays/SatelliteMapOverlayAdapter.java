/*
 * Weather overlay that sets only its name key and the layer name "sat", and inherits everything
 * else.
 */
package com.garmerex.util.mapoverlays.overlays;

public class SatelliteMapOverlayAdapter extends WeatherMapOverlayAdapter {

    @Override
    public String getOverlayName() {
        return "_MAPS_LAYER_SATELLITE_TITLE";
    }

    @Override
    public String getLayerName() {
        return "sat";
    }
}
