/*
 * Lets the user pick a place, either from a search result or by dropping a pin on the map, and a
 * radius of 1 to 250 km around it. In add mode the result goes on to the people-picking step as a
 * new monitored location; in edit mode the changed region is written back into an existing one.
 * Search and pin events come from the search fragment and the map fragment, and both go through
 * onSearchItemClick, which moves the shared pin and rebuilds the circle. The slider reshapes that
 * circle, and acceptance reads currentAddress and currentCircle, so both paths rely on a place
 * having been chosen first.
 */
package com.garmerex.gdpc.main.hzd.location;

import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.util.AddressFormatter;
import com.garmerex.gdpc.lib.helper.AnalyticsHelper;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.helper.MonitoredLocationHelper;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.fragment.HazardsMapFragment;
import com.garmerex.gdpc.main.hzd.location.fragment.SearchLocationFragment;
import com.garmerex.gdpc.model.FauxAddress;
import com.garmerex.gdpc.view.SectionHeaderView;
import com.garmerex.geojson.Circle;
import com.garmerex.geojson.LngLatAlt;
import com.facebook.appevents.AppEventsLogger;

/**
 * Responsible for handling searching for an address/place, and showing that on a
 * map.
 */
@Views.Injectable
public class SearchLocationActivity extends AppCompatActivity
	implements SearchLocationFragment.OnSearchEventListener, HazardsMapFragment.OnPinSelected,
	SeekBar.OnSeekBarChangeListener {

	public static final String RESULT_CANCEL_REASON = "result_cancel_reason";

	/**
	 * Intent extra key used for two things: sending the new location to AddPeopleActivity, and
	 * reading the finished location back to return it to this activity's caller.
	 */
	public static final String RESULT_LOCATION = "result_monitored_location";

	private SearchLocationFragment searchFragment;

	@Views.InjectFragment(R.id.map_view) private HazardsMapFragment mapFragment;

	@Views.InjectView(R.id.fade) private View fade;
	@Views.InjectView(R.id.radius_header) private SectionHeaderView radiusHeader;
	@Views.InjectView(R.id.radius_slider) private SeekBar radiusSlider;
	@Views.InjectView(R.id.radius_slider_container) private View radiusSliderContainer;

	private static final int REQUEST_ADD_PEOPLE_TO_LOCATION = 0;

	/**
	 * Address shown in the pin label and passed to the accept dialog. In edit mode it is a
	 * FauxAddress built from the stored location, which lets onAddressAccepted tell an unchanged
	 * address from a newly picked one.
	 */
	private Address currentAddress;

	/**
	 * Defaults to ADD; onCreate switches to EDIT only when the intent also carries a location
	 * index.
	 */
	private Mode mode = Mode.ADD;
	private MonitoredLocation editLocation;

	/**
	 * The region drawn on the map and saved on acceptance. When it is built here, its radius in
	 * metres is progress * 1000 + 1000.
	 */
	private Circle currentCircle;
	/**
	 * Mutated in place rather than replaced, so the search path and the slider handler share one
	 * pin position.
	 */
	private Location currentPin = new Location("");

	@Override protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_map_view);
		// Injection fills the annotated view and fragment fields, so it must run before any of
		// them is used below.
		Views.inject(this);

		getSupportActionBar();
		// Progress 0..249 maps to a radius of 1..250 km through progress * 1000 + 1000.
		radiusSlider.setMax(249);
		radiusSlider.setOnSeekBarChangeListener(this);
		mapFragment.setOnPinSelectedListener(this);
		mapFragment.setAllowSelectLocationByTouch(true);

		searchFragment = (SearchLocationFragment) Fragment
			.instantiate(this, SearchLocationFragment.class.getName(), getIntent().getExtras());
		searchFragment.setOnSearchEventListener(this);
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_holder, searchFragment).commit();

		// Set to RESULT_CANCELED to prevent any success if the user just exits the context of this activity
		setResult(RESULT_CANCELED);

		// Mode is read from the intent on every creation, as the intent outlives a recreate.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey("mode")) {
				this.mode = (Mode) getIntent().getExtras().getSerializable("mode");
			}
			// Edit mode needs a location index; without one, or when the mode is not EDIT, the
			// activity falls back to adding. With no extras at all, the default ADD stands.
			if (this.mode == Mode.EDIT && getIntent().getExtras().containsKey("locationIndex")) {
				// Load existing location
				this.editLocation = MonitoredLocationHelper
					.getMonitoredLocation(getIntent().getExtras().getInt("locationIndex"));
			} else {
				this.mode = Mode.ADD;
			}
		}

		if (this.mode == Mode.EDIT) {
			AnalyticsHelper.sendPage("Edit Location");
			currentCircle = (Circle) editLocation.getRegion();
			// Built from the stored coordinates and address text so the map label and the accept
			// dialog have an address before the user searches again.
			currentAddress = new FauxAddress(ModuleSettings.LOCALE); // Faux address object
			currentAddress.setLatitude(currentCircle.getCoordinates().getLatitude());
			currentAddress.setLongitude(currentCircle.getCoordinates().getLongitude());
			currentAddress.setAddressLine(0, editLocation.getAddress());

			currentPin.setLatitude(currentCircle.getCoordinates().getLatitude());
			currentPin.setLongitude(currentCircle.getCoordinates().getLongitude());
			mapFragment.addPin(currentPin, editLocation.getName(),
				HazardsMapFragment.AnnotationColor.DEFAULT);
			mapFragment.addGeoJson(currentCircle, HazardsMapFragment.AnnotationColor.DEFAULT);
			mapFragment.zoomToFit(32);

			radiusSliderContainer.setVisibility(View.VISIBLE);
			// This inverts the radius formula: a 5000 m radius gives progress 4, and the header
			// shows 4 + 1 = 5 km.
			int radiusProgress = (int) (currentCircle.getRadius() / 1000.0) - 1;
			radiusHeader.setText(
				LocalisationHelper.localise("_ALERTS_SEARCH_RADIUS") + " (" + (radiusProgress + 1) + " km)");
			radiusSlider.setProgress(radiusProgress);
		} else {
			AnalyticsHelper.sendPage("Adding Location");
			// Progress 9 gives a 9 * 1000 + 1000 = 10000 m circle once a place is chosen.
			int progress = 9;
			radiusHeader.setText(LocalisationHelper.localise("_ALERTS_SEARCH_RADIUS") + " (" + "0 km)");
			radiusSlider.setProgress(progress);
		}
	}

	public enum Mode {
		ADD,
		EDIT
	}


	@Override protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
	}

	@Override protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	/**
	 * Shared path for a picked search result and a dropped pin. It hides the keyboard using fade's
	 * window token, moves the pin, builds a circle at the slider's current radius, and redraws the
	 * map with only this pin and circle. Example: progress 4 gives a 5000 m circle.
	 */
	@Override public void onSearchItemClick(final Address address) {
		currentAddress = address;
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(fade.getWindowToken(), 0);

		currentPin.setLatitude(address.getLatitude());
		currentPin.setLongitude(address.getLongitude());
		LngLatAlt
			coordinates = new LngLatAlt(currentPin.getLongitude(), currentPin.getLatitude());
		currentCircle = new Circle(coordinates, radiusSlider.getProgress() * 1000 + 1000);
		mapFragment.clear();
		mapFragment.addPin(currentPin,
			new AddressFormatter(address).includeAllLines().build(),
			HazardsMapFragment.AnnotationColor.DEFAULT);
		mapFragment.addGeoJson(currentCircle, HazardsMapFragment.AnnotationColor.DEFAULT);
		mapFragment.zoomToFit(64);

		// Hides the live-results fade and reveals the slider now that there is a place to size.
		onLiveResultsEnded();
		radiusSliderContainer.setVisibility(View.VISIBLE);
	}

	@Override public void onLiveResultsBegan() {
		fade.setVisibility(View.VISIBLE);
	}

	@Override public void onLiveResultsEnded() {
		fade.setVisibility(View.GONE);
	}

	/**
	 * The accepted address is used in add mode, and in edit mode only when it is not a
	 * FauxAddress; the radius comes from currentCircle in both modes.
	 */
	@Override public void onAddressAccepted(final Address address) {

		if (mode == Mode.ADD) {
			// Build out a MonitoredLocation object to pass through to the next step
			// (people selection).
			final MonitoredLocation location = MonitoredLocationHelper
				.createMonitoredLocationFromAddress(address, (int)currentCircle.getRadius());
			MonitoredLocationHelper.addDefaultSettingsToLocation(location);

			final Intent intent = new Intent(this, AddPeopleActivity.class);
			intent.putExtra(RESULT_LOCATION, location);
			// The outcome returns through onActivityResult, which either forwards the completed
			// location or cancels.
			startActivityForResult(intent, REQUEST_ADD_PEOPLE_TO_LOCATION);
		} else {
			// We're editing
			Intent result = new Intent();

			// A FauxAddress means the user kept the original place, so the stored address text is
			// left as it is.
			if (!(address instanceof FauxAddress)) {
				editLocation.setAddress(new AddressFormatter(address).includeAllLines().build());
			}

			editLocation.setRegion(currentCircle);

			// Copies the launch extras, including mode and locationIndex, into the result.
			result.putExtras(getIntent().getExtras());
			setResult(RESULT_OK, result);
			finish();
		}
	}

	@Override public void onBackPressed() {
		// The search fragment gets the first chance to consume Back; the activity only goes back
		// if the fragment declines.
		if (!searchFragment.handleBackPress()) {
			super.onBackPressed();
		}
	}

	/**
	 * A pin dropped by touch goes through the same redraw as a search result, then straight to the
	 * accept dialog.
	 */
	@Override public void onPinLanded(final Address pinAddress) {
		onSearchItemClick(pinAddress);
		searchFragment.transitionToAcceptDialog(pinAddress);
	}

	@Override public void onActivityResult(int requestCode,
		int resultCode, Intent data) {
		// Only the people step is launched for a result, so any other OK result is ignored. Result
		// codes other than OK and CANCELED do nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_ADD_PEOPLE_TO_LOCATION:
				// If the returned intent lacks a location, this activity stays open.
				if (data.hasExtra(RESULT_LOCATION)) {
					final Intent result = new Intent();
					result.putExtra(RESULT_LOCATION,
						data.getSerializableExtra(RESULT_LOCATION));
					setResult(RESULT_OK, result);
					finish();
				}
				break;
			default:
			}
		} else {
			if (resultCode == RESULT_CANCELED) {
				// If they cancelled adding people to a location, they don't really want to add a location
				setResult(RESULT_CANCELED);
				finish();
			}
		}

	}

	@Override public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {

		// Example: progress 24 gives 25000 m, and the header reads 25 km.
		final int progressInMeters = progress * 1000 + 1000;

		radiusHeader.setText(LocalisationHelper.localise("_ALERTS_SEARCH_RADIUS")
			+ " (" + progressInMeters / 1000 + " km)");

		// Programmatic progress changes, such as setProgress in onCreate, only refresh the header;
		// the circle is rebuilt only while the user drags.
		if (fromUser) {
			LngLatAlt
				coordinates = new LngLatAlt(currentPin.getLongitude(), currentPin.getLatitude());
			currentCircle = new Circle(coordinates, progressInMeters);
			// Clearing first leaves a single circle on the map for each drag step.
			mapFragment.clear();
			mapFragment.addPin(currentPin,
				new AddressFormatter(currentAddress).includeAllLines().build(),
				HazardsMapFragment.AnnotationColor.DEFAULT);
			mapFragment.addGeoJson(currentCircle, HazardsMapFragment.AnnotationColor.DEFAULT);
		}
	}

	@Override public void onStartTrackingTouch(final SeekBar seekBar) {

	}

	@Override public void onStopTrackingTouch(final SeekBar seekBar) {
		// Zooming and reopening the accept dialog wait until the drag ends, rather than running on
		// each step.
		mapFragment.zoomToFit(64);

		searchFragment.transitionToAcceptDialog(currentAddress);
	}
}
