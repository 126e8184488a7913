/*
 * Weather overlay that sets only two strings, its name key and the layer name "clouds", and
 * inherits all other behaviour.
 */
package com.garmerex.util.mapoverlays.overlays;

public class CloudMapOverlayAdapter extends WeatherMapOverlayAdapter {

    @Override
    public String getOverlayName() {
        return "_MAPS_LAYER_CLOUDS_TITLE";
    }

    @Override
    public String getLayerName() {
        return "clouds";
    }
}
