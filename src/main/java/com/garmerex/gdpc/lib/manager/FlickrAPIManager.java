package com.garmerex.gdpc.lib.manager;

import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.Point;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Picks the header image of a monitored location: a photo of the place where Flickr's photo search has one near
 * it, else a static map of it. Each point's search answer is remembered for the app's run.
 */
public class FlickrAPIManager
{
    /** The app's Flickr API key, a placeholder as the app's other ids are */
    public static final String API_KEY = "YOUR_FLICKR_API_KEY";

    private static final String SEARCH_URL = "https://api.flickr.com/services/rest/?method=flickr.photos.search"
            + "&api_key=%s&lat=%s&lon=%s&radius=5&extras=url_z&format=json&nojsoncallback=1";
    private static final String STATIC_MAP_URL = "http://maps.googleapis.com/maps/api/staticmap";

    private static FlickrAPIManager instance;

    /** The photo URL found near each point searched, "" where there was none */
    private final Map<LatLng, String> photos = new ConcurrentHashMap<>();
    /**
     * Points whose search is running. add returns false for a point already here, so each point
     * has at most one search thread.
     */
    private final Set<LatLng> searching = ConcurrentHashMap.newKeySet();

    /**
     * Synchronized because the background search threads and the callers share this one instance.
     */
    public static synchronized FlickrAPIManager getInstance()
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
     * @return the image URI for the location: the photo found near it, else its static map; null for no location.
     * A location never searched is searched in the background, so that a later call knows its photo.
     */
    public static String getUriForLoader(LatLng location)
    {
        if (location == null) {
            return null;
        }

        final FlickrAPIManager manager = getInstance();
        String photo = manager.photos.get(location);
        // An empty string means a search found nothing. The code falls through to the map without
        // searching again.
        if (photo != null && !photo.isEmpty()) {
            return photo;
        }

        // Only a point with no remembered answer is searched. A failed search stores nothing, so a
        // later call tries again.
        if (photo == null && manager.searching.add(location)) {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        manager.searchPhoto(location.latitude, location.longitude);
                    }
                    finally {
                        // In finally, so that a failed or crashed search still frees the point for
                        // another try.
                        manager.searching.remove(location);
                    }
                }
            }, "Flickr search").start();
        }

        // Locale.US keeps the decimal point in the coordinates whatever the device locale is. The
        // map is centred on the point at zoom 12, 640x640 at scale 2.
        return String.format(Locale.US, STATIC_MAP_URL + "?center=%s,%s&zoom=%s&size=640x640&scale=2&sensor=false",
                location.latitude, location.longitude, 12);
    }

    /**
     * Searches Flickr for a photo near the point, over the network (not on the main thread), and remembers the
     * answer for {@link #getUriForLoader(LatLng)}
     *
     * @return the image URL of the photo found, or null when there is none or the search failed
     */
    public String searchPhoto(double latitude, double longitude)
    {
        // Locale.US here too, so lat and lon always use a decimal point.
        String search = String.format(Locale.US, SEARCH_URL, API_KEY, latitude, longitude);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(search).openConnection();
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                SearchAnswer answer = new Gson().fromJson(reader, SearchAnswer.class);
                // An answer that is not "ok" is not remembered, so the point is searched again on
                // a later call.
                if (answer == null || !"ok".equals(answer.stat) || answer.photos == null) {
                    return null;
                }

                // An "ok" answer without a photo stores "". This marks the point as searched and
                // stops further searches for it.
                String photo = "";
                if (answer.photos.photo != null && answer.photos.photo.length > 0 && answer.photos.photo[0].url != null) {
                    photo = answer.photos.photo[0].url;
                }

                // Built from the latitude and longitude the caller took from its LatLng, so it
                // equals the key getUriForLoader looks up.
                photos.put(new LatLng(latitude, longitude), photo);
                return photo.isEmpty() ? null : photo;
            }
            finally {
                connection.disconnect();
            }
        }
        catch (IOException | JsonParseException e) {
            return null;
        }
    }

    /**
     * @return true when the URI is no photo: a static map, or none at all
     */
    public boolean isUriForMap(String uri)
    {
        // Depends on every map URI starting with STATIC_MAP_URL, as getUriForLoader builds them.
        return uri == null || uri.startsWith(STATIC_MAP_URL);
    }

    /** The photo search's answer, in Flickr's JSON form */
    private static class SearchAnswer
    {
        /**
         * Filled by Gson through reflection. The field names match Flickr's JSON keys.
         */
        private String stat;
        private Photos photos;
    }

    private static class Photos
    {
        private Photo[] photo;
    }

    private static class Photo
    {
        @SerializedName("url_z") private String url;
    }
}
