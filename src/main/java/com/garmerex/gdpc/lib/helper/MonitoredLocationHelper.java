package com.garmerex.gdpc.lib.helper;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.manager.AlertsAPIManager;
import com.garmerex.alerts.model.LocationSettingFeed;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.alerts.model.disaster.Disaster;
import com.garmerex.alerts.model.disaster.DisasterEvent;
import com.garmerex.gdpc.controller.handler.base.ResponseHandler;
import com.garmerex.gdpc.lib.Constants;
import com.garmerex.gdpc.lib.manager.DisasterManager;
import com.garmerex.gdpc.lib.manager.FeedsManager;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.model.Feed;
import com.garmerex.geojson.Circle;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.Point;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Contains helper methods for monitored location.
 */
public class MonitoredLocationHelper
{
	public enum MonitoredLocationError
	{
		ERROR_UNKNOWN("Unknown error"),
		ERROR_NETWORK("Server error, try again later"),
		ERROR_ALREADY_MONITORING("You're already monitoring this area!"),
		ERROR_LOCATION_CAP_REACHED("Maximum number of locations reached"),
		ERROR_INDEX_OUT_OF_RANGE("Internal error");

		public void showToast(Context ctx)
		{
			// The English message doubles as the localisation key, so changing a message text
			// changes which translation is found.
			Toast.makeText(ctx,
				LocalisationHelper.localise(message),
				Toast.LENGTH_SHORT).show();
		}

		private String message;
		MonitoredLocationError(String message)
		{
			this.message = message;
		}
	}

	public interface Listener
	{
		void onMonitoredLocationSynced();
		void onError(MonitoredLocationError e);
	}

	/** The minimum radius of a monitored location */
	public static final int MONITORED_LOCATION_MIN_RADIUS = 1 * 1000;
	/** The maximum radius of a monitored location */
	public static final int MONITORED_LOCATION_MAX_RADIUS = 250 * 1000;
	/** The default radius value */
	public static final int MONITORED_LOCATION_DEFAULT_RADIUS = 10 * 1000;
	/** The maximum number of monitored locations one can have */
	public static final int MONITORED_LOCATION_CAP = 6;
	/** The minimum distance between two monitored locations */
	public static final int MONITORED_LOCATION_DISTANCE_LIMIT = 5000;

	/**
	 * Push the user's monitored locations to the server and notify via the specified listener.
	 *
	 * @param listener The listener to notify of the result, may be null
	 */
	public static void syncWithServer(final Listener listener)
	{
		// Sends the whole current user, including every monitored location, and reports the
		// outcome only after the request finishes.
		AlertsAPIManager.getInstance().updateUserLocations(UserManager.getInstance().getUser(), new ResponseHandler()
		{
			@Override public void onFinish(boolean failed)
			{
				// The base handler runs first so its own completion handling happens before the
				// listener is told.
				super.onFinish(failed);

				if (failed)
				{
					if (listener != null)
					{
						listener.onError(MonitoredLocationError.ERROR_NETWORK);
					}
				}
				else if (listener != null)
				{
					listener.onMonitoredLocationSynced();
				}
			}
		});
	}

	/**
	 * Get the monitored location based on an index.
	 *
	 * @param index The index of the monitored location to retrieve
	 *
	 * @return The specified monitored location given the index
	 */
	public static MonitoredLocation getMonitoredLocation(int index)
	{
		// Rejects negative and past-the-end indexes explicitly instead of relying on the array
		// access.
		if (index < 0 || index >= UserManager.getInstance().getUser().getLocations().length)
		{
			throw new IndexOutOfBoundsException();
		}

		return UserManager.getInstance().getUser().getLocations()[index];
	}

	/**
	 * Retrieve the monitored location that is marked as "tracked", if any.
	 *
	 * @return The tracked location
	 */
	@Nullable
	public static MonitoredLocation getTrackedLocation()
	{
		// Returns the first tracked location in list order, so if several are tracked, later ones
		// are never returned.
		for (MonitoredLocation monitor : UserManager.getInstance().getUser().getLocations())
		{
			if (monitor.getOptions().isTracked())
			{
				return monitor;
			}
		}

		return null;
	}

	/**
	 * Check whether the user may add another monitored location
	 *
	 * @return True if fewer than 5 locations are monitored
	 */
	public static boolean canAddAnotherLocation()
	{
		// The limit used here is Constants.MONITORED_LOCATION_CAP (5), not this class's
		// MONITORED_LOCATION_CAP, so with 5 locations this returns false although that cap is 6.
		return UserManager.getInstance().getUser().getLocations().length < Constants.MONITORED_LOCATION_CAP;
	}

	/**
	 * Create a human-friendly string for the address for user-facing views
	 * @param address	The Address object for the location
	 *
	 * @return Human-friendly string representation of the Address
	 */
	public static String createLocationName(Address address)
	{
		return createLocationName(address, ", ", false);
	}

	/**
	 * Create a human-friendly string for the address for user-facing views
	 * @param address	The Address object for the location
	 * @param delimeter The string delimeter between address parts
	 * @param appendZip Whether to append the zip/postcode onto the end
	 *
	 * @return Human-friendly string representation of the Address
	 */
	public static String createLocationName(Address address, String delimeter, boolean appendZip)
	{
		// Parts join in this order: locality or sub-admin area, admin area, optional postcode
		// after a space, then country. For example "Austin, Texas 78701".
		StringBuilder name = new StringBuilder(32);

		if (address.getLocality() != null)
		{
			name.append(address.getLocality());
		}
		else if (address.getSubAdminArea() != null)
		{
			name.append(address.getSubAdminArea());
		}

		if (address.getAdminArea() != null)
		{
			if (name.length() > 0)
			{
				name.append(delimeter);
			}

			name.append(address.getAdminArea());
		}

		if (appendZip)
		{
			if (address.getPostalCode() != null)
			{
				if (name.length() > 0)
				{
					name.append(' ');
				}

				name.append(address.getPostalCode());
			}
		}

		// The country is left out when it is "United States" and included for every other country.
		if (address.getCountryName() != null && !"United States".equals(address.getCountryName()))
		{
			if (name.length() > 0)
			{
				name.append(delimeter);
			}

			name.append(address.getCountryName());
		}

		// When no named part was found, the raw address lines are joined instead. The result may
		// still be empty if there are none.
		if (name.length() == 0)
		{
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
			{
				if (i > 0)
				{
					name.append(delimeter);
				}

				name.append(address.getAddressLine(i));
			}
		}

		return name.toString();
	}

	/**
	 * Add the specified monitored location to the user's local list of monitored locations.
	 *
	 * @param locationToAdd The location to be added
	 */
	public static void addMonitoredLocation(MonitoredLocation locationToAdd)
	{
		// Builds a copy one slot longer with the new location last, since the user's locations are
		// a fixed-size array.
		MonitoredLocation[] updatedLocations = new MonitoredLocation[UserManager.getInstance().getUser().getLocations().length + 1];

		System.arraycopy(UserManager.getInstance().getUser().getLocations(), 0, updatedLocations, 0, updatedLocations.length - 1);
		updatedLocations[updatedLocations.length - 1] = locationToAdd;

		//	Update the local model
		UserManager.getInstance().getUser().setLocations(updatedLocations);
	}

	/**
	 * Remove the specified monitored location from the user's local list of monitored locations.
	 *
	 * @param locationToRemove The location to be removed
	 */
	public static void removeMonitoredLocation(MonitoredLocation locationToRemove)
	{
		//	Iterate the locations and remove when found
		int index = -1;
		// Matches by identifier, not by reference, and removes only the first match. When there is
		// no match, nothing changes.
		for (int i = 0, l = UserManager.getInstance().getUser().getLocations().length; i < l; i++)
		{
			if(UserManager.getInstance().getUser().getLocations()[i].getIdentifier().equals(locationToRemove.getIdentifier()))
			{
				index = i;
				break;
			}
		}

		if(index != -1)
		{
			removeMonitoredLocation(index);
		}
	}

	/**
	 * Update a monitored location. This replaced the version of the location held in the monitored location list.
	 *
	 * @param locationToUpdate The location to update
	 */
	public void updateMonitoredLocation(MonitoredLocation locationToUpdate)
	{
		//	Iterate the locations and find the matching one
		int index = -1;
		// Replaces the first entry with the same identifier in place, without calling
		// setLocations. When there is no match, nothing changes.
		for (int i = 0, l = UserManager.getInstance().getUser().getLocations().length; i < l; i++)
		{
			if(UserManager.getInstance().getUser().getLocations()[i].getIdentifier().equals(locationToUpdate.getIdentifier()))
			{
				index = i;
				break;
			}
		}

		//	Update the locations location with the supplied location
		if(index != -1)
		{
			UserManager.getInstance().getUser().getLocations()[index] = locationToUpdate;
		}
	}

	/**
	 * Remove a monitored location from the user's local list of monitored locations.
	 *
	 * @param  index    The index of the monitored location in the array
	 */
	public static void removeMonitoredLocation(int index)
	{
		if (index < 0 || index >= UserManager.getInstance().getUser().getLocations().length)
		{
			throw new IndexOutOfBoundsException();
		}

		MonitoredLocation[] locations = UserManager.getInstance().getUser().getLocations();
		// Removing the only location leaves an empty array, so the copy steps are skipped.
		MonitoredLocation[] updatedLocations = new MonitoredLocation[locations.length - 1];

		if (updatedLocations.length > 0)
		{
			// Copies the entries before the index, then shifts the entries after it down by one.
			// For example, length 4 and index 1 copies [0] and then [2..3] into slots 1 and 2.
			System.arraycopy(locations, 0, updatedLocations, 0, index);

			if (locations.length != index)
			{
				System.arraycopy(locations, index + 1,
					updatedLocations, index,
					locations.length - index - 1);
			}
		}

		//	Update the local model
		UserManager.getInstance().getUser().setLocations(updatedLocations);
	}

	/**
	 * Create a Monitored Location model instance from an address object
	 * @param address	The Address object for the monitored location
	 *
	 * @return Monitored Location model object
	 */
	public static MonitoredLocation createMonitoredLocationFromAddress(Address address)
	{
		return createMonitoredLocationFromAddress(address,MONITORED_LOCATION_DEFAULT_RADIUS);
	}


	/**
	 * Create a Monitored Location model instance from an address object
	 * @param address	The Address object for the monitored location
	 *
	 * @return Monitored Location model object
	 */
	public static MonitoredLocation createMonitoredLocationFromAddress(Address address, int radius)
	{
		MonitoredLocation locationToAdd = new MonitoredLocation();
		locationToAdd.setName(MonitoredLocationHelper.createLocationName(address));
		// The name leaves out the postcode but the address includes it, so the two strings differ
		// for the same Address.
		locationToAdd.setAddress(MonitoredLocationHelper.createLocationName(address, ", ", true));
		// LngLatAlt takes longitude first, the GeoJSON order, not latitude first.
		LngLatAlt point = new LngLatAlt(address.getLongitude(), address.getLatitude());
		Circle geofence = new Circle(point, radius);
		locationToAdd.setRegion(geofence);

		return locationToAdd;
	}

	/**
	 * Check if the location to add is a duplicate of another one in the list. This checks if on
	 * is within an arbitrary distanceLimit of at most 5km from another point location.
	 *
	 * @param locationToAdd The location to check
	 * @return True if yes, false if not
	 */
	public static boolean isDuplicate(MonitoredLocation locationToAdd)
	{
		//	Create a Location object that pertains to the coords of the circle
		Location newCoords = new Location("");
		// A Circle is compared only against existing Circles, and a Point only against existing
		// Points. Mixed region types are never treated as duplicates.
		if (locationToAdd.getRegion() instanceof Circle)
		{
			Circle monitoredRegion = (Circle) locationToAdd.getRegion();
			newCoords.setLatitude(monitoredRegion.getCoordinates().getLatitude());
			newCoords.setLongitude(monitoredRegion.getCoordinates().getLongitude());

			//	Iterate and measure the distance between existing monitored locations' points and the coords
			//	of the given circle
			for (MonitoredLocation monitoredLocation : UserManager.getInstance().getUser().getLocations())
			{
				Location currentCoords = new Location("");
				if (monitoredLocation.getRegion() instanceof Circle)
				{
					Circle currentCircle = (Circle) monitoredLocation.getRegion();
					currentCoords.setLatitude(currentCircle.getCoordinates().getLatitude());
					currentCoords.setLongitude(currentCircle.getCoordinates().getLongitude());

					//	If distance between the two is less than the arbitrary distanceLimit, then duplicate
					if (currentCoords.distanceTo(newCoords) < MONITORED_LOCATION_DISTANCE_LIMIT)
					{
						return true;
					}
				}
			}
		}
		else if (locationToAdd.getRegion() instanceof Point)
		{
			Point monitoredRegion = (Point) locationToAdd.getRegion();
			newCoords.setLatitude(monitoredRegion.getCoordinates().getLatitude());
			newCoords.setLongitude(monitoredRegion.getCoordinates().getLongitude());

			//	Iterate and measure the distance between existing monitored locations' points and the coords
			//	of the given point
			for (MonitoredLocation monitoredLocation : UserManager.getInstance().getUser().getLocations())
			{
				Location currentCoords = new Location("");
				if (monitoredLocation.getRegion() != null)
				{
					if (monitoredLocation.getRegion() instanceof Point)
					{
						Point currentPoint = (Point) monitoredLocation.getRegion();
						currentCoords.setLatitude(currentPoint.getCoordinates().getLatitude());
						currentCoords.setLongitude(currentPoint.getCoordinates().getLongitude());

						//	If distance between the two is less than the arbitrary distanceLimit, then duplicate
						if (currentCoords.distanceTo(newCoords) < MONITORED_LOCATION_DISTANCE_LIMIT)
						{
							return true;
						}
					}
				}
			}
		}

		//	Fail safe
		return false;
	}

	/**
	 * Attaches a set of default settings to the given location
	 * @param location
	 */
	public static void addDefaultSettingsToLocation(MonitoredLocation location)
	{
		addDefaultSettingsToLocation(location, DisasterManager.getInstance().getDisasters());
	}

	/**
	 * Attaches a set of default settings to the given location
	 * @param location
	 */
	public static void addDefaultSettingsToLocation(MonitoredLocation location, Disaster[] disasters)
	{
		// The capacity counts disasters, but one setting is added per event, so the list may grow
		// past it.
		List<MonitoredLocationSetting> settings = new ArrayList<MonitoredLocationSetting>(disasters.length);

		for (Disaster disaster : disasters)
		{
			for (DisasterEvent evt : disaster.getEvents())
			{
				MonitoredLocationSetting setting  = new MonitoredLocationSetting();
				setting.setEvent(evt.getId());
				setting.setNotify(evt.getConfig().getNotify().getProperties().getDefaultValue());
				setting.setSound(evt.getConfig().getSound().getProperties().getDefaultValue());
				setting.setSeverity(evt.getConfig().getSeverity().getProperties().getDefaultValue());

				settings.add(setting);
			}
		}

		MonitoredLocationSetting[] settingsArray = settings.toArray(new MonitoredLocationSetting[settings.size()]);
		// Feeds are filled in before the settings are attached, so the location never holds
		// settings without feeds.
		updateFeedsForSettings(settingsArray);
		location.setSettings(settingsArray);
	}

	/**
	 * Update the feeds associated with each location's settings
	 *
	 * @param locations The array of locations to update feeds for
	 * @return True if the feeds have changed
	 */
	public static boolean updateFeedsForLocations(MonitoredLocation[] locations)
	{
		boolean dirty = false;
		for (MonitoredLocation location : locations)
		{
			// Uses non-short-circuit OR, so every location is processed even after one reports a
			// change.
			dirty |= updateFeedsForSettings(location.getSettings());
		}

		return dirty;
	}

	/**
	 * Update the feeds associated with each setting
	 *
	 * @param settings The array of settings to update
	 * @return True if the feeds have changed and need to be persisted to the server
	 */
	public static boolean updateFeedsForSettings(MonitoredLocationSetting[] settings)
	{
		boolean dirty = false;
		String locale = ModuleSettings.LOCALE.getISO3Language();

		for (MonitoredLocationSetting setting : settings)
		{
			List<LocationSettingFeed> feeds = new ArrayList<LocationSettingFeed>();

			List<Feed> eventFeeds = FeedsManager.getInstance().getFeedsForEventId(setting.getEvent());
			for (Feed feed : eventFeeds)
			{
				// Marked dirty whenever the event has any feed, even if the chosen feeds equal the
				// ones already stored.
				dirty = true;

				// Defaults to "eng" only when the feed lists no languages. Otherwise the
				// precedence is device locale, then the previously chosen language, then the
				// feed's first language.
				String chosenLanguage = "eng";
				if(feed.getLanguages() != null && !feed.getLanguages().isEmpty())
				{
					chosenLanguage = feed.getLanguages().get(0);

					// Keeps the user's earlier language choice for this feed code unless the
					// device locale is offered.
					LocationSettingFeed current = findMonitoredLocationSettingFeed(setting, feed.getCode());
					if(current != null)
					{
						chosenLanguage = current.getLanguage();
					}

					//	A language matching the device locale takes precedence
					for(String lang : feed.getLanguages())
					{
						if(lang.equalsIgnoreCase(locale))
						{
							chosenLanguage = lang;
							break;
						}
					}
				}
				feeds.add(new LocationSettingFeed(feed.getCode(), chosenLanguage));
			}

			// Replaces the whole feed list, so feeds no longer offered for the event are dropped.
			setting.setFeeds(feeds);
		}

		return dirty;
	}

	/**
	 * Find a LocationSettingFeed for a given feed code
	 *
	 * @param	setting			The setting to search within
	 * @param	feedCode		The feed code to find
	 *
	 * @return	The location setting feed, or null if none found
	 */
	@Nullable
	public static LocationSettingFeed findMonitoredLocationSettingFeed(MonitoredLocationSetting setting, String feedCode)
	{
		if(setting.getFeeds() != null)
		{
			for(LocationSettingFeed feed:setting.getFeeds())
			{
				if (feed != null)
				{
					// Feed codes are compared without regard to case.
					if (feedCode.equalsIgnoreCase(feed.getCode()))
					{
						return feed;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Find the setting for a given disaster ID
	 *
	 * @param id		The disaster ID to get the setting for
	 * @param location	The location to search
	 *
	 * @return The location setting matching the given disaster ID if it exists, null otherwise.
	 */
	@Nullable
	public static MonitoredLocationSetting findMonitoredLocationSetting(int id, MonitoredLocation location)
	{
		// Matches the event id, and returns the first match.
		for (MonitoredLocationSetting setting : location.getSettings())
		{
			if(setting.getEvent() == id)
			{
				return setting;
			}
		}

		return null;
	}

	/**
	 * Get the index of a monitored location
	 *
	 * @param location	The location to find the index of
	 *
	 * @return The index of the location in the user's monitored locations list, or -1 if it does not exist
	 */
	public static int indexOfMonitoredLocation(MonitoredLocation location)
	{
		for(int i = 0; i < UserManager.getInstance().getUser().getLocations().length; i++)
		{
			MonitoredLocation monitoredLocation = UserManager.getInstance().getUser().getLocations()[i];
			// Matches by identifier, consistent with removal and update, not by object identity.
			if(monitoredLocation.getIdentifier().equals(location.getIdentifier()))
			{
				return i;
			}
		}

		return -1;
	}
}
