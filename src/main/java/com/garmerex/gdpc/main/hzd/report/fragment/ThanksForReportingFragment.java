package com.garmerex.gdpc.main.hzd.report.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerex.crowdsourcing.model.incident.Incident;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.MainActivity;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.report.helper.ThanksMessageHelper;
import com.garmerex.gdpc.main.hzd.report.model.ThanksMessage;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.util.lib.debug.Debug;

import java.util.ArrayList;

/**
 * ThanksForReportingFragment is a fragment we provide to give the user thanks when they report
 * an incident. The reported incidents are read from the arguments in {@link #onCreate(Bundle) onCreate}.
 */
@Views.Injectable
public class ThanksForReportingFragment extends Fragment
{

    /* # Views
    ================================================================================================ */

    @Views.InjectView(R.id.reported_thanks_title)
    private TextView thanksTitleTextView;

    @Views.InjectView(R.id.reported_thanks_body)
    private TextView thanksBodyTextView;

    @Views.InjectView(R.id.reported_thanks_image)
    private ImageView thanksImageView;

     /* # Properties
    ================================================================================================= */

    private ArrayList<Incident> reportedIncidents = new ArrayList<>();

    /* # Fragment Lifecycle
    ================================================================================================= */

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            /* Attempt to cast the Incident Data. */
            reportedIncidents = (ArrayList<Incident>) getArguments().getSerializable("reported_incidents");
        }
        catch (ClassCastException ex)
        {
            // On a failed cast an empty list is used, so ThanksMessageHelper always gets a
            // non-null list.
            Debug.out("Can't cast incident data from JSON file to object");
            reportedIncidents = new ArrayList<>();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle)
    {
        /* Inflate, localise and inject the view. */
        View view = layoutInflater.inflate(R.layout.thanks_for_reporting_view, container, false);
        LocalisationHelper.localise(view);
        Views.inject(this, view);

        updateThanksContent();
        return view;
    }

    private void updateThanksContent()
    {
        // Title, body and image all come from a single message chosen for the reported incidents.
        ThanksMessage thanksMessage = ThanksMessageHelper.getThankYouMessage(getContext(), reportedIncidents);
        thanksTitleTextView.setText(thanksMessage.getTitle());
        thanksBodyTextView.setText(thanksMessage.getBody());
        thanksImageView.setImageResource(thanksMessage.getImageResource());
    }

    /**
     * When the button is clicked, default to MainActivity and clear the backstack
     *
     * @param view The view related to the button that was clicked
     */
    @Views.OnClick(R.id.reported_thanks_back_button)
    private void onReportedIncidentButtonClicked(@NonNull final View view)
    {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // CLEAR_TOP drops the activities above an existing MainActivity, such as the report
        // screens, so going back does not return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
        // This activity is finished as well, in case MainActivity was not already on the stack.
        getActivity().finish();
    }
}
