package com.google.android.gms.maps.model;

/**
 * Stand-in for the maps SDK's TileProvider: gives the image of one map tile (x, y at a zoom level); called off the
 * main thread.
 */
public interface TileProvider {

    Tile getTile(int x, int y, int zoom);
}
