/*
 * Lists the user's monitored locations above a non-interactive map of their regions, and offers a
 * toggle for monitoring the device's current location. Turning the toggle on gets a location fix
 * and builds a tracked location with a default-radius circle and default settings. It adds and
 * saves that location locally, then syncs; success starts the tracking service if the
 * tracking_location preference is not yet set and tells the list fragment, while failure unchecks
 * the toggle and removes the local copy. Turning it off removes the tracked location, saves and
 * syncs; success clears the preference, stops the service and removes the row, while failure
 * re-checks the toggle and restores the earlier location array.
 */
package com.garmerex.gdpc.main.hzd.location;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.gdpc.lib.helper.AnalyticsHelper;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.helper.MonitoredLocationHelper;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.lib.service.LocationTrackerService;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.fragment.HazardsMapFragment;
import com.garmerex.gdpc.main.hzd.location.fragment.MonitoredLocationListFragment;
import com.garmerex.gdpc.view.SectionHeaderView;
import com.garmerex.geojson.Circle;
import com.facebook.appevents.AppEventsLogger;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.location.LocationListener;

import java.util.Arrays;

@Views.Injectable
public class MonitoredLocationActivity extends ActionBarActivity
{
    @Views.InjectView(R.id.current_location_header)
    private SectionHeaderView currentLocationHeader;
    @Views.InjectView(R.id.current_location_container)
    private LinearLayout currentLocationContainer;
    @Views.InjectFragment(R.id.map)
    private HazardsMapFragment mapFragment;
    @Views.InjectFragment(R.id.location_list)
    private MonitoredLocationListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AnalyticsHelper.sendPage("Monitored Locations");

        try
        {
            // This will enable the indeterminate progress feature
            if (Build.VERSION.SDK_INT >= 11)
            {
                // requestWindowFeature has to run before setContentView, so it comes first. Any
                // exception it throws is printed and setup carries on.
                requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        setContentView(R.layout.monitored_location_view);
        // Injection fills the annotated views and fragments, so it must follow setContentView and
        // come before mapFragment and currentLocationContainer are used below.
        Views.inject(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(LocalisationHelper.localise("_ALERTS_LOCATIONS_TITLE"));

        mapFragment.enableUserInteraction(false);

        refreshMap();

        CompoundButton currentLocationToggle = (CompoundButton) currentLocationContainer.findViewById(R.id.monitor_current_location_enabled);
        // The toggle starts checked only when a tracked location already exists.
        currentLocationToggle.setChecked(MonitoredLocationHelper.getTrackedLocation() != null);
        LocalisationHelper.localise(this);
        AnalyticsHelper.sendEvent("Location set-up","Monitor tab");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Views.OnClick
    public void onCurrentLocationContainerClick(final LinearLayout view)
    {
        CompoundButton currentLocationToggle = (CompoundButton) view.findViewById(R.id.monitor_current_location_enabled);
        // The whole container acts as the switch. The click flips the toggle first, and the new
        // checked state then decides whether monitoring starts or stops.
        currentLocationToggle.toggle();

        boolean checked = currentLocationToggle.isChecked();

        if (checked)
        {
            AnalyticsHelper.sendEvent("Location set-up","Current location on");

            // Without location services the toggle is put back to unchecked and a message is
            // shown, with nothing added.
            if(Bearing.isLocationServicesAvailable(this))
            {
                Bearing.with(this)
                        .locate()
                        .fallback(1, 3000L)
                        .listen(new LocationListener()
                        {
                            @Override
                            public void onUpdate(Location location)
                            {
                                // Name and address are both set to the localised current-location
                                // label, and options mark the location as tracked so refreshMap
                                // colours it as the user location.
                                final MonitoredLocation trackedLocation = new MonitoredLocation();
                                trackedLocation.getOptions().setTracked(true);
                                trackedLocation.setName(LocalisationHelper.localise("_ALERTS_LOCATIONS_CURRENT_LOCATION"));
                                trackedLocation.setAddress(LocalisationHelper.localise("_ALERTS_LOCATIONS_CURRENT_LOCATION"));
                                // Circle takes longitude before latitude, with the helper's
                                // default radius.
                                Circle circle = new Circle(location.getLongitude(), location.getLatitude(), MonitoredLocationHelper.MONITORED_LOCATION_DEFAULT_RADIUS);
                                trackedLocation.setRegion(circle);

                                MonitoredLocationHelper.addDefaultSettingsToLocation(trackedLocation);

                                MonitoredLocationHelper.addMonitoredLocation(trackedLocation);
                                // The user is saved right after the local add, before the sync
                                // answers.
                                UserManager.getInstance().save(MonitoredLocationActivity.this);

                                MonitoredLocationHelper.syncWithServer(new MonitoredLocationHelper.Listener()
                                {
                                    @Override
                                    public void onMonitoredLocationSynced()
                                    {
                                        // The service is started only when the tracking_location
                                        // preference is false, and the flag is set at the same
                                        // time.
                                        if(!PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("tracking_location", false))
                                        {
                                            PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putBoolean("tracking_location", true).apply();
                                            startService(new Intent(getBaseContext(), LocationTrackerService.class));
                                        }
                                        // The list fragment learns of the new location only after
                                        // a successful sync.
                                        listFragment.onMonitoredLocationAdded(trackedLocation);
                                    }

                                    @Override
                                    public void onError(MonitoredLocationHelper.MonitoredLocationError error)
                                    {
                                        ((CompoundButton)view.findViewById(R.id.monitor_current_location_enabled)).setChecked(false);
                                        // A failed sync undoes the enable: the toggle is
                                        // unchecked, and the local location is removed and saved
                                        // again.
                                        Toast.makeText(MonitoredLocationActivity.this, "Unknown error monitoring your current location", Toast.LENGTH_SHORT).show();
                                        MonitoredLocationHelper.removeMonitoredLocation(trackedLocation);
                                        UserManager.getInstance().save(MonitoredLocationActivity.this);
                                    }
                                });
                            }

                            @Override
                            public void onFailure()
                            {
                                ((CompoundButton)view.findViewById(R.id.monitor_current_location_enabled)).setChecked(false);
                                // When no fix is obtained, the toggle is unchecked and no location
                                // is added.
                                Toast.makeText(MonitoredLocationActivity.this, LocalisationHelper.localise("_ALERTS_LOCATIONS_CURRENT_LOCATION_FAIL_MESSAGE"), Toast.LENGTH_SHORT).show();
                            }
                        })
                        .start();
            }
            else
            {
                ((CompoundButton)view.findViewById(R.id.monitor_current_location_enabled)).setChecked(false);
                Toast.makeText(this, LocalisationHelper.localise("_ALERTS_LOCATIONS_NO_LOCATION_SERVICES_MESSAGE"), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // With no tracked location there is nothing to remove, and only the analytics event is
            // sent.
            final MonitoredLocation trackedLocation = MonitoredLocationHelper.getTrackedLocation();
            AnalyticsHelper.sendEvent("Location set-up","Current location off");
            if(trackedLocation != null)
            {
                // This array, fetched before removal, serves two later uses: finding the list row
                // on success, and being put back with setLocations on error.
                final MonitoredLocation[] locations = UserManager.getInstance().getUser().getLocations();
                MonitoredLocationHelper.removeMonitoredLocation(trackedLocation);
                UserManager.getInstance().save(this);
                MonitoredLocationHelper.syncWithServer(new MonitoredLocationHelper.Listener()
                {
                    @Override
                    public void onMonitoredLocationSynced()
                    {
                        // Clearing the flag lets a later enable start the service again.
                        PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putBoolean("tracking_location", false).apply();
                        stopService(new Intent(getBaseContext(), LocationTrackerService.class));
                        // indexOf finds the row in the captured array. For example, if the tracked
                        // location was third there, row 2 is removed from the list.
                        listFragment.onMonitoredLocationDeleted(Arrays.asList(locations).indexOf(trackedLocation));
                        new AlertDialog.Builder(MonitoredLocationActivity.this)
                                .setMessage(LocalisationHelper.localise("_MONITOR_CURRENTLOCATION_DISABLEDWARNING_MESSAGE"))
                                .setPositiveButton("OK", null).show();
                    }

                    @Override
                    public void onError(MonitoredLocationHelper.MonitoredLocationError error)
                    {
                        ((CompoundButton)view.findViewById(R.id.monitor_current_location_enabled)).setChecked(true);
                        Toast.makeText(MonitoredLocationActivity.this, "Unknown error monitoring your current location", Toast.LENGTH_SHORT).show();
                        // Restoring the captured array and saving it puts the tracked location
                        // back locally after the failed sync.
                        UserManager.getInstance().getUser().setLocations(locations);
                        UserManager.getInstance().save(MonitoredLocationActivity.this);
                    }
                });
            }

        }
    }

    /**
     * Redraws from scratch: the map is cleared, then each location that has a region gets a pin
     * and its circle. Locations without a region are skipped.
     */
    public void refreshMap()
    {
        mapFragment.clear();
        MonitoredLocation[] locations = UserManager.getInstance().getUser().getLocations();
        for(MonitoredLocation location:locations)
        {
            if(location.getRegion() != null)
            {
                Location pinLocation = new Location("");
                // Regions are cast to Circle, so any other region type throws here.
                Circle monitoredRegion = (Circle)location.getRegion();
                pinLocation.setLatitude(monitoredRegion.getCoordinates().getLatitude());
                pinLocation.setLongitude(monitoredRegion.getCoordinates().getLongitude());
                if (location.getOptions().isTracked())
                {
                    // Only the tracked location's pin gets a title, and it uses the user-location
                    // colour.
                    mapFragment.addPin(pinLocation, LocalisationHelper.localise("_ALERTS_LOCATIONS_CURRENT_LOCATION"), HazardsMapFragment.AnnotationColor.USER_LOCATION);
                    mapFragment.addGeoJson(monitoredRegion, HazardsMapFragment.AnnotationColor.USER_LOCATION);
                }
                else
                {
                    mapFragment.addPin(pinLocation, null, HazardsMapFragment.AnnotationColor.MONITORED_LOCATION);
                    mapFragment.addGeoJson(monitoredRegion, HazardsMapFragment.AnnotationColor.MONITORED_LOCATION);
                }
            }
        }
        // Zooms once, after every pin and circle has been added.
        mapFragment.zoomToFit(20);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean consume = true;
        if (item.getItemId() == android.R.id.home)
        {
            try
            {
                // Any exception from navigating up falls back to simply finishing.
                NavUtils.navigateUpFromSameTask(this);
            }
            catch (Exception e)
            {
                finish();
            }
        }
        else
        {
            consume = super.onOptionsItemSelected(item);
        }

        return consume;
    }
}
