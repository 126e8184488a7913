package com.garmerex.gdpc.main.hzd.report;

import android.os.Bundle;

import com.garmerex.gdpc.main.hzd.FragmentHostActivity;
import com.garmerex.gdpc.main.hzd.report.fragment.ReportIncidentsConfirmationFragment;

/**
 * Shows the chosen incidents ("incidents_to_report") and where the user is, to send them.
 */
public class ReportIncidentsConfirmationActivity extends FragmentHostActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Every extra, including "incidents_to_report", becomes a fragment argument.
        showFragment(savedInstanceState, "_MAPS_BUTTON_REPORT", ReportIncidentsConfirmationFragment.class, getIntent().getExtras());
    }
}
