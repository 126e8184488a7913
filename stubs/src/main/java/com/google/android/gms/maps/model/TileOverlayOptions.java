package com.google.android.gms.maps.model;

/**
 * Stand-in for the maps SDK's TileOverlayOptions: the provider whose tiles an overlay draws.
 */
public class TileOverlayOptions {

    private TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
