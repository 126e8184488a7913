package com.garmerex.gdpc.main.hzd.report;

import android.os.Bundle;

import com.garmerex.crowdsourcing.model.incident.IncidentData;
import com.garmerex.gdpc.main.hzd.FragmentHostActivity;
import com.garmerex.gdpc.main.hzd.report.fragment.ReportIncidentsFragment;

import java.util.ArrayList;

/**
 * Shows the incidents that can be reported, opened with the incident data as "reportable_incidents".
 */
public class ReportIncidentsActivity extends FragmentHostActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The fragment takes the list of incidents under the key the activity is given the data.
        IncidentData incidentData = (IncidentData) getIntent().getSerializableExtra(ReportIncidentsFragment.ARGUMENT_REPORTABLE_INCIDENTS);
        Bundle arguments = new Bundle();
        if (incidentData != null)
        {
            // The bundle gets its own ArrayList, which is Serializable. Without incident data the
            // fragment gets an empty bundle.
            arguments.putSerializable(ReportIncidentsFragment.ARGUMENT_REPORTABLE_INCIDENTS, new ArrayList<>(incidentData.getIncidents()));
        }

        showFragment(savedInstanceState, "_MAPS_BUTTON_REPORT", ReportIncidentsFragment.class, arguments);
    }
}
