package com.google.android.gms.maps.model;

/**
 * Stand-in for the maps SDK's Tile: one tile image, its size in pixels and its encoded bytes.
 */
public class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
