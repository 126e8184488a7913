package com.garmerex.gdpc.main.hzd.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.garmerex.gdpc.lib.util.Polygons;
import com.garmerex.geojson.Circle;
import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.MultiPolygon;
import com.garmerex.geojson.Point;
import com.garmerex.geojson.Polygon;
import com.garmerex.util.map.DeferredMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.List;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.geocoding.GeocodingTask;

public class HazardsMapFragment extends DeferredMapFragment implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener
{
    /**
     * Each entry pairs an ARGB colour for shapes with a marker hue, so pins and shapes of one type
     * stay the same colour.
     */
    public enum AnnotationColor
    {
        DEFAULT(0xFFFFFF00, BitmapDescriptorFactory.HUE_YELLOW), // Yellow
        ALERT(0xFFFF0000, BitmapDescriptorFactory.HUE_RED),  // Red
        USER_LOCATION(0xFF0000FF, BitmapDescriptorFactory.HUE_BLUE), // Blue
        MONITORED_LOCATION(0xFF00FF00, BitmapDescriptorFactory.HUE_GREEN); // Green

        private int color;
        private float hue;

        public float getHue() { return hue; }

        public int getColor() { return color; }

        AnnotationColor(int color, float hue) {
            this.color = color;
            this.hue = hue;
        }
    }

    private ProgressDialog progress;
    private OnPinSelected onPinSelectedListener;
    /**
     * Read only by the deferred action queued in onStart; changing it later has no effect on the
     * current map.
     */
    private boolean userGesturesEnabled = true;
    private boolean allowSelectLocationByTouch = false;

    /**
     * Sets a listener for when a pin has been selected via a user touch event on the map.
     * This only fires when geocoding the touched position returns at least one address.
     * @param listener onPinSelectedListener
     */
    public void setOnPinSelectedListener(OnPinSelected listener) {
        this.onPinSelectedListener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Deferred because the map may not be ready in onStart; the action still checks getMap()
        // for null.
        addDeferredAction(new Runnable() {
            @Override public void run() {
                if (getMap() != null) {
                    getMap().getUiSettings().setZoomControlsEnabled(false);
                    getMap().getUiSettings().setAllGesturesEnabled(userGesturesEnabled);
                }
            }
        });
    }

    /**
     * If set to true, map clicks and marker drags select a location, and pins added afterwards
     * are draggable. This is useful when the user wants to select a location on the map to query.
     * @param allowSelectLocationByTouch
     */
    public void setAllowSelectLocationByTouch(final boolean allowSelectLocationByTouch) {
        this.allowSelectLocationByTouch = allowSelectLocationByTouch;

        // When the map is not ready, the call is queued and replayed with the same value once it
        // is ready.
        if (isMapReady) {
            if (allowSelectLocationByTouch) {
                map.setOnMapClickListener(this);
                map.setOnMarkerDragListener(this);
                // Enabling touch selection also turns user interaction on; disabling it leaves
                // interaction as it was.
                enableUserInteraction(true);
            }
            else {
                map.setOnMapClickListener(null);
                map.setOnMarkerDragListener(null);
            }
        }
        else {
            // Each call made before the map is ready adds another pending entry, and they replay
            // in order, so the last value wins.
            pendingOperations.add(new Runnable() {
                @Override
                public void run() {
                    setAllowSelectLocationByTouch(allowSelectLocationByTouch);
                }
            });
        }
    }

    /**
     * Clear current pins and geojson shapes
     * @return This instance of the map.
     */
    @Override
    public synchronized DeferredMapFragment clear() {
        return super.clear();
    }

    /**
     * Checks if the map has been configured in a way that the user can select a location by
     * touching the map.
     * @return boolean
     */
    public boolean getAllowSelectLocationByTouch() {
        return allowSelectLocationByTouch;
    }

    /**
     * @param location
     * @return This instance of the map.
     */
    public HazardsMapFragment addPin(Location location) {
        return addPin(location, null, HazardsMapFragment.AnnotationColor.DEFAULT);
    }

    /**
     * @param location
     * @param label
     * @return This instance of the map.
     */
    public HazardsMapFragment addPin(Location location, String label) {
        return addPin(location, label, HazardsMapFragment.AnnotationColor.DEFAULT);
    }

    /**
     * @param location where the pin should be placed.
     * @param label the defined label for the pin location.
     * @param type the color of the pin.
     *
     * @return This instance of the map.
     */
    public synchronized HazardsMapFragment addPin(final Location location, final String label, final AnnotationColor type) {
        // A null location is logged and ignored instead of being queued.
        if (location == null) {
            Log.e(HazardsMapFragment.class.getSimpleName(), "Pin location cannot be null.");
            return this;
        }

        if (isMapReady) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(type.getHue()));
            markerOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));

            // Draggability is fixed when the pin is created; pins added before touch selection was
            // enabled stay fixed in place.
            if (getAllowSelectLocationByTouch()) {
                markerOptions.draggable(true);
            }

            if (!TextUtils.isEmpty(label)) {
                markerOptions.title(label);
            }

            addMarker(markerOptions);
        }
        else {
            // The arguments are captured and replayed through this same method, so the ready check
            // runs again at that point.
            pendingOperations.add(new Runnable() {
                @Override
                public void run() {
                    addPin(location, label, type);

                }
            });
        }

        return this;
    }

    /**
     * Attempts to add a GeoJSON shape to the map display. Valid annotation types are:
     *      - Circle
     *      - Polygon
     *      - Point
     *      - MultiPolygon
     *
     * @param shape GeoJsonObject to add to the map.
     * @param shapeColor the color to be used for the shape.
     * @return This instance of the map.
     */
    public synchronized HazardsMapFragment addGeoJson(final GeoJsonObject shape, final AnnotationColor shapeColor) {
        // A null shape is dropped silently and still returns this, so calls can be chained.
        if (shape != null) {
            if (isMapReady) {
                internalAddGeoJsonShape(shape, shapeColor);
            }
            else {
                pendingOperations.add(new Runnable() {
                    @Override
                    public void run() {
                        addGeoJson(shape, shapeColor);
                    }
                });
            }
        }

        return this;
    }

    /**
     * Attempts to add a GeoJSON shape to the map display. Valid annotation types are:
     *     - Circle
     *     - Polygon
     *     - Point
     *     - MultiPolygon
     * @param shape GeoJsonObject to add to the map.
     * @param shapeColor the color to be used for the shape.
     */
    private void internalAddGeoJsonShape(GeoJsonObject shape, AnnotationColor shapeColor) {
        // A GeoJSON type not listed here adds nothing and raises no error.
        if (shape instanceof Polygon) {
            PolygonOptions options = Polygons.polygonFromGeoJson((Polygon) shape);
            options.fillColor(getTranslucentColorOf(shapeColor.getColor()));
            options.strokeColor(shapeColor.getColor());
            options.strokeWidth(2f);

            addPolygon(options);
        }
        else if (shape instanceof MultiPolygon) {
            MultiPolygon multiPolygon = (MultiPolygon) shape;
            // One Polygon instance is reused for each part. This holds only if polygonFromGeoJson
            // finishes reading the coordinates before the next setCoordinates call.
            Polygon poly = new Polygon();

            for (List<List<LngLatAlt>> polygonCoords : multiPolygon.getCoordinates()) {
                poly.setCoordinates(polygonCoords);

                PolygonOptions options = Polygons.polygonFromGeoJson(poly);
                options.fillColor(getTranslucentColorOf(shapeColor.getColor()));
                options.strokeColor(shapeColor.getColor());
                options.strokeWidth(2f);

                addPolygon(options);
            }
        }
        else if (shape instanceof Circle) {
            CircleOptions options = Polygons.circleFromGeoJson((Circle) shape);
            options.fillColor(getTranslucentColorOf(shapeColor.getColor()));
            options.strokeColor(shapeColor.getColor());
            // Circles use a stroke twice as wide as polygons.
            options.strokeWidth(4f);

            addCircle(options);
        }
        else if (shape instanceof Point) {
            MarkerOptions options = Polygons.pointFromGeoJson((Point) shape);
            options.icon(BitmapDescriptorFactory.defaultMarker(shapeColor.getHue()));
            addMarker(options);
        }
    }

    /**
     * Create a semi-transparent version of the specified color.
     * @param color the specified color.
     * @return the color with a set transparency level.
     */
    private int getTranslucentColorOf(int color) {
        // Alpha 127 is about 50% opacity; the source alpha is ignored. For example, 0xFFFF0000
        // becomes 0x7FFF0000.
        return Color.argb(127, Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    public void onMapClick(LatLng position) {
        final Context context = getActivity();
        // A new dialog replaces the field on each click. An earlier dialog still showing is no
        // longer referenced, so later callbacks cannot dismiss it.
        progress = new ProgressDialog(context);
        progress.setMessage("Searching for location...");
        progress.show();


        // Geocode the selected position
        Bearing.with(context)
            .geocode(position)
            .listen(new GeocodingTask.Listener() {
                @Override
                public void onSuccess(List<Address> locations) {

                    if (HazardsMapFragment.this.progress != null) {
                        HazardsMapFragment.this.progress.dismiss();
                    }

                    // When there is no listener but addresses were found, nothing happens. The
                    // failure toast only appears for an empty result.
                    if (HazardsMapFragment.this.onPinSelectedListener != null &&
                            locations.size() > 0) {
                        HazardsMapFragment.this.onPinSelectedListener.onPinLanded(locations.get(0));
                    }
                    else if (locations.size() < 1) {
                        onFailure();
                    }
                }

                @Override
                public void onFailure() {
                    if (HazardsMapFragment.this.progress != null) {
                        HazardsMapFragment.this.progress.dismiss();
                    }

                    Toast.makeText(context, "The location you searched for was not found", Toast.LENGTH_LONG).show();
                }
             })
             .start();
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Dropping a dragged marker is treated as a click at its new position, so the same geocode
        // and callback run.
        onMapClick(marker.getPosition());
    }

    @Override public void onMarkerDragStart(Marker marker) {}
    @Override public void onMarkerDrag(Marker marker) {}

    public interface OnPinSelected {
        void onPinLanded(Address address);
    }
}
