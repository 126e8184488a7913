package com.google.android.gms.maps;

/**
 * Stand-in for the maps SDK's UiSettings: whether the map takes the user's gestures and shows zoom controls.
 */
public class UiSettings {

    private boolean allGesturesEnabled = true;
    private boolean zoomControlsEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isAllGesturesEnabled() {
        return allGesturesEnabled;
    }
}
