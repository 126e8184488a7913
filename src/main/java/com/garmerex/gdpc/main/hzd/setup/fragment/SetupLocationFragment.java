/*
 * Shows the address for the user's location and lets them confirm or reject it. It reads either a
 * device Location, which it reverse-geocodes, or an Address already resolved by the edit page, and
 * fills the label from the first address line. Confirming stores the geocoded address as the
 * user's single monitored location, when one is held, and then signals the positive action.
 * Rejecting signals the negative action, which in SetupActivity opens the address editor.
 */
package com.garmerex.gdpc.main.hzd.setup.fragment;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.util.AddressFormatter;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.helper.MonitoredLocationHelper;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.fragment.base.SetupFragment;
import com.garmerex.gdpc.main.hzd.setup.SetupActivity;
import com.garmerex.geojson.Circle;
import com.garmerex.geojson.LngLatAlt;

import java.util.List;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.geocoding.GeocodingTask;

/**
 * Location confirmation fragment.
 */
@Views.Injectable
public class SetupLocationFragment extends SetupFragment
{
    /**
     * Constant fragment bundle identifiers.
     */
    public static final String ARG_LOCATION = "com.garmerex.gdpc.hzd.USER_LOCATION";

    /**
     * UI elements.
     */
    @Views.InjectView(R.id.setup_location_address_content)
    private View addressContent;

    /**
     * Current progress bar.
     */
    @Views.InjectView(R.id.setup_location_address_progress)
    private ProgressBar progressBar;

    /**
     * Location address label.
     */
    @Views.InjectView(R.id.setup_location_address_label)
    private TextView addressLabel;

    /**
     * Current location object.
     */
    private Location location;
    /**
     * Set only by a successful reverse geocode; it stays null on the Address-argument path and
     * after a failed lookup.
     */
    private Address address;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.setup_location_view, container, false);
        Views.inject(this, view);
        LocalisationHelper.localise((ViewGroup) view);
        return view;
    }

    @Views.OnClick
    @SuppressWarnings("UnusedParameters")
    public void onSetupLocationYesClick(View v)
    {
        MonitoredLocation currentLocation = new MonitoredLocation();
        // With no geocoded address nothing is saved here; on the Address-argument path the edit
        // page has already saved the location, so the click only navigates.
        if (address != null)
        {
            // The alerts page later applies the overload that also takes the selected disasters,
            // for every saved location.
            MonitoredLocationHelper.addDefaultSettingsToLocation(currentLocation);
            // Longitude goes first, in GeoJSON order, so the arguments are swapped relative to the
            // Address getters.
            LngLatAlt coordinates = new LngLatAlt(address.getLongitude(), address.getLatitude());
            Circle geoJsonRegion = new Circle(coordinates, MonitoredLocationHelper.MONITORED_LOCATION_DEFAULT_RADIUS);
            currentLocation.setRegion(geoJsonRegion);
            currentLocation.setName("Home");

            AddressFormatter addressFormatter = new AddressFormatter(address);
            currentLocation.setAddress(addressFormatter.includeAllLines().build());

            // Any earlier locations are replaced by this one before the user is persisted.
            UserManager.getInstance().getUser().setLocations(new MonitoredLocation[] {currentLocation});
            UserManager.getInstance().save(getActivity());
        }

        // Move on
        onSetupNavigationListener.onSetupNavigationActionPositive(null);
    }

    @Views.OnClick
    @SuppressWarnings("UnusedParameters")
    public void onSetupLocationNoClick(View v)
    {
        // SetupActivity answers this by showing the address editor.
        onSetupNavigationListener.onSetupNavigationActionNegative();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The arguments choose the path: ARG_LOCATION wins if both keys are present, and with
        // neither key, or with no arguments, nothing is loaded.
        Bundle args = getArguments();

        if (args != null)
        {
            if (args.containsKey(ARG_LOCATION))
            {
                this.location = args.getParcelable(ARG_LOCATION);
            }
            else if (args.containsKey(SetupActivity.BUNDLE_ADDRESS))
            {
                // This local shadows the field, so the field stays null on this path.
                Address address = args.getParcelable(SetupActivity.BUNDLE_ADDRESS);
                populateUiWithAddress(address);
                // Returning skips reverse geocoding, since the edit page already resolved the
                // address.
                return;
            }

            // A location key that holds null also skips the lookup.
            if (location != null)
            {
                // Reverse geocoding of the device location; results arrive asynchronously in the
                // listener.
                Bearing.with(getActivity()).geocode(location)
                        .listen(new GeocodingTask.Listener()
                        {
                            @Override
                            public void onSuccess(List<Address> addresses)
                            {
                                if (addresses.size() > 0)
                                {
                                    // Only the first result is kept, and the Yes click later
                                    // builds the saved location from it.
                                    address = addresses.get(0);
                                    populateUiWithAddress(address);
                                }
                                else onFailure();
                            }

                            @Override
                            public void onFailure()
                            {
                                // On failure the content is still revealed, with an error on the
                                // label in place of an address.
                                progressBar.setVisibility(View.GONE);
                                addressContent.setVisibility(View.VISIBLE);
                                addressLabel.setError(LocalisationHelper.localise("_SETUP_CONFIRMATION_UNKNOWN_LOCATION_ERROR"));
                            }
                        })
                        .start();
            }
        }
    }

    private void populateUiWithAddress(Address address)
    {
        // Only the first address line is shown; the full formatted address is built in the Yes
        // click.
        addressLabel.setText(address.getAddressLine(0));
        progressBar.setVisibility(View.GONE);
        addressContent.setVisibility(View.VISIBLE);
    }
}
