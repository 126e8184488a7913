/*
 * Weather overlay that sets only its name key and the layer name "snow", and inherits everything
 * else.
 */
package com.garmerex.util.mapoverlays.overlays;

public class SnowMapOverlayAdapter extends WeatherMapOverlayAdapter {

    @Override
    public String getOverlayName() {
        return "_MAPS_LAYER_SNOW_TITLE";
    }

    @Override
    public String getLayerName() {
        return "snow";
    }
}
