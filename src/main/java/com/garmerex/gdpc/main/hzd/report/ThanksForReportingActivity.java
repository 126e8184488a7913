/*
 * Opens the ThanksForReportingFragment under the report title, handing it every extra this screen
 * was started with.
 */
package com.garmerex.gdpc.main.hzd.report;

import android.os.Bundle;

import com.garmerex.gdpc.main.hzd.FragmentHostActivity;
import com.garmerex.gdpc.main.hzd.report.fragment.ThanksForReportingFragment;

/**
 * Shows the thanks for the reported incidents ("reported_incidents").
 */
public class ThanksForReportingActivity extends FragmentHostActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The extras go to the fragment unchanged, so whatever the sender put under
        // "reported_incidents" reaches it.
        showFragment(savedInstanceState, "_MAPS_BUTTON_REPORT", ThanksForReportingFragment.class, getIntent().getExtras());
    }
}
