package com.garmerex.gdpc.main.hzd;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's geocoder in the tests (robolectric.properties): it answers every Geocoder, both ways, with the places
 * a test feeds it. Robolectric's own shadow answers from each Geocoder's own list, and the app makes a new Geocoder
 * for each lookup.
 */
@Implements(Geocoder.class)
public class ShadowPlaces
{
	/**
	 * This list is static and shared by every Geocoder instance. A test fills it, and nothing here
	 * clears it.
	 */
	public static final List<Address> places = new ArrayList<>();

	@Implementation
	protected static boolean isPresent()
	{
		// Reporting a geocoder as present lets the app go ahead with lookups.
		return true;
	}

	@Implementation
	protected void getFromLocation(double latitude, double longitude, int max, Geocoder.GeocodeListener listener)
	{
		// Each listener gets its own copy holding every place. The coordinates and max are
		// ignored.
		listener.onGeocode(new ArrayList<>(places));
	}

	@Implementation
	protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener)
	{
		listener.onGeocode(new ArrayList<>(places));
	}
}
