package com.google.android.gms.maps;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maps SDK's GoogleMap (the real play-services-maps is not on the build, and a map is a renderer):
 * it draws nothing, but keeps the markers, circles, polygons and tile overlays added to it until clear(), and the
 * camera, and calls the load callback on the main thread once its view is laid out.
 * Having no projection, a tap on its view is at the camera's target: there it clicks the info window shown, else
 * shows the info window of a titled marker, else is a map click. A long press drags the draggable marker to the
 * camera's target.
 */
public class GoogleMap {

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<CircleOptions> circles = new ArrayList<>();
    private final List<PolygonOptions> polygons = new ArrayList<>();
    private final List<TileOverlayOptions> tileOverlays = new ArrayList<>();
    private CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 2);
    private OnMapClickListener onMapClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private Marker infoWindowShown;

    GoogleMap(View view) {
        this.view = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!uiSettings.isAllGesturesEnabled()) {
                    return;
                }
                if (infoWindowShown != null && infoWindowShown.getPosition().equals(camera.target)) {
                    if (onInfoWindowClickListener != null) {
                        onInfoWindowClickListener.onInfoWindowClick(infoWindowShown);
                    }
                    return;
                }
                infoWindowShown = null;
                for (Marker marker : markers) {
                    if (marker.getTitle() != null && marker.getPosition().equals(camera.target)) {
                        infoWindowShown = marker;
                        return;
                    }
                }
                if (onMapClickListener != null) {
                    onMapClickListener.onMapClick(camera.target);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                for (Marker marker : markers) {
                    if (marker.isDraggable() && onMarkerDragListener != null) {
                        onMarkerDragListener.onMarkerDragStart(marker);
                        marker.setPosition(camera.target);
                        onMarkerDragListener.onMarkerDrag(marker);
                        onMarkerDragListener.onMarkerDragEnd(marker);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Ignored in this stub; in the maps SDK the padding moves the map's controls and the point the
     * camera centres on.
     */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    public void clear() {
        infoWindowShown = null;
        markers.clear();
        circles.clear();
        polygons.clear();
        tileOverlays.clear();
    }

    /**
     * The camera jumps straight to the update here, the same as moveCamera, while the SDK moves it
     * there over time.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public CameraUpdate getCamera() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * Nothing is returned here, unlike the SDK, which returns the Circle it draws.
     */
    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    public void addPolygon(PolygonOptions options) {
        polygons.add(options);
    }

    /**
     * The polyline is dropped and nothing is returned, while the SDK draws it and returns a
     * Polyline.
     */
    public void addPolyline(PolylineOptions options) {
    }

    public void addTileOverlay(TileOverlayOptions options) {
        tileOverlays.add(options);
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<CircleOptions> getCircles() {
        return circles;
    }

    public List<PolygonOptions> getPolygons() {
        return polygons;
    }

    public List<TileOverlayOptions> getTileOverlays() {
        return tileOverlays;
    }

    /**
     * Calls back once the view is laid out, posted to the main thread.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        final Runnable loaded = new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        };

        if (ViewCompat.isLaidOut(view)) {
            view.post(loaded);
        } else {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    view.post(loaded);
                }
            });
        }
    }

    /**
     * The adapter is ignored, so no custom info window is ever built; the SDK calls it for each
     * info window it shows.
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }
}
