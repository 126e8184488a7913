package com.google.android.gms.maps;

/**
 * Stand-in for the maps SDK's UiSettings: whether the map takes the user's gestures. It shows no zoom controls.
 */
public class UiSettings {

    private boolean allGesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    /**
     * Ignored here; the SDK shows or hides the zoom buttons.
     */
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public boolean isAllGesturesEnabled() {
        return allGesturesEnabled;
    }
}
