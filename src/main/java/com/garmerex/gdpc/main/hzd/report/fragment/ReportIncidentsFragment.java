package com.garmerex.gdpc.main.hzd.report.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garmerex.crowdsourcing.model.incident.Incident;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.report.ReportIncidentsConfirmationActivity;
import com.garmerex.gdpc.main.hzd.report.view.IncidentCheckedViewFactory;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.language.lib.processor.Mapping;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@code ReportIncidentsFragment} class represents the fragment used to display incidents
 * available to report and allow them to be selected and form a valid report.
 */
@Views.Injectable
public class ReportIncidentsFragment extends Fragment implements IncidentCheckedViewFactory.IncidentCheckedListener
{
    /* # Constants
    ================================================================================================= */

    /**
     * Argument key for the list of reportable incidents
     */
    public static final String ARGUMENT_REPORTABLE_INCIDENTS = "reportable_incidents";

    /* # Properties
    ================================================================================================= */

    /**
     * List of reportable incidents
     */
    private List<Incident> incidents = new ArrayList<>();

    /**
     * The list of selected incidents
     */
    private ArrayList<Incident> selectedIncidents = new ArrayList<>();

    /**
     * Kept so hideKeyboard can get a window token when a free text item is unchecked.
     */
    private View rootView;

    /* # Views
    ================================================================================================ */

    /**
     * Container which holds the layout for the list of reportable incidents
     */
    @Views.InjectView(R.id.report_incident_list)
    private LinearLayout checkListContainer;

    /**
     * Button used for confirming the report incident selection
     */
    @Views.InjectView(R.id.report_incident_button)
    private Button reportButton;

    /* # Fragment Lifecycle
    ================================================================================================= */

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        /* Fetch list of reportable incidents from bundle */
        incidents = (List<Incident>) getArguments().getSerializable(ARGUMENT_REPORTABLE_INCIDENTS);

        // Falls back to an empty list so createCheckList can run when the argument is missing.
        if (incidents == null) incidents = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle bundle)
    {
        /* Inflate, localise and inject the view. */
        rootView = layoutInflater.inflate(R.layout.report_incidents, container, false);

        LocalisationHelper.localise(rootView);
        Views.inject(this, rootView);

        createCheckList(layoutInflater, checkListContainer);
        // Sets the button's first state; with nothing selected it is disabled and faded.
        updateButtonState();
        return rootView;
    }

    /* # Check List
    ================================================================================================= */

    /**
     * Create a list of {@link com.garmerex.gdpc.main.hzd.report.view.IncidentCheckedViewFactory} items
     * from incidents in the model
     *
     * @param layoutInflater The layout inflater to use when creating the individual incident views
     * @param container The container in which to place the incident views
     */
    private void createCheckList(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup container)
    {
        int count = incidents.size();
        for (int i = 0; i < count; i++)
        {
            Incident incident = incidents.get(i);

            /* Inflate the view. */
            IncidentCheckedViewFactory incidentCheckedView = new IncidentCheckedViewFactory(incident, layoutInflater, container, this);
            View checkedCellView = incidentCheckedView.getView(getContext());
            container.addView(checkedCellView);
        }
    }

    /* # Button Action
    ================================================================================================= */

    /***
     * When the Button is clicked the user has confirmed their incidents so the confirmation page
     * is launched passing all the currently selected incidents
     */
    @Views.OnClick(R.id.report_incident_button)
    private void onReportIncidentButtonClicked(@NonNull final View view)
    {
        Context context = view.getContext();
        if (context != null && selectedIncidents != null)
        {
            Intent reportConfirmationIntent = new Intent(getActivity(), ReportIncidentsConfirmationActivity.class);
            // This key must match the one ReportIncidentsConfirmationFragment reads in onCreate.
            reportConfirmationIntent.putExtra("incidents_to_report", selectedIncidents);
            getActivity().startActivity(reportConfirmationIntent);
        }
    }

    /* # Fragment Lifecycle
    ================================================================================================= */

    @Override
    public void onResume()
    {
        super.onResume();

        updateButtonState();
    }

    @Override
    public void onChecked(@NonNull Incident incident)
    {
        // Adding is not checked for duplicates; the factory's callbacks are relied on to pair
        // checks with unchecks.
        selectedIncidents.add(incident);

        updateButtonState();
    }

    @Override
    public void onUnchecked(@NonNull Incident incident)
    {
        selectedIncidents.remove(incident);

        updateButtonState();
    }

    @Override
    public void onFreeTextChecked(@NonNull Incident incident, boolean validInput)
    {
        // Free text that is not valid yet is not selected; onFreeTextChange adds it once the text
        // becomes valid.
        if (validInput)
        { selectedIncidents.add(incident); }

        updateButtonState();
    }

    @Override
    public void onFreeTextUnchecked(@NonNull Incident incident)
    {
        selectedIncidents.remove(incident);

        /* Hide the keyboard when deselected */
        hideKeyboard(rootView);
        updateButtonState();
    }

    @Override
    public void onFreeTextChange(@NonNull Incident incident, @NonNull String newText, boolean validInput)
    {
        // Removed first so an edit never leaves the same incident in the list twice.
        if (selectedIncidents.contains(incident))
        { selectedIncidents.remove(incident); }

        if (validInput)
        {
            // The text is stored on the shared Incident only when it is valid, so a rejected edit
            // keeps the last valid text.
            incident.setFreeText(newText);

            /* Free text incidents have their own free text string which is used in the string */
            selectedIncidents.add(incident);
        }

        updateButtonState();
    }

    /**
     * Remove the keyboard from the screen
     *
     * @param view The view that is currently in focus which is used to remove the keyboard
     *             from the screen
     */
    private void hideKeyboard(@NonNull View view)
    {
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Update the state of the button using the number of selected incidents
     */
    private void updateButtonState()
    {
        int numberOfSelectedIncidents = selectedIncidents.size();
        if (numberOfSelectedIncidents > 0)
        {
            if (numberOfSelectedIncidents > 1)
            {
                Mapping mapCount = new Mapping("COUNT", numberOfSelectedIncidents);
                // Two or more selections use the plural string with COUNT filled in, for example
                // COUNT 3.
                reportButton.setText(LocalisationHelper.localise("_REPORT_BUTTON_PLURAL", mapCount));
            }
            else
            {
                reportButton.setText(LocalisationHelper.localise("_REPORT_BUTTON_SINGULAR"));
            }
            reportButton.setEnabled(true);
            reportButton.setAlpha(1.0f);
        }
        else
        {
            reportButton.setText(LocalisationHelper.localise("_REPORT_BUTTON_SINGULAR"));
            reportButton.setEnabled(false);
            // The disabled state fades the button to 26 % opacity; enabling sets it back to fully
            // opaque.
            reportButton.setAlpha(0.26f);
        }
    }
}
