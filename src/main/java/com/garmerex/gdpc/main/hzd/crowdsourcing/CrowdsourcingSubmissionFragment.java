/*
 * Thank-you page shown after an answer is submitted. The header text depends on the answer extra,
 * and the body comes from the thanks message for the incident matching the event code.
 * onActivityCreated stores the event code in a field before updateThanksMessage reads it, so those
 * two steps must stay in that order. The view button returns to BootActivity, asking it to select
 * the hub page.
 */
package com.garmerex.gdpc.main.hzd.crowdsourcing;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garmerex.crowdsourcing.model.incident.Incident;
import com.garmerex.crowdsourcing.model.incident.IncidentData;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.BootActivity;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.fragment.base.BaseFragment;
import com.garmerex.gdpc.main.hzd.report.helper.IncidentHelper;
import com.garmerex.gdpc.main.hzd.report.helper.ThanksMessageHelper;
import com.garmerex.gdpc.main.hzd.report.model.ThanksMessage;

@Views.Injectable
public class CrowdsourcingSubmissionFragment extends BaseFragment
{
    @Views.InjectView(R.id.title)
    protected TextView title;

    @Views.InjectView(R.id.body)
    protected TextView body;

    /**
     * Set in onActivityCreated from the intent, and may be null; updateThanksMessage depends on it
     * being assigned first.
     */
    private String eventCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout
        View fragmentView = inflater.inflate(R.layout.crowdsourcing_submitted_fragment, container, false);
        Views.inject(this, fragmentView);

        LocalisationHelper.localise((ViewGroup) fragmentView);

        return fragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Show the submitted copy
        boolean response = getActivity().getIntent().getBooleanExtra(CrowdsourcingSubmissionActivity.RESPONSE_EXTRA, false);
        // true selects the positive header key; false or a missing extra selects the negative one.
        if (response == true)
        {
            title.setText(LocalisationHelper.localise("_CROWDSOURCING_SUBMITTED_POSITIVE_HEADER"));
        }
        else
        {
            title.setText(LocalisationHelper.localise("_CROWDSOURCING_SUBMITTED_NEGATIVE_HEADER"));
        }

        // Get the event code
        eventCode = getActivity().getIntent().getStringExtra(CrowdsourcingSubmissionActivity.EVENT_CODE_EXTRA);

        // Show thanks message
        updateThanksMessage();
    }


    private void updateThanksMessage()
    {
        IncidentData data = IncidentHelper.getIncidentData(getContext());
        // The incident may be null when the code is missing or not matched; it is still passed on,
        // and the helper chooses the message.
        Incident incident = IncidentHelper.getIncidentForId(eventCode, data);

        // Get the thanks message for the incident
        ThanksMessage message = ThanksMessageHelper.getThankYouMessage(getContext(), incident);
        // With no message, the body keeps the text from the layout after localisation.
        if (message != null)
        {
            body.setText(message.getBody());
        }
    }


    @Views.OnClick(R.id.view_button)
    void onViewButtonClicked(Button button)
    {
        // Go to the startup page, and select the hub
        Intent intent = new Intent(getActivity(), BootActivity.class);
        // The hub page address is passed as a string extra under this key for BootActivity to pick
        // up.
        intent.putExtra("selected_page_name_extra", "app://native/pages/hub");
        // CLEAR_TOP brings an existing BootActivity forward and closes any activities above it in
        // the task, instead of stacking a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }
}
