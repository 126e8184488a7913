/*
 * Fragment showing the question with yes and no buttons. Views.inject binds the annotated fields
 * and click methods to the inflated views. onActivityCreated then fills the title from the message
 * extra and the description from the question of the incident matching the event code. Either
 * button passes the answer, the event id and the event code on to CrowdsourcingSubmissionActivity,
 * then finishes the host activity so that Back does not return to the question.
 */
package com.garmerex.gdpc.main.hzd.crowdsourcing;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garmerex.crowdsourcing.model.incident.Incident;
import com.garmerex.crowdsourcing.model.incident.IncidentData;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.fragment.base.BaseFragment;
import com.garmerex.gdpc.main.hzd.report.helper.IncidentHelper;
import com.garmerex.gdpc.main.hzd.report.helper.LocalisedStringHelper;

@Views.Injectable
public class CrowdsourcingResponseFragment extends BaseFragment
{
    @Views.InjectView(R.id.title)
    protected TextView title;

    @Views.InjectView(R.id.description)
    protected TextView description;

    @Views.InjectView(R.id.yes_button)
    protected Button yesButton;

    @Views.InjectView(R.id.no_button)
    protected Button noButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout
        View fragmentView = inflater.inflate(R.layout.crowdsourcing_response_fragment, container, false);
        // Binds title, description and the buttons, and must run before onActivityCreated writes
        // to title and description.
        Views.inject(this, fragmentView);
        LocalisationHelper.localise((ViewGroup) fragmentView);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Get the message to show
        String messageBody = getActivity().getIntent().getStringExtra(CrowdsourcingResponseActivity.MESSAGE_EXTRA);
        // isEmpty is true for both a missing extra (null) and "", and both fall back to the fixed
        // English text.
        if (TextUtils.isEmpty(messageBody))
        {
            messageBody = "Did you feel it?";
        }
        title.setText(messageBody);

        // Get the description
        updateDescription();
    }

    /**
     * Leaves the description's text from the layout unchanged when the event code is missing, when
     * no incident matches it, or when the incident's localised question is empty.
     */
    private void updateDescription()
    {
        String eventCode = getActivity().getIntent().getStringExtra(CrowdsourcingResponseActivity.EVENT_CODE_EXTRA);

        if (TextUtils.isEmpty(eventCode) == false)
        {
            IncidentData data = IncidentHelper.getIncidentData(getContext());

            // Returns null when no incident in data has this code, so the null check is required
            // before reading the question.
            Incident incident = IncidentHelper.getIncidentForId(eventCode, data);
            if (incident != null)
            {
                String question = LocalisedStringHelper.getString(incident.getQuestion());
                if (TextUtils.isEmpty(question) == false)
                {
                    description.setText(question);
                }
            }
        }
    }

    @Views.OnClick(R.id.yes_button)
    void onYesButtonClicked(Button button)
    {
        showSubmittedPage(true);
    }

    @Views.OnClick(R.id.no_button)
    void onNoButtonClicked(Button button)
    {
        showSubmittedPage(false);
    }

    /**
     * Reads the event id and event code from the host intent at click time, so absent extras are
     * forwarded as null. A null or empty event id makes CrowdsourcingSubmissionActivity skip
     * sending the reaction.
     */
    private void showSubmittedPage(boolean response)
    {
        Intent intent = new Intent(getActivity(), CrowdsourcingSubmissionActivity.class);

        // Pass on the selected response
        intent.putExtra(CrowdsourcingSubmissionActivity.RESPONSE_EXTRA, response);

        // Send on id information
        intent.putExtra(CrowdsourcingSubmissionActivity.EVENT_ID_EXTRA, getActivity().getIntent().getStringExtra(CrowdsourcingResponseActivity.EVENT_ID_EXTRA));
        intent.putExtra(CrowdsourcingSubmissionActivity.EVENT_CODE_EXTRA, getActivity().getIntent().getStringExtra(CrowdsourcingResponseActivity.EVENT_CODE_EXTRA));

        startActivity(intent);
        // Finishing here removes the question screen from the back stack, so Back from the
        // submission screen does not show it again.
        getActivity().finish();
    }
}
