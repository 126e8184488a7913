package com.garmerex.gdpc.main.hzd;

import android.os.Bundle;

import com.garmerex.gdpc.main.hzd.fragment.ImSafeFragment;

/**
 * Shows the ImSafeFragment, which tells people that the user is safe.
 */
public class ImSafeActivity extends FragmentHostActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title key is localised, and the fragment gets no arguments.
        showFragment(savedInstanceState, "_IMSAFE_NAVIGATION_TITLE", ImSafeFragment.class, null);
    }
}
