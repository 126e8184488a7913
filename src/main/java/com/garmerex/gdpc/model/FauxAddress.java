package com.garmerex.gdpc.model;

import android.location.Address;

import java.util.Locale;

/**
 * Plain implementation of {@link android.location.Address} built from a locale alone.
 */
public class FauxAddress extends Address
{

    /**
     * Carries only the locale; every address field stays unset.
     */
    public FauxAddress(Locale locale)
    {
        super(locale);
    }
}
