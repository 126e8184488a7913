package com.google.android.gms.maps.model;

/**
 * Stand-in for the maps SDK's BitmapDescriptor: a marker's icon, made by BitmapDescriptorFactory. The stand-in's map
 * draws no icons, so nothing of it is kept.
 */
public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
