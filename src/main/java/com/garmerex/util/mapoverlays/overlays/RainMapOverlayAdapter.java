/*
 * Weather overlay that sets only its name key and the layer name "rain", and inherits everything
 * else.
 */
package com.garmerex.util.mapoverlays.overlays;

public class RainMapOverlayAdapter extends WeatherMapOverlayAdapter {

    @Override
    public String getOverlayName() {
        return "_MAPS_LAYER_RAIN_TITLE";
    }

    @Override
    public String getLayerName() {
        return "rain";
    }
}
