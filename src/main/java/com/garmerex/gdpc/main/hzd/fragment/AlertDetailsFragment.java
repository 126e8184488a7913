/*
 * Shows one alert's details: its title, place, issue time, description, map pins and shapes, saved
 * contacts for the place, and an optional content page. The alert comes from the arguments, either
 * whole or as an id only. A readable cached copy is shown straight away; otherwise the details are
 * requested under a "details_" key in ResponseManager, and handleResponse replaces the alert,
 * redraws, caches it and rebuilds the share menu. setContent is the single place that fills the
 * views and map, so both the cached path and the reply path go through it. The locations button
 * opens settings for the alert's monitored place, and the result triggers a save and server sync.
 */
package com.garmerex.gdpc.main.hzd.fragment;

import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.manager.AlertsAPIManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.alerts.model.disaster.DisasterEvent;
import com.garmerex.gdpc.controller.handler.AlertDetailsResponseHandler;
import com.garmerex.gdpc.controller.handler.base.Responsable;
import com.garmerex.gdpc.lib.helper.AnalyticsHelper;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.helper.MonitoredLocationHelper;
import com.garmerex.gdpc.lib.manager.CacheManager;
import com.garmerex.gdpc.lib.manager.ContactManager;
import com.garmerex.gdpc.lib.manager.DisasterManager;
import com.garmerex.gdpc.lib.manager.ResponseManager;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.lib.util.AlertUtils;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.MainApplication;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.ToolkitActivity;
import com.garmerex.gdpc.main.hzd.fragment.base.BaseFragment;
import com.garmerex.gdpc.main.hzd.location.MonitoredLocationActivity;
import com.garmerex.gdpc.main.hzd.location.MonitoredLocationSettingsActivity;
import com.garmerex.gdpc.model.NotificationAlert;
import com.garmerex.gdpc.view.SectionHeaderView;
import com.garmerex.geojson.Point;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.fragment.StormStaticFragment;
import com.garmerex.storm.ui.model.descriptor.PageDescriptor;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashSet;
import java.util.Set;

@Views.Injectable
public class AlertDetailsFragment extends BaseFragment implements Responsable<Alert>
{

	@Views.InjectView(R.id.icon)
	protected ImageView icon;
	@Views.InjectView(R.id.title)
	protected TextView title;
	@Views.InjectView(R.id.location)
	protected TextView location;
	@Views.InjectView(R.id.time)
	protected TextView time;
	@Views.InjectView(R.id.label)
	protected SectionHeaderView label;
	@Views.InjectView(R.id.description)
	protected TextView description;
	@Views.InjectView(R.id.disclaimer)
	protected TextView disclaimer;
	@Views.InjectView(R.id.contact_container)
	protected LinearLayout contactContainer;
	@Views.InjectView(R.id.contact_view_container)
	protected View contactViewContainer;
	@Views.InjectView(R.id.toggle_description)
	protected TextView toggle;
	@Views.InjectView(R.id.progress_bar)
	protected ProgressBar progress;
	@Views.InjectView(R.id.locations_button)
	protected TextView locationsButton;
	@Views.InjectView(R.id.scroll_container)
	protected LinearLayout scrollContainer;


	/**
	 * Null until onActivityCreated reads the arguments, and stays null when they hold neither key,
	 * which onDestroy and onCreateOptionsMenu check for.
	 */
	protected Alert alert;
	protected HazardsMapFragment mapFragment;
	/**
	 * Starts collapsed, matching the four-line limit that onToggleDescriptionClick applies when
	 * collapsing.
	 */
	private boolean isExpanded = false;

	public boolean isExpanded()
	{
		return isExpanded;
	}

	public void setExpanded(boolean expanded)
	{
		isExpanded = expanded;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.alert_details_view, container, false);

		// Fields must be injected before localisation and before any later method touches them.
		Views.inject(this, view);

		LocalisationHelper.localise((ViewGroup) view);


		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);

		// A new map fragment is created on every call and must exist before setContent, which
		// clears it and adds pins to it.
		mapFragment = (HazardsMapFragment) Fragment.instantiate(getContext(), HazardsMapFragment.class.getName());
		getFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commit();

		// A full alert argument wins over an id; with neither key there is nothing to show, so the
		// host activity is finished and the rest is skipped.
		if (getArguments().containsKey("alert"))
		{
			alert = (Alert) getArguments().getSerializable("alert");
		}
		else if (getArguments().containsKey("alertId"))
		{
			alert = new NotificationAlert();
			alert.setId(getArguments().getString("alertId"));

			// The analytics event is sent only on the id path, not when a whole alert is passed
			// in.
			AnalyticsHelper.sendEvent("Alerts", "Opened Alert #" + alert.getId(), "");
		}
		else
		{
			getActivity().finish();
			return;
		}

		// A cached copy means no request is made; the "noCache" argument skips the cache and
		// forces a fetch.
		if (CacheManager.getInstance().fileExists("alerts/" + alert.getId()) && !getArguments().containsKey("noCache"))
		{
			Alert cachedAlert = (Alert) CacheManager.getInstance().readFileAsObject("alerts/" + alert.getId());
			if (cachedAlert != null)
			{
				alert = cachedAlert;

				// The expand toggle appears and the spinner hides only once full content is in
				// hand, here or in handleResponse.
				toggle.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
			}
			else
			{
				// An entry that cannot be read back is deleted, so a later open does not find it
				// again.
				CacheManager.getInstance().removeFile("alerts/" + alert.getId());
			}
		}
		else if (savedInstanceState == null || !ResponseManager.getInstance().attach("details_" + alert.getId(), this))
		{
			// Only a fresh start, or a re-creation with no handler left under the same "details_"
			// key (its answer came already, or the process was gone), issues the request; while one
			// runs, a re-created screen reattaches to its handler, so the call is not repeated.
			AlertDetailsResponseHandler response = new AlertDetailsResponseHandler();
			ResponseManager.getInstance().addResponse("details_" + alert.getId(), response, this);
			AlertsAPIManager.getInstance().getAlertDetails(alert.getId(), response);
		}

		// Runs on every path, so a cached alert shows at once, while a bare id alert is redrawn
		// when the reply arrives.
		setContent();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// A response arriving after the screen has gone is not delivered to it.
		if (alert != null)
		{
			ResponseManager.getInstance().detach("details_" + alert.getId());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		if (alert != null)
		{
			String shareText = "";
			String country = "";
			try {
				// Splits the package name on dots and takes the fourth segment; a name with fewer
				// segments throws, and the catch leaves the value empty.
				country = getContext().getPackageName().split("[\\.]")[3];
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// For a NotificationAlert the share text is only the alert address with its id; other
			// alerts get a title and a place in front of it.
			if (alert instanceof NotificationAlert)
			{
				shareText = "http://share.example/gdpc/hazards/alerts/" + alert.getId() + "?app=" + country;
			}
			else
			{
				// The title is chosen as in setContent: the first display line, or else the
				// localised name of the disaster event.
				if (TextUtils.isEmpty(alert.getDisplayLine1()))
				{
					DisasterEvent event = DisasterManager.getInstance().getEventForDisaster(alert.getCategory(), alert.getEvent());
					if (event != null)
					{
						shareText += event.getName(ModuleSettings.LOCALE.getLanguage()) + " ";
					}
				}
				else
				{
					shareText += alert.getDisplayLine1() + " ";
				}

				if (alert.getLocation() != null)
				{
                    try {


                        // When the place is not among the user's locations, the index is negative,
                        // as onLocationsButtonClick checks for. The array access then throws, and
                        // the catch sends the text without a place.
                        int index = MonitoredLocationHelper.indexOfMonitoredLocation(alert.getLocation());
                        MonitoredLocation monitoredLocation = UserManager.getInstance().getUser().getLocations()[index];

                        // A tracked place is shared by its coordinates, provided its region is a
                        // Point with coordinates; any other place is shared by its address.
                        if (monitoredLocation.getOptions().isTracked())
                        {
                            if (monitoredLocation.getRegion() instanceof Point && ((Point)monitoredLocation.getRegion()).getCoordinates() != null) {
                                shareText += "near " + ((Point)monitoredLocation.getRegion()).getCoordinates().getLatitude() + ", " + ((Point)monitoredLocation.getRegion()).getCoordinates().getLongitude() + " ";
                            }
                        }
                        else
                        {
                            shareText += "near " + monitoredLocation.getAddress() + " ";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
				}

				shareText += "http://share.example/gdpc/hazards/alerts/" + alert.getId() + "?app=" + country;
			}

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, shareText);

			inflater.inflate(R.menu.menu_alert_share, menu);
			MenuItem item = menu.findItem(R.id.menu_item_share);
			// The share intent is fixed when the menu is built, which is why handleResponse asks
			// for the menu to be rebuilt after the alert changes.
			ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
			provider.setShareIntent(intent);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void handleResponse(Alert data, boolean more)
	{
		// The pending entry is removed even when the reply is empty, so a null reply leaves the
		// spinner up and issues no retry.
		ResponseManager.getInstance().removeResponse("details_" + alert.getId());

		if (data != null)
		{
			// The location held before the reply is carried over onto the new alert, replacing
			// whatever the reply contained.
			MonitoredLocation cacheLocation = alert.getLocation();

			alert = data;
			alert.setLocation(cacheLocation);

			toggle.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);

			// The views are redrawn before caching, so the next open without "noCache" shows this
			// same copy from the cache.
			setContent();

			CacheManager.getInstance().writeFile("alerts/" + alert.getId(), alert);
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	@Views.OnClick
	public void onToggleDescriptionClick(View view)
	{
		// The line limit is chosen from the state before the flip. When collapsed, false gives 100
		// lines; when expanded, true gives 4.
		description.setMaxLines(isExpanded() ? 4 : 100);
		setExpanded(!isExpanded());
		description.setText(alert.getDescription() + (isExpanded() ? "\n" : "")); //Trailing newline when expanded
		// The fade background is shown only while collapsed; zero clears it when expanded.
		toggle.setBackgroundResource(!isExpanded() ? R.drawable.description_fade_drawable : 0);
		toggle.setText(isExpanded() ? LocalisationHelper.localise("_ALERTS_BUTTON_COLLAPSE") : LocalisationHelper.localise("_ALERTS_BUTTON_EXPAND"));
	}

	private void setContent()
	{
		// Only non-NotificationAlert instances are drawn, so a bare id alert leaves the inflated
		// views untouched.
		if (!(alert instanceof NotificationAlert))
		{
			icon.setVisibility(View.GONE);
			location.setVisibility(View.GONE);

			title.setText(alert.getDisplayLine1());
			if (TextUtils.isEmpty(alert.getDisplayLine1()))
			{
				DisasterEvent event = DisasterManager.getInstance().getEventForDisaster(alert.getCategory(), alert.getEvent());
				if (event != null)
				{
					title.setText(event.getName(ModuleSettings.LOCALE.getLanguage()));
				}
			}

			if (TextUtils.isEmpty(alert.getDisplayLine2()))
			{
				// With no second display line, the place is shown only when it has both a name and
				// an address; otherwise the location view stays hidden as set above.
				if (alert.getLocation() == null ||
                        TextUtils.isEmpty(alert.getLocation().getName()) ||
                        TextUtils.isEmpty(alert.getLocation().getAddress()))
				{
				}
				else
				{
                    location.setText(alert.getLocation().getName() + ", " + alert.getLocation().getAddress());
					location.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				location.setText(alert.getDisplayLine2());
				location.setVisibility(View.VISIBLE);
			}

			time.setText(AlertUtils.getIssuedDate(alert));

			description.setText(alert.getDescription());

			// Clearing first keeps a second call, such as the cached draw followed by the reply,
			// from stacking duplicate pins and shapes.
			mapFragment.clear();
			if (alert.getLocation() != null)
			{
				if (alert.getLocation().getRegion() != null)
				{
					Location pointLocation = new Location("");
					// The monitored region is a Circle, or a Point for a tracked place; its centre
					// becomes the pin.
					Point circle = (Point) alert.getLocation().getRegion();
					pointLocation.setLatitude(circle.getCoordinates().getLatitude());
					pointLocation.setLongitude(circle.getCoordinates().getLongitude());
					mapFragment.addPin(pointLocation, alert.getLocation().getName(), HazardsMapFragment.AnnotationColor.MONITORED_LOCATION);

					mapFragment.addGeoJson(alert.getLocation().getRegion(), HazardsMapFragment.AnnotationColor.MONITORED_LOCATION);
					// The button label changes only when the monitored place has a region.
					locationsButton.setText(LocalisationHelper.localise("_ALERTS_ALERT_EDIT_LOCATION"));
				}

				contactContainer.removeAllViews();

				// Contact ids are stored as a string set under the place's identifier; a missing
				// key yields the empty default, which hides the contact section.
				SharedPreferences prefs = getActivity().getSharedPreferences("contacts", 0);
				Set<String> contacts = prefs.getStringSet(alert.getLocation().getIdentifier(), new HashSet<String>());

				if (contacts.size() > 0)
				{
					for (String contactId : contacts)
					{
						// Ids that ContactManager cannot resolve come back null and are skipped by
						// addContactToView.
						ContactManager.Contact contact = ContactManager.getInstance().getContactFromId(getActivity(), contactId);
						addContactToView(contact);
					}
				}
				else
				{
					contactViewContainer.setVisibility(View.GONE);
				}
			}

			if (alert.getMarker() != null)
			{
				Location pointLocation = new Location("");
				Point point = (Point) alert.getMarker();
				pointLocation.setLatitude(point.getCoordinates().getLatitude());
				pointLocation.setLongitude(point.getCoordinates().getLongitude());
				// The alert pin is labelled with the title text as set above, so it follows the
				// same display-line or event-name choice.
				mapFragment.addPin(pointLocation, title.getText().toString(), HazardsMapFragment.AnnotationColor.ALERT);
			}

			if (alert.getRegion() != null)
			{
				mapFragment.addGeoJson(alert.getRegion(), HazardsMapFragment.AnnotationColor.ALERT);
			}

			// The zoom runs after every pin and shape has been added, so the fit covers all of
			// them.
			mapFragment.zoomToFit(32);

			if (alert.getData() != null && alert.getData().containsKey("type"))
			{
				// The value is cast to Double, as numbers parsed from the alert data arrive that
				// way. Only type 1 with a "src" shows a page; any other type shows nothing, and
				// does not fall back to the event page below.
				if (((Double) alert.getData().get("type")).doubleValue() == 1
						&& alert.getData().containsKey("src"))
				{
					PageDescriptor descriptor = UiSettings.getInstance().getApp().findPageDescriptor(Uri.parse((String) alert.getData().get("src")));
					if (descriptor != null)
					{
						Bundle args = new Bundle();
						args.putString("stormui.uri", (String) alert.getData().get("src"));
						Fragment f = Fragment.instantiate(getActivity(), StormStaticFragment.class.getName(), args);
						getFragmentManager().beginTransaction().replace(R.id.storm_content, f).commit();
					}
				}
			}
			else
			{
				// Alerts with no "type" in their data use the disaster event's page, found by
				// category and event.
				DisasterEvent event = DisasterManager.getInstance().getEventForDisaster(alert.getCategory(), alert.getEvent());

				if (event != null && !TextUtils.isEmpty(event.getSrc()))
				{
					PageDescriptor descriptor = UiSettings.getInstance().getApp().findPageDescriptor(Uri.parse(event.getSrc()));
					if (descriptor != null)
					{
						Bundle args = new Bundle();
						// The page is opened by the descriptor's own src, not the event string it
						// was looked up by.
						args.putString("stormui.uri", descriptor.getSrc());
						Fragment f = Fragment.instantiate(getActivity(), StormStaticFragment.class.getName(), args);
						getFragmentManager().beginTransaction().replace(R.id.storm_content, f).commit();
					}
				}
			}
		}
	}

	private void addContactToView(final ContactManager.Contact contact)
	{
		if (contact == null)
		{
			return;
		}

		// Each contact gets its own row; setContent empties the container first, so rows are not
		// repeated across redraws.
		View stub = LayoutInflater.from(getActivity()).inflate(R.layout.alert_details_contact_stub, contactContainer, false);
		((TextView) stub.findViewById(R.id.name)).setText(LocalisationHelper.localise("_ALERT_DETAIL_CONTACT_CALL") + " " + contact.getName());
		((TextView) stub.findViewById(R.id.affects)).setText(LocalisationHelper.localise("_ALERT_DETAIL_CONTACT_AFFECTS") + " " + contact.getName());
		stub.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact.getContactId()));
				intent.setData(uri);
				startActivity(intent);
			}
		});

		// The avatar is loaded from the contact's URI; the id must be numeric or parseLong throws.
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact.getContactId()));
		ImageLoader.getInstance().displayImage(uri.toString(), (ImageView) stub.findViewById(R.id.avatar), MainApplication.getContactImageOptions());

		contactContainer.addView(stub);
	}

	@Views.OnClick
	public void onLocationsButtonClick(View v)
	{
		Intent intent = new Intent(getContext(), MonitoredLocationActivity.class);

		if (alert.getLocation() != null)
		{
			// A place found among the user's locations opens its settings for a result, so
			// onActivityResult can save and sync. Otherwise the location list opens without a
			// result.
			int index = MonitoredLocationHelper.indexOfMonitoredLocation(alert.getLocation());

			if (index > -1)
			{
				intent = new Intent(getContext(), MonitoredLocationSettingsActivity.class);
				intent.putExtra("locationIndex", index);
				// Request code 1 is the case handled in onActivityResult.
				startActivityForResult(intent, 1);
				return;
			}
		}

		startActivity(intent);
	}

	@Views.OnClick
	public void onToolkitButtonClick(View v)
	{
		Intent intent = new Intent(getContext(), ToolkitActivity.class);
		getActivity().startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			case 1:
				// The user is saved whatever the result code; a server sync runs only when the
				// settings screen returns a location index.
				UserManager.getInstance().save(getContext());

				int locationIndex = data == null ? -1 : data.getIntExtra("locationIndex", -1);

				if (locationIndex > -1)
				{
					MonitoredLocationHelper.syncWithServer(new MonitoredLocationHelper.Listener()
					{
						@Override
						public void onMonitoredLocationSynced()
						{

						}

						@Override
						public void onError(MonitoredLocationHelper.MonitoredLocationError error)
						{
							// Success needs no action here; failures are routed to onSyncError,
							// which checks the fragment is still attached.
							onSyncError(error);
						}
					});
				}

				break;
		}
	}

	public void onSyncError(MonitoredLocationHelper.MonitoredLocationError error)
	{
		// A screen that has gone shows nothing; the changes were saved before the sync.
		if (!isAdded())
		{
			return;
		}

		// The user is saved again before the message so local state holds whichever error occurs.
		UserManager.getInstance().save(getContext());

		switch (error)
		{
			case ERROR_ALREADY_MONITORING:
				Toast.makeText(getActivity(), "You're already monitoring this area!", Toast.LENGTH_SHORT).show();
				break;
			case ERROR_NETWORK:
				Toast.makeText(getActivity(), "Server error, try again later", Toast.LENGTH_SHORT).show();
				break;
			// Any error other than the two named ones gets the generic message.
			default:
				Toast.makeText(getActivity(), "Unknown error", Toast.LENGTH_SHORT).show();
		}
	}
}
