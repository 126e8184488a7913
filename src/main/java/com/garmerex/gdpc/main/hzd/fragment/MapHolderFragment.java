/*
 * Hosts the overview map as a child fragment and adds the controls around it: a report button that
 * opens the incident reporting screen, a layer picker for weather overlays, a People toggle and a
 * refresh menu item. Every overlay change goes through the child OverviewMapFragment, which calls
 * back here when loading starts and ends so the spinner can be shown or hidden. Before opening the
 * report screen, the report button checks for cached incident data. Without it, the data is
 * fetched first and the button shows its loading child until the request ends. Monitored-location
 * changes arrive over the event bus and reload the people overlay. The bus registration is made in
 * onActivityCreated and removed in onDestroy.
 */
package com.garmerex.gdpc.main.hzd.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.crowdsourcing.Crowdsourcing;
import com.garmerex.crowdsourcing.CubeLog;
import com.garmerex.crowdsourcing.model.incident.IncidentData;
import com.garmerex.gdpc.controller.adapter.map.PeopleMapOverlayAdapter;
import com.garmerex.gdpc.lib.event.MonitoredLocationChangedEvent;
import com.garmerex.gdpc.lib.helper.AnalyticsHelper;
import com.garmerex.gdpc.lib.helper.BusHelper;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.helper.MonitoredLocationHelper;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.location.MonitoredLocationSettingsActivity;
import com.garmerex.gdpc.main.hzd.report.ReportIncidentsActivity;
import com.garmerex.gdpc.main.hzd.report.helper.IncidentHelper;
import com.garmerex.util.mapoverlays.MapOverlayManager;
import com.garmerex.util.mapoverlays.overlays.CloudMapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.MapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.RadarMapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.RainMapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.SatelliteMapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.SnowMapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.WeatherMapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.WindspeedMapOverlayAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;

@Views.Injectable
public class MapHolderFragment extends Fragment implements OverviewMapFragment.OnProgressChangedListener, GoogleMap.OnInfoWindowClickListener {

    /**
     * Bundle key under which mSelectedOverlay survives recreation; it is written in
     * onSaveInstanceState and read back in onActivityCreated.
     */
    private static final String EXTRA_MAP_OVERLAY = "mapOverlay";

    /**
     * Child map fragment, looked up by MAP_FRAGMENT or created in onActivityCreated; it is null
     * until then, which is why onMonitoredLocationChanged checks it.
     */
    private OverviewMapFragment mMap;

    /**
     * Set in onCreateView; the loading callbacks skip it while it is still null.
     */
    private View mProgressSpinner;

    /**
     * Tag of the child map fragment, so that after recreation the restored child is found again
     * instead of a second one being added.
     */
    private static final String MAP_FRAGMENT = "map";

    /**
     * Row chosen in the layer dialog: 0 means none and 1 to 6 are the weather layers in dialog
     * order. It is shown as the checked row when the dialog opens.
     */
    private int mSelectedOverlay = 0;

    /**
     * Holds two children: child 0 is shown while idle and child 1 while incident data loads. The
     * field is only set by Views.inject in onCreateView.
     */
    @Views.InjectView(R.id.report_button_holder)
    ViewSwitcher mReportButtonHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_holder_view, container, false);
        mProgressSpinner = view.findViewById(R.id.progress);

        LocalisationHelper.localise((ViewGroup) view);

        Views.inject(this, view);

        // Each new view starts with the holder visible and on its idle child.
        mReportButtonHolder.setVisibility(View.VISIBLE);
        updateReportButtonLoadingState(false);

        return view;
    }

    /**
     * Switches the holder to its loading child for true and its idle child for false; it does
     * nothing while the holder has not been injected.
     */
    private void updateReportButtonLoadingState(boolean shouldShowLoadingState) {
        if (mReportButtonHolder != null) {
            if (shouldShowLoadingState) {
                mReportButtonHolder.setDisplayedChild(1);
            } else {
                mReportButtonHolder.setDisplayedChild(0);
            }
        }
    }

    @Views.OnClick(R.id.report_button)
    public void onReportButtonClick(Button button) {
        AnalyticsHelper.sendEvent("Crowdsourcing", "Report Button Clicked");
        attemptReportIncidentFlowLaunch();
    }

    private void attemptReportIncidentFlowLaunch() {

        // The loading state shows at once, and each path below turns it off again.
        updateReportButtonLoadingState(true);

        final IncidentData incidentData = IncidentHelper.getIncidentData(getContext());

        // With no cached data, a fetch fills the cache and onSuccess reads it again and launches
        // the flow; a timeout or failure only turns off loading and shows an error toast.
        if (incidentData == null) {
            Crowdsourcing.fetchIncidents(getContext(), new Crowdsourcing.AsyncRequestListener() {
                @Override
                public void onSuccess() {
                    // The answer can arrive after the fragment has left its activity. Returning
                    // here keeps getContext and getActivity from being used then; the other two
                    // callbacks guard the same way.
                    if (!isAdded()) return;
                    IncidentData newIncidentData = IncidentHelper.getIncidentData(getContext());

                    turnOffLoading();

                    launchReportIncidentFlow(newIncidentData);
                }

                @Override
                public void onTimeout() {
                    if (!isAdded()) return;
                    CubeLog.d("Timed out fetch incidents request");

                    turnOffLoading();

                    Toast.makeText(getContext(), "Error retrieving reporting data", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(@Nullable Exception exception) {
                    if (!isAdded()) return;
                    CubeLog.d("Failed fetch incidents request");

                    turnOffLoading();

                    Toast.makeText(getContext(), "Error retrieving reporting data", Toast.LENGTH_LONG).show();
                }

                private void turnOffLoading() {

                    // The listener may be called off the main thread, so view changes are posted
                    // to the UI thread. The callers return once the fragment has left its
                    // activity, so getActivity() is not null here.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateReportButtonLoadingState(false);
                        }
                    });
                }
            });
        } else {

            // Update available incident data in background
            Crowdsourcing.fetchIncidents(getContext());

            // With cached data, the screen opens at once, and the fetch above only refreshes the
            // cache for later presses.
            updateReportButtonLoadingState(false);
            launchReportIncidentFlow(incidentData);
        }
    }

    /**
     * Hands the incident data to ReportIncidentsActivity under the "reportable_incidents" extra,
     * starting it from the fragment's context, so it must run while the fragment is added.
     */
    private void launchReportIncidentFlow(@NonNull IncidentData incidentData) {
        Context context = getContext();
        Intent reportIntent = new Intent(context, ReportIncidentsActivity.class);
        reportIntent.putExtra("reportable_incidents", incidentData);
        context.startActivity(reportIntent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers for bus events such as MonitoredLocationChangedEvent; the matching unregister
        // is in onDestroy.
        BusHelper.getInstance().register(this);

        // load map
        mMap = (OverviewMapFragment) getChildFragmentManager().findFragmentByTag(MAP_FRAGMENT);
        // After recreation, the child manager already holds the tagged map, so a new one is added
        // only on first creation.
        if (mMap == null) {
            mMap = new OverviewMapFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.map, mMap, MAP_FRAGMENT).commit();
        }

        // Set on every call, whether the map was found or new, so progress callbacks reach this
        // instance and not an earlier one.
        mMap.setProgressListener(this);

        // Only the dialog's checked row is restored here; the map's set of overlays is not
        // touched.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRA_MAP_OVERLAY)) {
                mSelectedOverlay = savedInstanceState.getInt(EXTRA_MAP_OVERLAY);
            }
        }

        // Re-instate the info window click listener, getting the map may be a deferred task
        mMap.addDeferredAction(new Runnable() {
            @Override
            public void run() {
                // Runs once the map exists; from then on this fragment handles info window clicks.
                mMap.getMap().setOnInfoWindowClickListener(MapHolderFragment.this);
            }
        });

        // Initialise the overlay manager
        @SuppressWarnings("unused") MapOverlayManager manager = MapOverlayManager.getInstance();
    }

    /**
     * Defines listener that is called when the overlays button is pressed.
     *
     * @param v The button.
     */
    @SuppressWarnings({"unused"})
    @Views.OnClick(R.id.overlays_button)
    public void onOverlayClick(Button v) {
        // The row order must match the switch cases below: 0 none, 1 radar, 2 satellite, 3 clouds,
        // 4 rain, 5 wind speed, 6 snow.
        String[] items = {
                LocalisationHelper.localise("_MAPS_LAYER_NONE"),
                LocalisationHelper.localise("_MAPS_LAYER_RADAR_TITLE"),
                LocalisationHelper.localise("_MAPS_LAYER_SATELLITE_TITLE"),
                LocalisationHelper.localise("_MAPS_LAYER_CLOUDS_TITLE"),
                LocalisationHelper.localise("_MAPS_LAYER_RAIN_TITLE"),
                LocalisationHelper.localise("_MAPS_LAYER_WINDSPEED_TITLE"),
                LocalisationHelper.localise("_MAPS_LAYER_SNOW_TITLE")
        };

        // The builder takes getActivity, so this click must come while the fragment is attached.
        new AlertDialog.Builder(getActivity())
                .setTitle(LocalisationHelper.localise("_MAPS_LAYER_TITLE"))
                .setSingleChoiceItems(items, mSelectedOverlay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Recorded before acting, so the next dialog opens with this row checked.
                        mSelectedOverlay = which;
                        switch (which) {
                            // The loop walks a copy because getSelectedOverlays returns a
                            // read-only view of the map's set. removeOverlay changes that set, so
                            // iterating the view itself while removing would throw
                            // ConcurrentModificationException.
                            case 0:
                                // Choosing "none" removes the weather layers, and the other
                                // overlays are drawn again.
                                for (MapOverlayAdapter adapter : new ArrayList<>(mMap.getSelectedOverlays())) {
                                    if (adapter instanceof WeatherMapOverlayAdapter) {
                                        mMap.removeOverlay(adapter);
                                    }
                                }
                                break;
                            // Each layer choice adds a new adapter. addOverlay ignores an adapter
                            // already in the set and otherwise fetches its data while the map has
                            // an activity. Layers added earlier stay selected until row 0 is
                            // chosen.
                            case 1:
                                mMap.addOverlay(new RadarMapOverlayAdapter());
                                break;
                            case 2:
                                mMap.addOverlay(new SatelliteMapOverlayAdapter());
                                break;
                            case 3:
                                mMap.addOverlay(new CloudMapOverlayAdapter());
                                break;
                            case 4:
                                mMap.addOverlay(new RainMapOverlayAdapter());
                                break;
                            case 5:
                                mMap.addOverlay(new WindspeedMapOverlayAdapter());
                                break;
                            case 6:
                                mMap.addOverlay(new SnowMapOverlayAdapter());
                                break;
                        }
                        // Choosing a row closes the dialog at once; there is no separate confirm
                        // button.
                        dialog.dismiss();

                    }
                })
                .setNegativeButton(LocalisationHelper.localise("_MAPS_LAYER_CANCEL"), null)
                .show();

    }

    /**
     * Defines listener that is called when the People button is pressed.
     *
     * @param v The button.
     */
    @SuppressWarnings({"unused"})
    @Views.OnClick(R.id.peopleButton)
    public void onPeopleClick(Button v) {
        // Finds a people overlay among the selected ones. If one is found, it is removed;
        // otherwise a new one is added. Each press therefore toggles it, setting the label to the
        // OFF text on removal and the ON text on adding.
        Iterator<MapOverlayAdapter> iterator = mMap.getSelectedOverlays().iterator();
        while (iterator.hasNext()) {
            MapOverlayAdapter adapter = iterator.next();
            if (adapter instanceof PeopleMapOverlayAdapter) {
                v.setText(LocalisationHelper.localise("_MAPS_MAP_PEOPLEBUTTON_OFF"));
                mMap.removeOverlay(adapter);
                // Returning right after the removal stops the iterator, since removeOverlay has
                // changed the set it walks.
                return;
            }
        }
        mMap.addOverlay(new PeopleMapOverlayAdapter());
        v.setText(LocalisationHelper.localise("_MAPS_MAP_PEOPLEBUTTON_ON"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Rebuilds the activity's menu; onCreateOptionsMenu then clears it and, with the fragment
        // detached, inflates nothing.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onDestroy() {
        BusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the host or other fragments so that only menu_map shows; while the
        // fragment is detached or being removed, the menu stays empty.
        menu.clear();
        if (!isDetached() && !isRemoving())
            inflater.inflate(R.menu.menu_map, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // Re-fetches data for every selected overlay, and the spinner stays until each one
            // responds or fails.
            mMap.refreshOverlays(true);
        }
        // Returns the superclass result, so the item is not marked as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_MAP_OVERLAY, mSelectedOverlay);
    }

    @Override
    public void onLoadingStarted() {
        // Called by the map when addOverlay fetches data and at the start of every
        // refreshOverlays.
        if (mProgressSpinner != null) {
            mProgressSpinner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadingFinished() {
        // Called once no overlay still awaits data, either from refreshOverlays(false) or after
        // the last update or failure arrives.
        if (mProgressSpinner != null) {
            mProgressSpinner.setVisibility(View.GONE);
        }
    }


    /**
     * Callback for when the info window of a marker is clicked.
     *
     * @param marker The marker that has been clicked.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only markers tagged with a MonitoredLocation open a screen; clicks on any other marker
        // are ignored.
        Object tag = mMap.getMarkerTag(marker);
        if(tag instanceof MonitoredLocation) {
            MonitoredLocation location = (MonitoredLocation) tag;
            Intent detailsIntent = new Intent(getActivity(), MonitoredLocationSettingsActivity.class);
            // The settings screen receives the location's position in the helper's list under
            // "locationIndex", not the location itself.
            detailsIntent.putExtra("locationIndex",
                    MonitoredLocationHelper.indexOfMonitoredLocation(location));
            startActivity(detailsIntent);
        }
    }

    /**
     * Callback for when a monitored location has been changed
     * @param event The MonitoredLocationChangedEvent sent.
     */
    @Subscribe
    public void onMonitoredLocationChanged(MonitoredLocationChangedEvent event) {
        // The people overlay selected on the map (the default one or the one the People button
        // added) is fully reloaded, so it re-fetches data after a location changes.
        if (mMap != null) {
            // reloadOverlay removes the adapter, which redraws the remaining overlays, then adds
            // it back. Adding it back re-fetches its data while the map has an activity. Only the
            // first people adapter found is reloaded.
            for (MapOverlayAdapter adapter : mMap.getSelectedOverlays()) {
                if (adapter instanceof PeopleMapOverlayAdapter) {
                    // reloadOverlay changes the set being iterated, so the loop ends here.
                    mMap.reloadOverlay(adapter);
                    return;
                }
            }
        }
    }

}
