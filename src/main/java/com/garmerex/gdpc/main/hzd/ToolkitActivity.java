/*
 * Opens the ToolkitFragment, without arguments, under the localised title "_NAVIGATION_TOOLKIT".
 */
package com.garmerex.gdpc.main.hzd;

import android.os.Bundle;

import com.garmerex.gdpc.main.hzd.fragment.ToolkitFragment;

/**
 * Shows the ToolkitFragment: the flashlight, strobe and alarm.
 */
public class ToolkitActivity extends FragmentHostActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Passing savedInstanceState keeps a re-created screen from adding a second fragment.
        showFragment(savedInstanceState, "_NAVIGATION_TOOLKIT", ToolkitFragment.class, null);
    }
}
