package com.garmerex.gdpc.main.hzd.location.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.manager.ZonesManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.alerts.model.disaster.Disaster;
import com.garmerex.alerts.view.EventSettingsView;
import com.garmerex.gdpc.lib.event.MonitoredLocationChangedEvent;
import com.garmerex.gdpc.lib.helper.AnalyticsHelper;
import com.garmerex.gdpc.lib.helper.BusHelper;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.helper.MonitoredLocationHelper;
import com.garmerex.gdpc.lib.manager.ContactManager;
import com.garmerex.gdpc.lib.manager.DisasterManager;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.MainApplication;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.fragment.base.BaseFragment;
import com.garmerex.gdpc.main.hzd.location.MonitoredLocationSettingsActivity;
import com.garmerex.gdpc.main.hzd.location.SearchLocationActivity;
import com.garmerex.gdpc.view.SectionHeaderView;
import com.garmerex.geojson.Point;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A fragment where the user can set preferences for an existing
 * monitored location.
 */
@Views.Injectable
public class MonitoredLocationSettingsFragment extends BaseFragment {

	/**
	 * Request code for editing the location.
	 */
	private static final int REQUEST_EDIT = 0;

	/**
	 * The request code for selecting a contact from the device contact
	 * list.
	 */
	public static final int REQUEST_ADD_CONTACT = 2;

	/**
	 * The view containing a list of section headers and settings
	 * for each event.
	 * <p>
	 * Note that this may not match the setting in the location
	 * for settings that the system has added.
	 */
	@Views.InjectView(R.id.settings_wrapper)
	private LinearLayout settingsWrapper;

	/**
	 * Contains the list of contacts in the location
	 */
	@Views.InjectView(R.id.people)
	private LinearLayout contactContainer;

	/**
	 * Contains an EditText for editing the name of the location
	 */
	@Views.InjectView(R.id.name)
	private EditText name;

	/**
	 * A header above the {@link #name} that should open up the
	 * edit
	 */
	@Views.InjectView(R.id.name_header)
	private SectionHeaderView nameHeader;

	/**
	 * The monitored location to display settings for.
	 */
	private MonitoredLocation location;

	/**
	 * The index of the location in the user's list of monitored locations.
	 */
	private int locationIndex;

	/**
	 * Contains all the event views that have been added. Should be used
	 * when saving the location.
	 */
	private List<EventSettingsView> settingViews = new ArrayList<>(1);

	/**
	 * List of allowed event types for this location.
	 */
	private List<Integer> allowedTypes;

	/**
	 * Inflates the layout and binds the annotated fields to its views. Every injected field stays
	 * null until this has run.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.monitored_location_settings_subview, container, false);
		Views.inject(this, view);

		// Localise views
		LocalisationHelper.localise((ViewGroup) view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		locationIndex = getArguments().getInt("locationIndex");
		// Throws if "locationIndex" is missing from the arguments or is past the end of the user's
		// location array. The location object is used and mutated directly, so name and settings
		// changes apply to it without a separate save.
		location = UserManager.getInstance().getUser().getLocations()[locationIndex];
		populateContacts();

		Disaster[] disasters = DisasterManager.getInstance().getDisasters();
		// The region is cast straight to a Point, so a location whose region is any other geometry
		// type throws here. Events not in this list are still shown, but disabled.
		allowedTypes = ZonesManager.getInstance().getAllowedTypesAtPoint((Point) location.getRegion(), DisasterManager.getInstance().getAllEventIds());

		// Disasters with no events get no card at all, so no empty section headers appear.
		for (Disaster disaster : disasters) {
			if (disaster.getEvents().length > 0) {
				settingsWrapper.addView(getCardForDisaster(LayoutInflater.from(getContext()), (ViewGroup) getView(), disaster));
			}
		}

		name.setText(location.getName());
		name.clearFocus();

		// A result is set as soon as the screen opens, so the caller gets RESULT_OK with the same
		// arguments even if nothing is changed.
		Intent ret = new Intent();
		ret.putExtras(getArguments());
		getActivity().setResult(Activity.RESULT_OK, ret);
	}

	@Views.OnClick
	public void onEditLocationClick(View view) {
		// Start an edit location activity for the location at the selected index
		Intent editIntent = new Intent(getContext(), SearchLocationActivity.class);
		editIntent.putExtra("locationIndex", locationIndex);
		editIntent.putExtra("mode", SearchLocationActivity.Mode.EDIT);
		startActivityForResult(editIntent, REQUEST_EDIT);
	}

	@Views.OnClick
	public void onAddContactClick(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(intent, REQUEST_ADD_CONTACT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful edit reloads the location. A cancelled edit keeps the instance loaded
		// in onActivityCreated.
		if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK) {
			// Returning from editing the location, so reload the monitored location
			// as the details may have changed.
			location = UserManager.getInstance().getUser().getLocations()[locationIndex];

			// In addition to reloading the monitored location, the map should be reloaded so
			// that if the user edited the location, they'll see the changes.
			if (getActivity() instanceof MonitoredLocationSettingsActivity) {
				((MonitoredLocationSettingsActivity) getActivity()).refreshMap();
			}

			Intent ret = new Intent();
			ret.putExtras(getArguments());
			getActivity().setResult(Activity.RESULT_OK, ret);
		} else if (requestCode == REQUEST_ADD_CONTACT && data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				ContactManager.Contact contact = ContactManager.getInstance().getContactFromUri(getActivity(), uri);
				if (contact == null) {
					Toast.makeText(getActivity(), LocalisationHelper.localise("_MONITOR_LOCATION_CONTACTS_ADD_FAILURE"), Toast.LENGTH_LONG).show();
				} else if (!isDuplicate(contact)) {
					// Saves to preferences first, then shows the row, so the row only appears for
					// a contact that was stored.
					addContactToLocation(contact);
					addContactToView(contact);
				}
			}
		}
	}

	/**
	 * Obtains a card that will be added to this fragment view. This card
	 * contains the disaster name and a list of events.
	 *
	 * @param inflater the layout inflater tied to a context.
	 * @param parent   the parent view that the card will inflate to.
	 * @param disaster the disaster to obtain the card for.
	 * @return a card, or null if it could not be inflated.
	 */
	private View getCardForDisaster(LayoutInflater inflater, ViewGroup parent, Disaster disaster) {
		View view = inflater.inflate(R.layout.monitored_location_settings_card, parent, false);
		if (view != null) {
			SectionHeaderView disasterTitle = (SectionHeaderView) view.findViewById(R.id.disaster);
			disasterTitle.setText(disaster.getName(ModuleSettings.LOCALE.getLanguage()).toUpperCase(ModuleSettings.LOCALE));

			// Add the settings for each event within this disaster card
			LinearLayout settings = (LinearLayout) view.findViewById(R.id.settings);

			// Find out if there is an event that has been disabled
			for (int i = 0; i < disaster.getEvents().length; i++) {
				// The disabled-event message is inflated once per card, however many of its events
				// are disallowed. The break stops a second copy.
				if (!allowedTypes.contains(disaster.getEvents()[i].getId())) {
					inflater.inflate(R.layout.item_event_disabled_message, settings, true);
					break;
				}
			}

			for (int index = 0; index < disaster.getEvents().length; index++) {
				LinearLayout alertStub = (LinearLayout) inflater.inflate(R.layout.monitored_location_alert_stub, settings, false);
				if (alertStub != null) {
					EventSettingsView settingsView = (EventSettingsView) alertStub.findViewById(R.id.event_settings);
					// A null setting is passed through when the location has no saved setting for
					// the event. The last argument marks whether the event is allowed here.
					settingsView.populateFor(disaster.getEvents()[index], MonitoredLocationHelper.findMonitoredLocationSetting(disaster.getEvents()[index].getId(), location), allowedTypes.contains(disaster.getEvents()[index].getId()));
					// The icon is looked up again for each event, but it depends only on the
					// disaster, so every row in a card gets the same icon.
					int iconRes = getSettingsIcon(disaster);
					if (iconRes > -1) {
						settingsView.getSettingsIcon().setImageResource(iconRes);
					} else {
						settingsView.getSettingsIcon().setVisibility(View.GONE);
					}
					settings.addView(alertStub);

					// Keep the view so that we can pull out the preferences when
					// saving the location.
					settingViews.add(settingsView);
				}
			}
		}

		return view;
	}

	/**
	 * Internal method to map the disaster's image to a drawable.
	 *
	 * @param disaster the disaster to check.
	 * @return the resource ID, or -1 if it cannot be determined.
	 */
	public int getSettingsIcon(Disaster disaster) {
		if (disaster.getImage().toLowerCase(Locale.getDefault()).contains("app://native/")) {
			String[] parts = disaster.getImage().substring("app://native/".length()).split("/");
			String fileName = parts[parts.length - 1];
			int pos = fileName.indexOf(".");
			// A file name with no dot falls through to -1.
			if (pos > -1) {
				String fileStub = fileName.substring(0, pos);
				int identifier = getResources().getIdentifier(fileStub, "drawable", getContext().getPackageName());
				// getIdentifier returns 0 when no drawable has that name, so anything not positive
				// means there is no icon.
				if (identifier > 0) {
					return identifier;
				} else {
					return -1;
				}
			}
		}

		return -1;
	}

	@Override
	public void onPause() {
		// Settings are saved only when the activity is finishing. A pause for rotation or for a
		// launched picker keeps the edits on screen and unsaved.
		if (getActivity().isFinishing()) {
			ArrayList<MonitoredLocationSetting> settings = new ArrayList<>(settingViews.size());
			for (EventSettingsView settingView : settingViews) {
				MonitoredLocationSetting setting = settingView.getLocationSetting();
				// Views that produce no setting are left out, so the saved array can be shorter
				// than the number of event views.
				if (setting != null) {
					settings.add(setting);
				}
			}

			// Extract all the MonitoredLocationSetting objects and update the location
			final MonitoredLocationSetting[] settingsArray = settings.toArray(new MonitoredLocationSetting[settings.size()]);

			// Update the feeds containing the monitored settings
			MonitoredLocationHelper.updateFeedsForSettings(settingsArray);

			// A blank or whitespace-only name leaves the existing name unchanged. Any other text
			// is stored trimmed.
			if (!TextUtils.isEmpty(name.getText().toString().trim())) {
				location.setName(name.getText().toString().trim());
			}

			location.setSettings(settingsArray);

			// Need to reset our result in case the user pressed the back button instead of the
			// home button since onPause will be called.
			Intent ret = new Intent();
			ret.putExtras(getArguments());
			getActivity().setResult(Activity.RESULT_OK, ret);
		}

		super.onPause();
	}

	/**
	 * Returns the first setting whose event matches, or null if there is none. It throws if the
	 * location's settings array is null.
	 */
	public MonitoredLocationSetting findMonitoredLocationSetting(int eventId, MonitoredLocation location) {
		MonitoredLocationSetting disasterSetting = null;
		for (MonitoredLocationSetting setting : location.getSettings()) {
			if (setting.getEvent() == eventId) {
				disasterSetting = setting;
				break;
			}
		}

		return disasterSetting;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The home button finishes directly, so the result has to be set here before finish().
		if (id == android.R.id.home) {
			// Need to set a result in case the user has selected the menu icon
			// to go home (otherwise, there is no result set)
			Intent ret = new Intent();
			ret.putExtras(getArguments());
			getActivity().setResult(Activity.RESULT_OK, ret);
			getActivity().finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Populates the list of contacts contained in this location by reading the shared
	 * preferences from the device.
	 * <p/>
	 * <p>If this method will be called multiple times, it is useful to use change listeners
	 * on the shared preferences file instead:</p>
	 * <pre>
	 * SharedPreferences preferences = getSharedPreferences("contacts", MODE_PRIVATE);
	 * preferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
	 * </pre>
	 *
	 * <p>In this fragment, the contacts file is read only when this fragment is created.</p>
	 */
	private void populateContacts() {
		// Preferences map the location identifier to a set of contact internal IDs. Contacts that
		// can no longer be resolved come back null and are skipped by addContactToView.
		SharedPreferences contactPrefs = getActivity().getSharedPreferences("contacts", Activity.MODE_MULTI_PROCESS);
		Set<String> contacts = contactPrefs.getStringSet(location.getIdentifier(), new HashSet<String>());
		if (contacts != null) {
			for (String contact : contacts) {
				addContactToView(ContactManager.getInstance().getContactFromId(getActivity(), contact));
			}
		}
	}

	/**
	 * Null contacts are ignored. Removing a row deletes only this location's reference to the
	 * contact, not the phone contact itself.
	 */
	private void addContactToView(final ContactManager.Contact contact) {
		if (contact != null) {
			final View contactView = LayoutInflater.from(getActivity()).inflate(R.layout.monitored_location_contact_stub, contactContainer, false);

			((TextView) contactView.findViewById(R.id.name)).setText(contact.getName());
			contactView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact.getContactId()));
					intent.setData(uri);
					startActivity(intent);
				}
			});

			contactView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					CharSequence[] items = {LocalisationHelper.localise("_MONITOR_LOCATION_CONTACT_OPTION_REMOVE")};
					new AlertDialog.Builder(getActivity())
							.setTitle(LocalisationHelper.localise("_MONITOR_LOCATION_CONTACT_OPTIONS"))
							.setItems(items, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The options list has a single entry, so index 0 is the
									// remove action.
									if (which == 0) {
										contactContainer.removeView(contactView);
										removeContactFromLocation(contact);
									}
								}
							})
							.show();
					return true;
				}
			});

			// parseLong throws if the contact ID is not numeric.
			Uri imageUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact.getContactId()));
			ImageLoader.getInstance().displayImage(imageUri.toString(), (ImageView) contactView.findViewById(R.id.avatar), MainApplication.getContactImageOptions());
			contactContainer.addView(contactView);
		}
	}

	/**
	 * Adds a contact to the current monitored location.
	 * <p>This will update the shared preferences with the internal ID of the contact,
	 * and post a {@link com.garmerex.gdpc.lib.event.MonitoredLocationChangedEvent} to
	 * the main app's event bus.</p>
	 *
	 * @param contact the contact to add. Must not be null.
	 */
	private void addContactToLocation(ContactManager.Contact contact) {
		SharedPreferences contactPrefs = getActivity().getSharedPreferences("contacts", Activity.MODE_PRIVATE);
		// The stored set is copied before it is changed. The set returned by getStringSet must not
		// be modified, and putting back the same instance may not be persisted.
		Set<String> contacts = new HashSet<>(contactPrefs.getStringSet(location.getIdentifier(), Collections.<String>emptySet()));
		// Adding the same ID twice has no effect because the stored value is a set.
		contacts.add(contact.getInternalId());
		contactPrefs.edit().putStringSet(location.getIdentifier(), contacts).apply();
		BusHelper.getInstance().post(new MonitoredLocationChangedEvent(location));

		// Analytics
		AnalyticsHelper.sendEvent("Location set-up", "Add person");
	}

	/**
	 * Removes a contact from the current monitored location.
	 * <p>This will update the shared preferences with the internal ID of the contact,
	 * but it will <b>not</b> remove the contact from the users list of phone contacts.
	 * Also post a {@link com.garmerex.gdpc.lib.event.MonitoredLocationChangedEvent} to
	 * the main app's event bus.</p>
	 *
	 * @param contact the contact to remove. Must not be null.
	 */
	private void removeContactFromLocation(ContactManager.Contact contact) {
		SharedPreferences contactPrefs = getActivity().getSharedPreferences("contacts", Activity.MODE_MULTI_PROCESS);
		Set<String> contacts = new HashSet<>(contactPrefs.getStringSet(location.getIdentifier(), Collections.<String>emptySet()));
		contacts.remove(contact.getInternalId());
		contactPrefs.edit().putStringSet(location.getIdentifier(), contacts).apply();
		BusHelper.getInstance().post(new MonitoredLocationChangedEvent(location));

		// Analytics
		AnalyticsHelper.sendEvent("Location set-up", "Delete person");
	}

	/**
	 * Checks if there is already a contact in the current location with the
	 * same internal ID.
	 *
	 * @param contact the contact to search for.
	 * @return true if the contact is a duplicate.
	 */
	private boolean isDuplicate(ContactManager.Contact contact) {
		String id = location.getIdentifier();
		SharedPreferences contactPrefs = getActivity().getSharedPreferences("contacts", Activity.MODE_PRIVATE);
		// The default is an empty set, so a location with no contacts is never a duplicate.
		Set<String> contacts = contactPrefs.getStringSet(id, new HashSet<String>());
		return contacts.contains(contact.getInternalId());
	}
}
