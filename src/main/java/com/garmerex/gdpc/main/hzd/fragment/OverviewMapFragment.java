package com.garmerex.gdpc.main.hzd.fragment;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.main.hzd.Configuration;
import com.garmerex.util.map.DeferredMapFragment;
import com.garmerex.util.mapoverlays.overlays.MapOverlayAdapter;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Map fragment which can be populated by data obtained from overlay adapters.
 */
public class OverviewMapFragment extends DeferredMapFragment  implements MapOverlayAdapter.OnDataUpdateListener{

    /**
     * The listener used to notify of loading start & end.
     */
    private OnProgressChangedListener mProgressListener = null;
    /**
     * The list of overlays to be rendered onto the map.
     */
    private Set<MapOverlayAdapter> selectedOverlays = new HashSet<>();
    /**
     * The list of overlays for which data has been requested but no response received.
     */
    private Set<MapOverlayAdapter> awaitingResponse = new HashSet<>();

    public OverviewMapFragment() {
        // Default overlays come from configuration. They are only added to the set here, and their
        // data is fetched in onActivityCreated.
        selectedOverlays.addAll(Configuration.getConfig().getDefaultMapOverlays());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map starts zoomed out on 0,0, and zoomToFit moves it once all overlays have loaded.
        zoomTo(new LatLng(0, 0), 2, false);
        refreshOverlays(true);
    }

    ///////////////////
    // API Functions //
    ///////////////////

    /**
     * Sets the listener which will be notified of loading start and end.
     * @param listener The listener for loading.
     */
    public void setProgressListener(OnProgressChangedListener listener) {
        mProgressListener = listener;
    }

    /**
     * Gets a set of all overlays currently selected for the map.
     * @return An unmodifiable Set of all selected overlays.
     */
    public Set<MapOverlayAdapter> getSelectedOverlays() {
        return Collections.unmodifiableSet(selectedOverlays);
    }

    /**
     * Adds an overlay to the map, and fetches new data for the map.
     * If the overlay already exists on the map, the method will return as duplicate overlays are not permitted.
     * @param overlay The new overlay to add to the map.
     */
    public synchronized void addOverlay(MapOverlayAdapter overlay) {
        if(!selectedOverlays.contains(overlay)) {
            selectedOverlays.add(overlay);
            // Without an activity, the overlay is only recorded as selected, and its data is
            // fetched by the next refreshOverlays.
            if(getActivity() != null) {
                if(mProgressListener != null) {
                    mProgressListener.onLoadingStarted();
                }
                awaitingResponse.add(overlay);
                overlay.getData(getActivity(), this);
            }
        }
    }

    /**
     * Removes the specified overlay from the map, if it is currently on the map.
     * @param overlay The overlay to remove.
     */
    public synchronized void removeOverlay(MapOverlayAdapter overlay) {
        if(selectedOverlays.contains(overlay)) {
            selectedOverlays.remove(overlay);
            // Removal redraws the remaining overlays from cached data, without fetching anything
            // new.
            refreshOverlays(false);
        }
    }

    /**
     * Refreshes all overlays on the map, optionally fetching new data or reapplying existing data.
     * @param fetchNewData Whether to fetch new data via the overlay adapters.
     */
    public synchronized void refreshOverlays(boolean fetchNewData) {
        if(mProgressListener != null) {
            mProgressListener.onLoadingStarted();
        }
        clear();
        // Pending responses of overlays no longer selected are dropped, and a fetch awaits every
        // selected overlay again. onUpdate ignores any adapter that is no longer awaited.
        awaitingResponse.retainAll(selectedOverlays);
        if(fetchNewData) {
            awaitingResponse.addAll(selectedOverlays);
            for (MapOverlayAdapter adapter : selectedOverlays) {
                Log.d("3SC", "Fetch data from: "+adapter.getClass());
                adapter.getData(getActivity(), this);
            }
        } else {
            // An overlay still awaiting its data is drawn when the data arrives.
            for (MapOverlayAdapter adapter : selectedOverlays) {
                if(!awaitingResponse.contains(adapter)) {
                    adapter.populateMap(this);
                }
            }
            if(mProgressListener != null && awaitingResponse.isEmpty()) {
                mProgressListener.onLoadingFinished();
            }
        }
    }

    /**
     * Refreshes a single overlay, re-applying data to the map which has already been fetched.
     * @param overlay The overlay to refresh.
     */
    @SuppressWarnings("unused")
    public synchronized void refreshOverlay(MapOverlayAdapter overlay) {
        // The argument is ignored, and every overlay is redrawn.
        refreshOverlays(false);
    }


    /**
     * Fully reloads a single overlay, fetching new data.
     * @param overlay The overlay to reload.
     */
    public synchronized void reloadOverlay(MapOverlayAdapter overlay){
        // Removing the overlay first lets addOverlay pass its duplicate check, so new data is
        // fetched for it.
        removeOverlay(overlay);
        addOverlay(overlay);
    }

    ////////////////////////////
    // Map Callback Functions //
    ////////////////////////////

    /*
     * Callback for when an overlay has received its data and can populate the map.
     */
    @Override
    public synchronized void onUpdate(MapOverlayAdapter adapter, boolean isDeferred) {
        // A response is accepted only while it is awaited and the map exists. Late or stale
        // responses are discarded.
        if(awaitingResponse.contains(adapter) && getMap() != null) {
            adapter.populateMap(this);
            awaitingResponse.remove(adapter);
            checkForLoadingFinished();
        }
    }

    /*
     * Callback for when an overlay failed to obtain its data.
     */
    @Override
    public synchronized void onFailed(MapOverlayAdapter adapter) {
        if (awaitingResponse.contains(adapter)) {
            if (isVisible() && getActivity() != null) {
                Toast.makeText(getActivity(), LocalisationHelper.localise("_MAPS_ALERT_ERRORLOADING_MESSAGE"), Toast.LENGTH_LONG).show();
            }
            awaitingResponse.remove(adapter);
            checkForLoadingFinished();
        }
    }

    /**
     * Checks to see if more data is being obtained for the map. If there is no awaited data, it will notify
     * the progress listener that loading finished and update the map camera.
     */
    private void checkForLoadingFinished() {
        if (awaitingResponse.isEmpty()) {
            if (mProgressListener != null) {
                mProgressListener.onLoadingFinished();
            }
            // The camera is fitted to the loaded data with 50 as the padding argument, and this
            // only happens after the last awaited overlay has answered.
            zoomToFit(50);
        }
    }

    //////////////////////////////////////////////////////
    // Loading Path Access Interface for Outer Classes ///
    //////////////////////////////////////////////////////

    /**
     * Interface used for defining listening classes that want to know whether the map is loading.
     */
    public interface OnProgressChangedListener {
        void onLoadingStarted();
        void onLoadingFinished();
    }
}
