package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for the maps SDK's MapsInitializer: this stand-in's map needs no set-up, so there is nothing to do.
 */
public class MapsInitializer {

    /**
     * Empty here; the SDK's version readies the maps classes before a map exists.
     */
    public static void initialize(Context context) {
    }
}
