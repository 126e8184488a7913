/*
 * Collects a typed address during setup, geocodes it, and on a match stores it as the user's only
 * monitored location. It then hands the matched Address on through the navigation listener.
 * onCreateView builds and localises the view, onActivityCreated raises the keyboard, and the two
 * click handlers either step back (cancel) or start geocoding (next). While a lookup runs, the
 * progress view takes the address field's place; a failed or empty lookup swaps them back and
 * marks the field with an error.
 */
package com.garmerex.gdpc.main.hzd.setup.fragment;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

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

import me.grantland.widget.AutofitHelper;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.geocoding.GeocodingTask;

/**
 * Lets the user enter an address manually during setup.
 */
@Views.Injectable
public class SetupEditLocationFragment extends SetupFragment
{
    /**
     * Address entry; it gets autofit text sizing and, once the fragment's activity is created, the
     * initial focus and soft keyboard.
     */
    @Views.InjectView(R.id.setup_location_edit_address_label)
    private EditText addressLabelView;

    /**
     * Hidden when location services are off; with them off, SetupActivity's negative action from
     * this page shows the welcome page rather than a detected location.
     */
    @Views.InjectView(R.id.setup_location_edit_cancel)
    private View cancelButton;

    /**
     * Shown in place of the address field while geocoding runs, and hidden again only by a
     * failure.
     */
    @Views.InjectView(R.id.setup_location_edit_progress)
    private View progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.setup_modify_location_view, container, false);
        Views.inject(this, view);
        LocalisationHelper.localise((ViewGroup) view);

        /**
         * Hide the cancel button if location services are unavailable.
         */
        if (!Bearing.isLocationServicesAvailable(getActivity()))
        {
            cancelButton.setVisibility(View.GONE);
        }

        AutofitHelper.create(addressLabelView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        final InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Clear the original focus on the view, and request it again
        addressLabelView.clearFocus();

        // Make sure we can request focus at all
        addressLabelView.setFocusableInTouchMode(true);
        // Focusable-in-touch-mode is set first because, in touch mode, requestFocus is refused for
        // a view that is not focusable in touch mode.
        addressLabelView.requestFocus();
        // The keyboard is asked for once the field has focus, since a request for an unfocused
        // view is refused.
        inputMethodManager.showSoftInput(addressLabelView, InputMethodManager.SHOW_IMPLICIT);
    }

    @Views.OnClick
    @SuppressWarnings("UnusedParameters")
    public void onSetupLocationEditCancelClick(View view)
    {
        final InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed before navigating so it does not stay open over the next page.
        inputMethodManager.hideSoftInputFromWindow(addressLabelView.getWindowToken(), 0);

        // The listener chooses the next page; in SetupActivity that is the detected-location page
        // when location services are on and a location is known, otherwise the welcome page.
        onSetupNavigationListener.onSetupNavigationActionNegative();
    }

    @Views.OnClick
    @SuppressWarnings("UnusedParameters")
    public void onSetupLocationEditNextClick(View view)
    {
        final InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(addressLabelView.getWindowToken(), 0);

        // If getText returns null the address stays null and is treated below like an empty field.
        String address = null;
        if (addressLabelView.getText() != null)
        {
            address = addressLabelView.getText().toString();
        }

        // Empty input never reaches the geocoder; it only puts an error on the field.
        if (!TextUtils.isEmpty(address))
        {
            progressView.setVisibility(View.VISIBLE);
            addressLabelView.setVisibility(View.GONE);

            // Forward geocoding of the typed text; results arrive asynchronously in the listener,
            // and only the first Address is used.
            Bearing.with(getActivity()).geocode(address)
                    .listen(new GeocodingTask.Listener()
                    {
                        @Override
                        public void onSuccess(List<Address> addresses)
                        {
                            // An empty result list is handled the same as a geocoder failure.
                            if (addresses.size() > 0)
                            {
                                MonitoredLocation currentLocation = new MonitoredLocation();
                                if (addresses.get(0) != null)
                                {
                                    // Longitude is passed first, in GeoJSON order; for example
                                    // latitude 51.5 and longitude -0.1 give LngLatAlt(-0.1, 51.5).
                                    LngLatAlt coordinates = new LngLatAlt(addresses.get(0).getLongitude(), addresses.get(0).getLatitude());
                                    Circle geoJsonCircle = new Circle(coordinates, MonitoredLocationHelper.MONITORED_LOCATION_DEFAULT_RADIUS);
                                    currentLocation.setRegion(geoJsonCircle);
                                    currentLocation.setName("Home");
                                    AddressFormatter addressFormatter = new AddressFormatter(addresses.get(0));
                                    currentLocation.setAddress(addressFormatter.includeAllLines().build());

                                    // Any earlier locations are replaced by this single one before
                                    // the user is persisted.
                                    UserManager.getInstance().getUser().setLocations(new MonitoredLocation[] {currentLocation});

                                    UserManager.getInstance().save(getActivity());
                                    Bundle bundle = new Bundle();
                                    // The Address travels on so the next page can show it without
                                    // geocoding again; SetupActivity passes this bundle to
                                    // SetupLocationFragment.
                                    bundle.putParcelable(SetupActivity.BUNDLE_ADDRESS, addresses.get(0));
                                    onSetupNavigationListener.onSetupNavigationActionPositive(bundle);
                                }
                            }
                            else
                            {
                                onFailure();
                            }
                        }

                        @Override
                        public void onFailure()
                        {
                            progressView.setVisibility(View.GONE);
                            addressLabelView.setVisibility(View.VISIBLE);
                            addressLabelView.setError(LocalisationHelper.localise("_SETUP_LOCATION_UNKNOWN_LOCATION_ERROR"));
                        }
                    })
                    .start();
        }
        else
        {
            addressLabelView.setError(LocalisationHelper.localise("_SETUP_LOCATION_MISSING_ADDRESS_ERROR"));
        }
    }
}
