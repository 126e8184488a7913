/*
 * Shows the final summary of a location being added: its title, a photo or map of the place,
 * whether some alert types are unavailable there, and the pending contacts chosen on the people
 * step. onActivityCreated reads the location from the host AddPeopleActivity and sets up a
 * non-interactive header map that stays hidden. It then sends the location to the API through the
 * host and fills the image and contact rows. Contacts come from the host activity's private
 * preferences under AddPeopleFragment.KEY_PENDING_CONTACTS, so this fragment must be hosted by the
 * same activity as AddPeopleFragment to see them.
 */
package com.garmerex.gdpc.main.hzd.location.fragment;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmerex.alerts.manager.ZonesManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.manager.ContactManager;
import com.garmerex.gdpc.lib.manager.DisasterManager;
import com.garmerex.gdpc.lib.manager.FlickrAPIManager;
import com.garmerex.gdpc.lib.util.Polygons;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.MainApplication;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.fragment.HazardsMapFragment;
import com.garmerex.gdpc.main.hzd.location.AddPeopleActivity;
import com.garmerex.geojson.Circle;
import com.garmerex.geojson.Point;
import com.garmerex.storm.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.image.FlickrImage;
import com.nostra13.universalimageloader.image.ImageServiceOptions;
import com.nostra13.universalimageloader.image.StaticMapImage;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Responsible for showing the images/contacts that have successfully been added to the location,
 * so the user can see what the location will look like (and, for contacts, will also see the
 * people who will be notified for the location).
 */
@Views.Injectable
public class AddLocationFinishFragment extends Fragment {

	@Views.InjectView(R.id.place_map_holder) private View mapHolder;

	@Views.InjectView(R.id.title) private TextView title;
	@Views.InjectView(R.id.description) private TextView description;

	@Views.InjectView(R.id.contact_container) private LinearLayout contactContainer;

	/**
	 * Warning shown when some event types are not allowed at the location's point.
	 */
	@Views.InjectView(R.id.disabled) private View someAlertsDisabled;

	/**
	 * Fallback map, shown only when the place image fails to load.
	 */
	private HazardsMapFragment headerMap;
	private MonitoredLocation location;

	private ProgressDialog progress;

	@Override public View onCreateView(final LayoutInflater inflater,
		@Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.add_location_finish_view, container, false);

		// Injection must come before localising the tree and before any use of the view fields.
		Views.inject(this, v);
		LocalisationHelper.localise((ViewGroup) v);

		return v;
	}

	@Override public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getActivity()
			.setTitle(LocalisationHelper.localise("_SETUP_LOCATION_COMPLETION_NAVIGATION_HEADER"));

		// Retrieve the location from the host activity
		location = ((AddPeopleActivity) getActivity()).getLocation();

		// Added now so it is ready for the image-failure fallback, but kept hidden until then.
		// Touch and zoom controls are off, so it works as a static header.
		headerMap = new HazardsMapFragment();
		headerMap.enableUserInteraction(false);
		headerMap.enableZoomControls(false);
		getFragmentManager().beginTransaction().replace(R.id.place_map_holder, headerMap).commit();
		mapHolder.setVisibility(View.GONE);

		title.setText(String.format("%s %s",
			LocalisationHelper.localise("_SETUP_LOCATION_COMPLETION_TITLE"), location.getName()));

		// Compares the event types allowed at the location's point with all known event ids, and
		// any shortfall shows the warning. Example: 5 known ids with 4 allowed makes the warning
		// visible.
		List<Integer> allowedTypes = ZonesManager.getInstance()
			.getAllowedTypesAtPoint((Point) location.getRegion(),
				DisasterManager.getInstance().getAllEventIds());
		someAlertsDisabled
			.setVisibility(
				allowedTypes.size() == DisasterManager.getInstance().getAllEventIds().size()
					? View.GONE : View.VISIBLE);

		((AddPeopleActivity) getActivity()).addLocationToAPI(false);
		// Runs after the title and warning are set; it relies on getView(), which exists by this
		// stage.
		populateImages();
	}


	/**
	 * Shows the place image, then at most one contact avatar, plus a "+N" badge counting the rest
	 * when there are more contacts. The "first" contact is whichever the preference set yields
	 * first, since a Set has no defined order. Example: 3 pending ids give "With <name> and 2
	 * others.", one avatar and "+2".
	 */
	private void populateImages() {
		int contactCount = 0;
		final SharedPreferences sp = getActivity().getPreferences(Context.MODE_PRIVATE);
		final Set<String> contacts = sp
			.getStringSet(AddPeopleFragment.KEY_PENDING_CONTACTS, Collections.<String>emptySet());

		boolean descriptionSet = false;

		//Add the location
		addLocationToView();

		// Iterate through all people (contacts) that have been added
		for (final String contactId : contacts) {
			// Only the first iteration adds an avatar; the second adds the overflow badge and ends
			// the loop.
			if (contactCount < 1) {
				// If the id no longer resolves to a contact, the description is skipped and
				// addContactToView ignores the null, but the badge count still includes that id.
				ContactManager.Contact contact = ContactManager.getInstance()
					.getContactFromId(getActivity(), contactId);

				// Use the first contact's name for the description.
				if (!descriptionSet && contact != null) {
					String descriptionString = "With " + contact.getName();

					int remainingContacts = contacts.size() - 1;
					if (remainingContacts > 0) {
						descriptionString += " and " + remainingContacts + " others.";
					}

					description.setText(descriptionString);
					description.setVisibility(View.VISIBLE);
					descriptionSet = true;
				}

				contactCount++;
				addContactToView(contact);
			} else {
				View contactOverflowStub = LayoutInflater.from(contactContainer.getContext())
					.inflate(R.layout.monitored_location_image_overflow_stub, contactContainer,
						false);
				TextView overflow = (TextView) contactOverflowStub.findViewById(R.id.overflow);
				// Counts every pending id after the first, including any that did not resolve.
				overflow.setText("+" + String.valueOf(contacts.size() - 1));
				contactContainer.addView(contactOverflowStub);
				break;
			}
		}
	}

	private void addContactToView(ContactManager.Contact contact) {
		// Ignores null contacts and stops adding once the row holds three views.
		if (contact != null && contactContainer.getChildCount() < 3) {
			final View v = LayoutInflater.from(getActivity())
				.inflate(R.layout.contact_avatar_stub, contactContainer, false);
			// The avatar is loaded from the system contact URI built from the numeric contact id;
			// Long.parseLong throws on a non-numeric id.
			final Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
				Long.parseLong(contact.getContactId()));

			ImageLoader.getInstance()
				.displayImage(contactUri.toString(), (ImageView) v.findViewById(R.id.avatar),
					MainApplication.getContactImageOptions());
			contactContainer.addView(v);
		}
	}

	private void addLocationToView() {
		final ImageView image = (ImageView) getView().findViewById(R.id.place_image);

		final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cloneFrom(MainApplication.getImageOptions()).extraForDownloader(false).build();

		// With no search location, nothing is loaded and the image keeps whatever visibility the
		// layout gave it.
		final LatLng mapLocation = FlickrAPIManager.getLocationForSearch(location.getRegion());
		if (mapLocation != null) {
			// Passes the loader a photo source and a static-map source for the same coordinates;
			// if loading fails, the listener falls back to the header map.
			UiSettings.getInstance().getImageLoader()
				.displayImage(new ImageServiceOptions[]{new FlickrImage(mapLocation.latitude,
					mapLocation.longitude),
					new StaticMapImage(mapLocation.latitude, mapLocation.longitude)},
					image, new SimpleImageLoadingListener() {

						@Override public void onLoadingComplete(final String imageUri,
							final View view, final Bitmap loadedImage) {
							// Show image
							image.setVisibility(View.VISIBLE);
						}

						// Swaps the image for the header map. A Circle region gets a green filled
						// circle, a marker and zoom level 10 on its centre; a plain Point only
						// gets the zoom.
						@Override public void onLoadingFailed(final String imageUri,
							final View view, final FailReason failReason) {
							// Fall back to showing the region on the map
							image.setVisibility(View.GONE);
							mapHolder.setVisibility(View.VISIBLE);
							if (location.getRegion() instanceof Circle) {
								headerMap.addCircle(
									Polygons.circleFromGeoJson((Circle) location.getRegion())
										.fillColor(Color.GREEN).strokeWidth(1.0f));
								headerMap.addMarker(new MarkerOptions().position(new LatLng(
									((Point) location.getRegion()).getCoordinates().getLatitude(),
									((Point) location.getRegion()).getCoordinates().getLongitude()
								)));
								headerMap.zoomTo(new LatLng(
									((Point) location.getRegion()).getCoordinates().getLatitude(),
									((Point) location.getRegion()).getCoordinates().getLongitude()),
									10.0f, false);
							} else if (location.getRegion() instanceof Point) {
								headerMap.zoomTo(new LatLng(
									((Point) location.getRegion()).getCoordinates().getLatitude(),
									((Point) location.getRegion()).getCoordinates().getLongitude()),
									10.0f, false);
							}
						}
					}, options);
		}
	}

	/**
	 * Only closes the host, because the location was already sent in onActivityCreated.
	 */
	@Views.OnClick public void onFinishClick(final View v) {
		getActivity().finish();
	}
}
