/*
 * Wraps a SupportMapFragment so that map calls made before the GoogleMap has loaded are queued and
 * replayed once it has. Each public mutator takes the fragment's lock and checks isMapReady: if
 * true it acts on the map directly, otherwise it enqueues a Runnable that calls the same method
 * again. onStart fetches the map, installs the loaded callback that sets the flag and drains the
 * queues (important actions first), and hands the layer paint to the view. Markers, circles and
 * polygons are also fed into an OverlayBounds.Builder, which zoomToFit turns into a camera update
 * and clear resets.
 */
package com.garmerex.util.map;

import android.annotation.TargetApi;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A Map fragment that loads a Map asynchronously.
 * This means that, if the map is not ready to use, requests will be executed as soon as the map is ready.
 */
public class DeferredMapFragment extends SupportMapFragment {

    /**
     * Replayed in FIFO order after load; most entries re-invoke the public method, which by then
     * finds isMapReady true and acts on the map instead of queuing again.
     */
    protected LinkedList<Runnable> pendingOperations = new LinkedList<>();
    /**
     * Filled by addDeferredAction with important set; executePendingOperations runs these before
     * pendingOperations.
     */
    private LinkedList<Runnable> extraPendingOperations = new LinkedList<>();
    /**
     * Gathers points from markers, circles, polygons and addToBoundsBuilder; created in onCreate,
     * replaced by clear, read by zoomToFit.
     */
    private OverlayBounds.Builder boundsBuilder;
    /**
     * applyFilter sets its color filter; styleMap hands this same Paint to the map view as its
     * hardware layer paint.
     */
    private Paint paint;
    /**
     * Links each Marker returned by the map to the tag passed to addMarker, so getMarkerTag can
     * find it later; a null tag is stored as well.
     */
    private Map<Marker,Object> markerTagMap = new HashMap<>();

    /**
     * Set true only by the map-loaded callback and false in onDestroy; every deferring method
     * branches on it.
     */
    protected boolean isMapReady;
    protected GoogleMap map;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        paint = new Paint();
        boundsBuilder = new OverlayBounds.Builder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = super.onCreateView(inflater, container, savedInstanceState);

        // set the map as transparent
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Below Jelly Bean the map is drawn on a SurfaceView, whose background is cleared by
            // walking the view tree.
            setMapTransparent((ViewGroup) parent);
        }

        return parent;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // Failures are only printed, so startup goes on and getMap is still tried.
            MapsInitializer.initialize(getActivity());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // When getMap returns null no callback is installed, isMapReady stays false and every
        // later call keeps queuing.
        map = this.getMap();
        if (map != null) {
            synchronized (DeferredMapFragment.this) {
                // The flag is set before draining so each replayed Runnable, calling its public
                // method again, acts on the map rather than re-queuing itself.
                map.setOnMapLoadedCallback(
                        new GoogleMap.OnMapLoadedCallback() {
                            @Override
                            public void onMapLoaded() {
                                isMapReady = true;
                                executePendingOperations();
                            }
                        }
                );

                styleMap();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls made after destruction queue up again instead of touching the map.
        isMapReady = false;
    }

    /**
     * Adds a bare point with no overlay drawn, so zoomToFit also frames it.
     */
    public synchronized DeferredMapFragment addToBoundsBuilder(final LatLng coords) {

        if (isMapReady) {
            boundsBuilder.include(coords);
        } else {
            pendingOperations.add(new Runnable() {
                @Override
                public void run() {
                    addToBoundsBuilder(coords);
                }
            });
        }

        return this;
    }

    public synchronized DeferredMapFragment addDeferredAction(Runnable task){
        return addDeferredAction(task, false);
    }

    /**
     * With the map ready the task runs at once on the caller's thread while the lock is held;
     * otherwise important tasks go to the queue that executePendingOperations drains first.
     */
    public synchronized DeferredMapFragment addDeferredAction(Runnable task, boolean important){
        if (isMapReady) {
            task.run();
        } else {
            if (important) {
                extraPendingOperations.add(task);
            } else {
                pendingOperations.add(task);
            }
        }

        return this;
    }

    /**
     * Neither synchronized nor deferred: before onCreate paint is null and the call has no effect.
     */
    public DeferredMapFragment applyFilter(ColorMatrixColorFilter filter) {
        if (paint != null) {
            paint.setColorFilter(filter);
        }

        return this;
    }

    public synchronized DeferredMapFragment enableUserInteraction(final boolean enabled) {
        if (isMapReady) {
            map.getUiSettings().setAllGesturesEnabled(enabled);
        } else {
            pendingOperations.add(new Runnable() {
                @Override
                public void run() {
                    enableUserInteraction(enabled);
                }
            });
        }

        return this;
    }

    public synchronized DeferredMapFragment enableZoomControls(final boolean enabled) {
        if (isMapReady) {
            map.getUiSettings().setZoomControlsEnabled(enabled);
        } else {
            pendingOperations.add(new Runnable() {
                @Override
                public void run() {
                    enableZoomControls(enabled);
                }
            });
        }

        return this;
    }

    public synchronized DeferredMapFragment setUiPadding(final int left, final int top, final int right, final int bottom) {
        if (isMapReady) {
            map.setPadding(left, top, right, bottom);
        } else {
            pendingOperations.add(new Runnable() {
                @Override
                public void run() {
                    setUiPadding(left, top, right, bottom);
                }
            });
        }

        return this;
    }

    /**
     * A new builder means later zoomToFit calls ignore earlier overlays. A queued clear runs in
     * order, so overlays queued before it are removed and those queued after it stay.
     */
    public synchronized DeferredMapFragment clear() {
        if (isMapReady) {
            boundsBuilder = new OverlayBounds.Builder();
            map.clear();
        } else {
            pendingOperations.add(new Runnable() {
                @Override
                public void run() {
                    clear();
                }
            });
        }

        return this;
    }

    public DeferredMapFragment zoomToFit(int padding) {
        return zoomToFit(padding, true);
    }

    /**
     * Picks one of three cases from the built bounds: no points logs a warning, a single distinct
     * point zooms to it at level 10, and a real box fits the camera to it with padding.
     */
    public synchronized DeferredMapFragment zoomToFit(final int padding, final boolean animate) {
        if (isMapReady) {
            if (boundsBuilder != null) {
                CameraUpdate update;
                // Null when nothing has been included since the builder was created.
                LatLngBounds bounds = boundsBuilder.build();

                // Check if can zoom
                if (bounds == null) {
                    Log.w(DeferredMapFragment.class.getSimpleName(), "Cannot zoom with no points on map!");
                } else if (bounds.southwest.equals(bounds.northeast)) {
                    zoomTo(bounds.southwest, 10, animate);
                } else {
                    // Padding is given in dp and converted to pixels, e.g. 16 dp on a screen of
                    // density 2.0 becomes 32 px.
                    final int paddingInPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, getResources().getDisplayMetrics());
                    update = CameraUpdateFactory.newLatLngBounds(bounds, paddingInPx);
                    if (animate) {
                        map.animateCamera(update);
                    } else {
                        map.moveCamera(update);
                    }
                }
            }
        } else {
            pendingOperations.add(new Runnable() {
                @Override
                public void run() {
                    zoomToFit(padding, animate);
                }
            });
        }

        return this;
    }

    /**
     * Converts to LatLng and uses the animating overload.
     */
    public synchronized DeferredMapFragment zoomTo(Location location, float zoomLevel) {
        LatLng asLatLng = new LatLng(location.getLatitude(), location.getLongitude());

        return zoomTo(asLatLng, zoomLevel);
    }

    public DeferredMapFragment zoomTo(LatLng location, float zoomLevel) {
        return zoomTo(location, zoomLevel, true);
    }

    public synchronized DeferredMapFragment zoomTo(final LatLng location, final float zoomLevel, final boolean animate) {
        if (isMapReady) {
            // A null location is ignored once the map is ready, though it is still queued before
            // that.
            if (location != null) {
                LatLng point = new LatLng(location.latitude, location.longitude);
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(point, zoomLevel);
                if (animate) {
                    map.animateCamera(update);
                } else {
                    map.moveCamera(update);
                }
            }
        } else {
            pendingOperations.add(new Runnable() {
                @Override
                public void run() {
                    zoomTo(location, zoomLevel, animate);
                }
            });
        }

        return this;
    }

    public DeferredMapFragment addMarker(MarkerOptions options) {
        return addMarker(options, null);
    }

    /**
     * Null options are dropped at once and never queued.
     */
    public synchronized DeferredMapFragment addMarker(final MarkerOptions options, final Object tag) {
        if (options != null) {
            if (isMapReady) {
                Marker mark = map.addMarker(options);
                markerTagMap.put(mark, tag);
                // The marker's position is included so zoomToFit frames it.
                boundsBuilder.include(options);
            } else {
                pendingOperations.add(new Runnable() {
                    @Override
                    public void run() {
                        addMarker(options, tag);
                    }
                });
            }
        }

        return this;
    }

    public Object getMarkerTag(Marker mark) {
        // Returns null both for an unknown marker and for one stored with a null tag.
        return markerTagMap.containsKey(mark) ? markerTagMap.get(mark) : null ;
    }

    public synchronized DeferredMapFragment addCircle(final CircleOptions circle) {
        if (circle != null) {
            if (isMapReady) {
                map.addCircle(circle);
                // OverlayBounds widens the circle to its four extreme points, so the fit covers
                // the whole circle and not just its centre.
                boundsBuilder.include(circle);
            } else {
                pendingOperations.add(new Runnable() {
                    @Override
                    public void run() {
                        addCircle(circle);
                    }
                });
            }
        }

        return this;
    }

    public synchronized DeferredMapFragment addPolygon(final PolygonOptions polygon) {
        if (polygon != null) {
            if (isMapReady) {
                map.addPolygon(polygon);
                boundsBuilder.include(polygon);
            } else {
                pendingOperations.add(new Runnable() {
                    @Override
                    public void run() {
                        addPolygon(polygon);
                    }
                });
            }
        }

        return this;
    }

    public synchronized DeferredMapFragment addPolyline(final PolylineOptions polyline) {
        if (polyline != null) {
            if (isMapReady) {
                // Polylines are not added to the bounds, so zoomToFit ignores them; the same holds
                // for tile overlays.
                map.addPolyline(polyline);
            } else {
                pendingOperations.add(new Runnable() {
                    @Override
                    public void run() {
                        addPolyline(polyline);
                    }
                });
            }
        }

        return this;
    }

    public synchronized DeferredMapFragment addTileOverlay(final TileOverlayOptions tileOverlay) {
        if (tileOverlay != null) {
            if (isMapReady) {
                map.addTileOverlay(tileOverlay);
            } else {
                pendingOperations.add(new Runnable() {
                    @Override
                    public void run() {
                        addTileOverlay(tileOverlay);
                    }
                });
            }
        }

        return this;
    }

    public boolean isMapReady() {
        return this.isMapReady;
    }

    private void executePendingOperations() {
        // Runs until the important queue is empty, including any tasks appended while it runs.
        while (extraPendingOperations.size() > 0) {
            extraPendingOperations.pop().run();
        }
        if (pendingOperations != null && pendingOperations.size() > 0) {
            // The count is fixed before the loop, so operations appended during this pass are left
            // for later.
            int numOperations = pendingOperations.size();
            while (numOperations-- > 0) {
                Runnable r = pendingOperations.pop();
                r.run();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void styleMap() {
        // API 17 and up: a hardware layer plus setLayerPaint makes the paint's color filter apply
        // to the whole map view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
            getView().setLayerPaint(paint);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
            View parent = (View)getView().getParent();
            if (parent != null) {
                parent.postInvalidate(getView().getLeft(), getView().getTop(), getView().getRight(), getView().getBottom());
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            // call setLayerType(int, Paint) if the method exists
            try {
                // API 16 is reached through reflection; any failure is swallowed and the view is
                // left unstyled. Below API 14 no branch applies and nothing is done.
                Method m = View.class.getMethod("setLayerType", int.class, Paint.class);
                m.invoke(getView(), View.LAYER_TYPE_HARDWARE, paint);
            } catch (NoSuchMethodException e) {
                // don't execute statement
            } catch (IllegalAccessException e) {
                // don't execute statement
            } catch (InvocationTargetException e) {
                // don't execute statement
            }
        }
    }

    /**
     * Recurses into nested groups and gives every SurfaceView a fully transparent background (ARGB
     * 0).
     */
    private void setMapTransparent(ViewGroup parent) {
        for (int i=0, cnt=parent.getChildCount(); i<cnt; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                setMapTransparent((ViewGroup)child);
            } else if (child instanceof SurfaceView) {
                child.setBackgroundColor(0x00000000);
            }
        }
    }
}
