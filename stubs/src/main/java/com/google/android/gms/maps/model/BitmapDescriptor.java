package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the maps SDK's BitmapDescriptor: what a marker's icon is made from (a default marker's hue, a
 * drawable resource or a bitmap), made by BitmapDescriptorFactory.
 */
public class BitmapDescriptor {

    public final float hue;
    public final int resourceId;
    public final Bitmap bitmap;

    BitmapDescriptor(float hue, int resourceId, Bitmap bitmap) {
        this.hue = hue;
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
