/*
 * Draws hurricane tracks from a JSON feed onto a Google map. getData downloads the feed, parses it
 * with Gson and the GeoJson adapters into mTracker, and reports through the listener; populateMap
 * then draws each tracker, waiting until the map is ready. Cones become filled polygons, past and
 * forecast points become coloured segments with category markers, and the last past entry gets the
 * hurricane marker. Each marker is recorded in mMarkers with its Past or Forecast entry, which the
 * info window adapter installed on every draw uses for title, time and wind speed;
 * getCategoryForIntensity turns speeds into categories that pick colours and images.
 */
package com.garmerex.util.mapoverlays.overlays;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garmerex.geojson.GeoJson;
import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.geojson.Point;
import com.garmerex.geojson.Polygon;
import com.garmerex.util.lib.DateUtils;
import com.garmerex.util.lib.Polygons;
import com.garmerex.util.map.DeferredMapFragment;
import com.garmerex.util.mapoverlays.R;
import com.garmerex.util.model.tracker.Forecast;
import com.garmerex.util.model.tracker.HurricaneTracker;
import com.garmerex.util.model.tracker.Past;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.callumtaylor.asynchttp.AsyncHttpClient;
import net.callumtaylor.asynchttp.response.StringResponseHandler;

public class HurricaneTrackerOverlayAdapter extends MapOverlayAdapter {

    /**
     * Only a successful parse in getData assigns this list, and a parse that throws leaves the
     * earlier value in place; populateMap and isEmpty both read it.
     */
    private List<HurricaneTracker> mTracker;
    private long timeStamp = 0;
    /**
     * Maps each added marker to its Past or Forecast entry for the info window; cleared each time
     * the overlay is drawn.
     */
    private HashMap<Marker, Object> mMarkers = new LinkedHashMap<>();

    /**
     * These labels come from the constructor. The forecast and past labels go before the time in
     * the info window, and the speed label goes straight after the wind value with no space added.
     * The error and no-data texts are shown as toasts.
     */
    private String trackerForecastLabel;
    private String trackerPastLabel;
    private String trackerSpeedLabel;
    private String trackerError;
    private String trackerNoData;

    public HurricaneTrackerOverlayAdapter(String forecastLabel, String pastLabel, String speedLabel, String error, String noData) {
        this.trackerForecastLabel = forecastLabel;
        this.trackerPastLabel = pastLabel;
        this.trackerSpeedLabel = speedLabel;
        this.trackerError = error;
        this.trackerNoData = noData;
    }

    public String getTrackerSpeedLabel() {
        return trackerSpeedLabel;
    }

    /**
     * The info window calls the label getters each time it is built, so changing a label here also
     * changes what already-drawn markers show the next time they are tapped.
     */
    public void setTrackerSpeedLabel(String trackerSpeedLabel) {
        this.trackerSpeedLabel = trackerSpeedLabel;
    }

    public String getTrackerForecastLabel() {
        return trackerForecastLabel;
    }

    public void setTrackerForecastLabel(String trackerForecastLabel) {
        this.trackerForecastLabel = trackerForecastLabel;
    }

    public String getTrackerPastLabel() {
        return trackerPastLabel;
    }

    public void setTrackerPastLabel(String trackerPastLabel) {
        this.trackerPastLabel = trackerPastLabel;
    }

    public String getTrackerError() {
        return trackerError;
    }

    public void setTrackerError(String trackerError) {
        this.trackerError = trackerError;
    }

    public String getTrackerNoData() {
        return trackerNoData;
    }

    public void setTrackerNoData(String trackerNoData) {
        this.trackerNoData = trackerNoData;
    }

    @Override
    public String getOverlayName() {
        return "_MAPS_LAYER_TRACKER_TITLE";
    }

    @Override
    public boolean isEmpty() {
        // Empty until a fetch has parsed, since mTracker stays null before then.
        return mTracker == null || mTracker.isEmpty();
    }

    @Override
    public void populateMap(final DeferredMapFragment map) {
        // Nothing is drawn until a parse has produced a list and hasData is set; otherwise the
        // method returns without touching the map.
        if ((mTracker != null) && hasData) {
            // If the map is not ready, the method draws nothing now and passes a rerun of itself
            // to addDeferredAction; the rerun goes through all of these checks again.
            if (!map.isMapReady()) {
                map.addDeferredAction(new Runnable() {
                    @Override
                    public void run() {
                        populateMap(map);
                    }
                });
            } else {
                // Entries from the previous draw are dropped here, so the info window can only
                // look up markers added in this pass.
                mMarkers.clear();
                // The adapter is replaced on every draw. It inflates alert_tracker_marker and
                // fills the view from whatever entry mMarkers holds for the tapped marker.
                map.getMap().setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        View v = LayoutInflater.from(map.getActivity()).inflate(R.layout.alert_tracker_marker, null, false);
                        Object trackPoint = mMarkers.get(marker);

                        // For a Forecast the view shows the maximum wind and the forecast label
                        // with its time. For a Past it shows the intensity speed and the past
                        // label.
                        if (trackPoint instanceof Forecast) {
                            ((TextView) v.findViewById(R.id.title)).setText(((Forecast) trackPoint).getStorm().getName());
                            ((TextView) v.findViewById(R.id.description)).setText(String.format("%s %s", getTrackerForecastLabel(), DateUtils.getShortFormattedDate(map.getActivity(), ((Forecast) trackPoint).getTimestamp())));
                            ((TextView) v.findViewById(R.id.mph)).setText(((Forecast) trackPoint).getWind().getMax() + getTrackerSpeedLabel());
                        } else if (trackPoint instanceof Past) {
                            ((TextView) v.findViewById(R.id.title)).setText(((Past) trackPoint).getStorm().getName());
                            ((TextView) v.findViewById(R.id.description)).setText(String.format("%s %s", getTrackerPastLabel(), DateUtils.getShortFormattedDate(map.getActivity(), ((Past) trackPoint).getTimestamp())));
                            ((TextView) v.findViewById(R.id.mph)).setText(((Past) trackPoint).getIntensity().getSpeed() + getTrackerSpeedLabel());
                        } else {
                            // A marker with no entry in mMarkers gets null here and from
                            // getInfoContents, so the map shows its default info window for that
                            // marker.
                            v = null;
                        }

                        return v;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                });

                // An empty parsed list draws nothing and shows the no-data toast instead.
                if (mTracker.size() > 0) {
                    for (HurricaneTracker hurricaneTracker : mTracker) {
                        // Only Polygon shapes in the cone are drawn and other GeoJSON types are
                        // skipped. Cones sit at z-index 1, below the forecast lines at 2.
                        if (hurricaneTracker.getCone() != null) {
                            for (GeoJsonObject cone : hurricaneTracker.getCone()) {
                                if (cone instanceof Polygon) {
                                    PolygonOptions options = Polygons.polygonFromGeoJson((Polygon) cone);
                                    options.fillColor(0x80aa0000);
                                    options.strokeWidth(3.0f);
                                    options.strokeColor(Color.RED);
                                    options.zIndex(1.0f);

                                    map.addPolygon(options);
                                }
                            }
                        }

                        // An empty past list has no current position, so it draws nothing here.
                        if (hurricaneTracker.getPast() != null && !hurricaneTracker.getPast().isEmpty()) {
                            // latLng holds the last point that was drawn, so each new segment runs
                            // from that point to the new one. For drawable points A, B and C the
                            // loop adds a line with A alone, then A to B, then B to C. Skipped
                            // entries do not reset latLng.
                            LatLng latLng = null;
                            Past current = hurricaneTracker.getPast().get(hurricaneTracker.getPast().size() - 1);
                            int count = hurricaneTracker.getPast().size();

                            // the last entry is the current position and is drawn separately below
                            for (int index = 0; index < count - 1; index++) {
                                Past past = hurricaneTracker.getPast().get(index);

                                if (past != null) {
                                    final PolylineOptions pastLines = new PolylineOptions();
                                    pastLines.width(8f);

                                    if (latLng != null) {
                                        pastLines.add(latLng);
                                    }

                                    // A past point is drawn only if its location is a Point and
                                    // its speed is non-zero. The segment takes the colour of the
                                    // newer point's category: a speed of 80 gives category 1,
                                    // which means a yellow segment and the cat_1_marker image.
                                    if ((past.getLocation() instanceof Point) && past.getIntensity() != null && past.getIntensity().getSpeed() != 0.0) {
                                        latLng = new LatLng(((Point) past.getLocation()).getCoordinates().getLatitude(), ((Point) past.getLocation()).getCoordinates().getLongitude());
                                        pastLines.add(latLng);
                                        pastLines.color(getCategoryColour(getCategoryForIntensity(past.getIntensity().getSpeed())));

                                        MarkerOptions point = new MarkerOptions();
                                        point.position(latLng);
                                        point.icon(BitmapDescriptorFactory.fromResource(getCategoryResource(getCategoryForIntensity(past.getIntensity().getSpeed()))));
                                        point.title(past.getStorm().getName());
                                        point.anchor(0.5f, 0.5f);

                                        Marker marker = map.getMap().addMarker(point);
                                        map.addPolyline(pastLines);

                                        mMarkers.put(marker, past);
                                    }
                                }
                            }

                            // The current position always uses the hurricane marker image whatever
                            // its speed, and no line joins it to the last past point.
                            if (current != null) {
                                if ((current.getLocation() instanceof Point)) {
                                    if (current.getIntensity() == null || current.getIntensity().getSpeed() == 0.0) {
                                        // This continue belongs to the loop over trackers, so a
                                        // current entry with no intensity or with speed 0 also
                                        // skips drawing this tracker's forecast.
                                        continue;
                                    }

                                    LatLng pastLatLng = new LatLng(((Point) current.getLocation()).getCoordinates().getLatitude(), ((Point) current.getLocation()).getCoordinates().getLongitude());
                                    MarkerOptions currentMarker = new MarkerOptions();
                                    currentMarker.position(pastLatLng);
                                    currentMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.hurricane_marker));
                                    currentMarker.title(current.getStorm().getName());
                                    currentMarker.anchor(0.5f, 0.5f);

                                    Marker marker = map.getMap().addMarker(currentMarker);
                                    mMarkers.put(marker, current);
                                }
                            }
                        }

                        if (hurricaneTracker.getForecast() != null) {
                            // Forecast points are chained through forecastLatLng the same way as
                            // past points, but the chain starts fresh and is not joined to the
                            // current position. The maximum wind picks each point's colour and
                            // marker.
                            LatLng forecastLatLng = null;

                            for (Forecast forecast : hurricaneTracker.getForecast()) {
                                if (forecast != null) {
                                    final PolylineOptions forelines = new PolylineOptions();
                                    forelines.zIndex(2.0f);
                                    forelines.width(8f);

                                    if (forecastLatLng != null) {
                                        forelines.add(forecastLatLng);
                                    }

                                    if (forecast.getLocation() instanceof Point && forecast.getWind() != null && forecast.getWind().getMax() != 0.0) {
                                        forecastLatLng = new LatLng(((Point) forecast.getLocation()).getCoordinates().getLatitude(), ((Point) forecast.getLocation()).getCoordinates().getLongitude());
                                        forelines.add(forecastLatLng);
                                        forelines.color(getCategoryColour(getCategoryForIntensity(forecast.getWind().getMax())));

                                        MarkerOptions point = new MarkerOptions();
                                        point.position(forecastLatLng);
                                        point.icon(BitmapDescriptorFactory.fromResource(getCategoryResource(getCategoryForIntensity(forecast.getWind().getMax()))));
                                        point.title(forecast.getStorm().getName());
                                        point.anchor(0.5f, 0.5f);

                                        Marker marker = map.getMap().addMarker(point);
                                        map.addPolyline(forelines);

                                        mMarkers.put(marker, forecast);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(map.getActivity(), trackerNoData, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Each call creates a new client and makes one request. onSuccess parses the body and sets
     * hasData, and onFinish reads that flag together with the transport result to decide which
     * listener method to call.
     */
    @Override
    public void getData(final Context context, final OnDataUpdateListener listener) {
        String baseUrl = "https://tiles-service.example/v2.0/";
        AsyncHttpClient client = new AsyncHttpClient(baseUrl);
        client.get("hurricanes/us/", new StringResponseHandler() {

            @Override
            public void onSuccess() {
                try {
                    GsonBuilder builder = new GsonBuilder();
                    GeoJson.registerAdapters(builder);
                    StringReader reader = new StringReader(getContent());
                    // The anonymous TypeToken keeps the element type List<HurricaneTracker>, which
                    // a plain class literal would lose to erasure.
                    mTracker = builder.create().fromJson(reader, new TypeToken<List<HurricaneTracker>>() {
                    }.getType());
                    // Set only once the feed has parsed to a list; an empty body gives none.
                    hasData = mTracker != null;
                } catch (JsonIOException | JsonSyntaxException e) {
                    // A malformed body leaves mTracker as it was and clears hasData, so onFinish
                    // reports a failure.
                    e.printStackTrace();
                    hasData = false;
                }
            }

            @Override
            public void onFinish(boolean failed) {
                // A failed request, or a parse that left hasData false, calls onFailed and shows
                // the error toast. Success reports with no auto zoom.
                if (!failed && hasData) {
                    listener.onUpdate(HurricaneTrackerOverlayAdapter.this, false);
                } else {
                    listener.onFailed(HurricaneTrackerOverlayAdapter.this);
                    Toast.makeText(context, getTrackerError(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Turns a category from getCategoryForIntensity into the colour for a track segment.
     * Categories 0 to 5 each have their own colour; -1 and any other value fall to the default
     * case.
     */
    protected int getCategoryColour(int category) {
        int colour;

        switch (category) {
            case 0:
                colour = 0xff39e41b;
                break;

            case 1:
                colour = Color.YELLOW;
                break;

            case 2:
                colour = 0xffff7b00;
                break;

            case 3:
                colour = Color.RED;
                break;

            case 4:
                colour = 0xffdc14dc;
                break;

            case 5:
                colour = 0xff6a1ed2;
                break;

            default:
                colour = 0xffa9a9a9;
                break;

        }

        return colour;
    }

    /**
     * Uses the same category key to choose a marker drawable. Anything outside 0 to 5, including
     * -1 for speeds under 39, gets default_marker.
     */
    protected int getCategoryResource(int category) {
        int resource;

        switch (category) {
            case 0:
                resource = R.drawable.cat_0_marker;
                break;

            case 1:
                resource = R.drawable.cat_1_marker;
                break;

            case 2:
                resource = R.drawable.cat_2_marker;
                break;

            case 3:
                resource = R.drawable.cat_3_marker;
                break;

            case 4:
                resource = R.drawable.cat_4_marker;
                break;

            case 5:
                resource = R.drawable.cat_5_marker;
                break;

            default:
                resource = R.drawable.default_marker;
                break;

        }

        return resource;
    }

    /**
     * Returns a string key that names the category. Unlike the colour and marker lookups, it has a
     * separate key for -1, and any value outside -1 to 5 becomes the unclassified key.
     */
    protected String getNameForCategory(int category) {
        String name;

        switch (category) {
            case -1:
                name = "_MAPS_MAP_HURRICANETRACKER_DEPRESSION";

                break;

            case 0:
                name = "_MAPS_MAP_HURRICANETRACKER_STORM";

                break;

            case 1:
                name = "_MAPS_MAP_HURRICANETRACKER_CAT1";

                break;

            case 2:
                name = "_MAPS_MAP_HURRICANETRACKER_CAT2";

                break;

            case 3:
                name = "_MAPS_MAP_HURRICANETRACKER_CAT3";

                break;

            case 4:
                name = "_MAPS_MAP_HURRICANETRACKER_CAT4";

                break;

            case 5:
                name = "_MAPS_MAP_HURRICANETRACKER_CAT5";

                break;

            default:
                name = "_MAPS_MAP_HURRICANETRACKER_UNCLASSIFIED";

                break;

        }

        return name;
    }

    /**
     * Each band runs up to the next: 39 to under 74 is 0, 74 to under 96 is 1, up to above 156
     * being 5. Anything under 39 gives -1. Exactly 156 lands in band 4, as that test comes first.
     */
    protected int getCategoryForIntensity(double intensity) {
        int category;

        // A speed of 110.9 gives category 2 and 111 gives 3. A NaN speed fails every comparison
        // and also gives -1.
        category = intensity >= 39 && intensity < 74 ? 0 :
                intensity >= 74 && intensity < 96 ? 1 :
                        intensity >= 96 && intensity < 111 ? 2 :
                                intensity >= 111 && intensity < 130 ? 3 :
                                        intensity >= 130 && intensity <= 156 ? 4 :
                                                intensity >= 156 ? 5 :
                                                        -1;
        return category;
    }
}
