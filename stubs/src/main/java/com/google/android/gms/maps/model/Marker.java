package com.google.android.gms.maps.model;

/**
 * Stand-in for the maps SDK's Marker: the one object a GoogleMap hands back for each added marker (the code keys
 * maps by it), holding the options it was made from and its position, which a drag moves.
 */
public class Marker {

    private final MarkerOptions options;
    private LatLng position;

    public Marker(MarkerOptions options) {
        this.options = options;
        position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Stored only; the SDK also redraws it.
     */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isDraggable() {
        return options.isDraggable();
    }

    public String getTitle() {
        return options.getTitle();
    }
}
