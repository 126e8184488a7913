package com.garmerex.gdpc.lib.manager;

import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.Point;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * Picks the header image of a monitored location: a photo of the place where one can be had,
 * else a static map of it. No photo service is configured for this app, so the image is the map.
 */
public class FlickrAPIManager
{
    private static final String STATIC_MAP_URL = "http://maps.googleapis.com/maps/api/staticmap";

    private static FlickrAPIManager instance;

    public static FlickrAPIManager getInstance()
    {
        if (instance == null) {
            instance = new FlickrAPIManager();
        }

        return instance;
    }

    /**
     * @return the centre of a point region (a circle is a point with a radius), or null for other
     * regions
     */
    public static LatLng getLocationForSearch(GeoJsonObject region)
    {
        if (region instanceof Point) {
            LngLatAlt centre = ((Point) region).getCoordinates();
            return new LatLng(centre.getLatitude(), centre.getLongitude());
        }

        return null;
    }

    /**
     * @return the image URI for the location, null for no location
     */
    public static String getUriForLoader(LatLng location)
    {
        if (location == null) {
            return null;
        }

        return String.format(Locale.US, STATIC_MAP_URL + "?center=%s,%s&zoom=%s&size=640x640&scale=2&sensor=false",
                location.latitude, location.longitude, 12);
    }

    /**
     * @return true when the URI is no photo: a static map, or none at all
     */
    public boolean isUriForMap(String uri)
    {
        return uri == null || uri.startsWith(STATIC_MAP_URL);
    }
}
