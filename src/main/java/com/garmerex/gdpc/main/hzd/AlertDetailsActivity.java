package com.garmerex.gdpc.main.hzd;

import android.os.Bundle;

import com.garmerex.gdpc.main.hzd.fragment.AlertDetailsFragment;

/**
 * Shows the AlertDetailsFragment, opened with "alert" (the alert) or, from a notification, with
 * "alertId" and "noCache".
 */
public class AlertDetailsActivity extends FragmentHostActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Every extra becomes a fragment argument, and the null title keeps the app's name.
        super.onCreate(savedInstanceState);
        showFragment(savedInstanceState, null, AlertDetailsFragment.class, getIntent().getExtras());
    }
}
