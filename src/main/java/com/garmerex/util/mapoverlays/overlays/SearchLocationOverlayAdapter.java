package com.garmerex.util.mapoverlays.overlays;

/**
 * Default overlay of the overview map for a searched location. Nothing in the app sets a search location, so, like
 * the "None" choice, it draws nothing and answers at once, which lets the map finish loading.
 */
public class SearchLocationOverlayAdapter extends EmptyMapOverlayAdapter {

    @Override
    public String getOverlayName() {
        // This string is returned as it stands and does not go through a language key.
        return "Search location";
    }
}
