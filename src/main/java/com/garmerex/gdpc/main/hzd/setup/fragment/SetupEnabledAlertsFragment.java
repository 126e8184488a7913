/*
 * Lists every known disaster type as a toggle row and, on continue, applies the chosen types as
 * default settings to each of the user's monitored locations. It then signals the positive setup
 * action. Each row is tagged with its index into DisasterManager's array, and a click maps that
 * index back to a Disaster to add it to or remove it from the selection. The manager must
 * therefore return the same order when rows are built and when they are clicked.
 */
package com.garmerex.gdpc.main.hzd.setup.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.disaster.Disaster;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.helper.MonitoredLocationHelper;
import com.garmerex.gdpc.lib.manager.DisasterManager;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.fragment.base.SetupFragment;

import java.util.ArrayList;

@Views.Injectable
public class SetupEnabledAlertsFragment extends SetupFragment implements View.OnClickListener
{
    @Views.InjectView(R.id.disasters)
    private ViewGroup disasters;

    /**
     * Filled with every disaster that gets a row, so all types start selected until the user
     * toggles one off.
     */
    private ArrayList<Disaster> selectedDisasters = new ArrayList<>(1);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.setup_enabled_alerts_view, container, false);
        Views.inject(this, view);
        LocalisationHelper.localise((ViewGroup) view);

        Disaster[] disasterList = DisasterManager.getInstance().getDisasters();
        for (int index = 0; index < disasterList.length; index++)
        {
            // The container is passed only for layout parameters; attachToRoot is false, so the
            // row is added explicitly below.
            View alertRow = inflater.inflate(R.layout.setup_enabled_alert_row, disasters, false);
            if (alertRow != null)
            {
                TextView name = (TextView) alertRow.findViewById(R.id.disaster_name);
                name.setText(disasterList[index].getName(ModuleSettings.LOCALE.getLanguage()));
                disasters.addView(alertRow);
                alertRow.setTag(index);
                alertRow.setOnClickListener(this);

                selectedDisasters.add(disasterList[index]);
            }

            // A divider is inflated on every pass but added only between rows; with three
            // disasters the container holds row, divider, row, divider, row.
            View divider = inflater.inflate(R.layout.disaster_selection_divider, disasters, false);
            if (divider != null && index < disasterList.length - 1)
            {
                disasters.addView(divider);
            }
        }

        return view;
    }

    @Override
    public void onClick(View v)
    {
        // Views without an Integer index tag are ignored.
        if (v.getTag() != null && v.getTag() instanceof Integer)
        {
            int index = (int) v.getTag();
            ((CompoundButton) v.findViewById(R.id.disaster_switch)).toggle();

            // The same index into a fresh getDisasters call gives this row's disaster, so the
            // switch state and list membership change together.
            Disaster selectedDisaster = DisasterManager.getInstance().getDisasters()[index];

            // Membership relies on Disaster equality: a listed disaster is removed, any other is
            // added.
            if (selectedDisasters.contains(selectedDisaster))
            {
                selectedDisasters.remove(selectedDisaster);
            }
            else
            {
                selectedDisasters.add(selectedDisaster);
            }
        }
    }

    @Views.OnClick
    @SuppressWarnings("UnusedParameters")
    public void onSetupEnableAlertsContinueButtonClick(View view)
    {
        if (UserManager.getInstance().getUser().getLocations().length > 0)
        {
            for (MonitoredLocation monitoredLocation : UserManager.getInstance().getUser().getLocations())
            {
                // Each location receives the same selection, copied from the list into an array.
                MonitoredLocationHelper.addDefaultSettingsToLocation(monitoredLocation, selectedDisasters.toArray(new Disaster[selectedDisasters.size()]));
            }
        }

        // Nothing is carried forward; SetupActivity treats this page's positive action as setup
        // completion.
        onSetupNavigationListener.onSetupNavigationActionPositive(null);
    }
}
