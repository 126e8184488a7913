/*
 * Shows settings for one of the user's monitored locations, chosen by the locationIndex extra.
 * Above them is a header that shows either a photo or a small static map of the location's region.
 * The map fragment is created in code, and the settings fragment receives the intent extras.
 * showingMap and mapOnly together decide which header is visible and which menu items appear. The
 * MAP/PHOTO item flips showingMap, redraws and rebuilds the menu, and tapping the visible map
 * opens MapDetailActivity with a shared-element transition.
 */
package com.garmerex.gdpc.main.hzd.location;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.gdpc.lib.helper.AnalyticsHelper;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.manager.FlickrAPIManager;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.fragment.HazardsMapFragment;
import com.garmerex.gdpc.main.hzd.location.fragment.MonitoredLocationSettingsFragment;
import com.garmerex.geojson.Circle;
import com.garmerex.storm.UiSettings;
import com.facebook.appevents.AppEventsLogger;

@Views.Injectable
public class MonitoredLocationSettingsActivity extends ActionBarActivity
{
    @Views.InjectView(R.id.header_image)
    private ImageView headerImage;
    @Views.InjectView(R.id.header_map)
    private FrameLayout headerMapView;

    /**
     * Created in onCreate rather than injected, so it stays null when the screen closes early.
     */
    private HazardsMapFragment mapFragment;

    @Views.InjectView(R.id.settings)
    private FrameLayout settingsHolder;

    /**
     * True once the user has switched the header to the map.
     */
    private boolean showingMap = false;
    /**
     * Only ever set to true, and it is never reset. While true, the map header is always shown and
     * the MAP/PHOTO menu is not inflated.
     */
    private boolean mapOnly = false;

    private int locationIndex;
    private MonitoredLocation location = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AnalyticsHelper.sendPage("Monitored Location Settings");
        setContentView(R.layout.monitored_location_settings_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_done_black_24dp);
        setTitle(LocalisationHelper.localise("_ALERTS_LOCATIONS_SETTINGS_TITLE"));
        Views.inject(this);
        AnalyticsHelper.sendEvent("Location set-up","Existing place");
        // With no extras, or an out-of-range or missing index, the screen closes.
        if(getIntent().getExtras() != null)
        {
            locationIndex = getIntent().getIntExtra("locationIndex", -1);
            // For example, with 3 locations, indices 0 to 2 open the settings, while 3 or the
            // default -1 close the screen.
            if(locationIndex > -1 && locationIndex < UserManager.getInstance().getUser().getLocations().length)
            {
                location = UserManager.getInstance().getUser().getLocations()[locationIndex];

                mapFragment = new HazardsMapFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.header_map, mapFragment).commit();
                refreshMap();
                Fragment settingsFragment = MonitoredLocationSettingsFragment.instantiate(this, MonitoredLocationSettingsFragment.class.getName(), getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().replace(R.id.settings, settingsFragment).commit();
            }
            else
            {
                finish();
            }
        }
        else
        {
            finish();
        }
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

    public void refreshMap()
    {
        // Does nothing without a location or a region. Otherwise it redraws the single pin and
        // circle with user interaction and zoom controls turned off.
        if(location != null)
        {
            if(location.getRegion() != null)
            {
                Location pinLocation = new Location("");
                Circle monitoredRegion = (Circle) location.getRegion();
                pinLocation.setLatitude(monitoredRegion.getCoordinates().getLatitude());
                pinLocation.setLongitude(monitoredRegion.getCoordinates().getLongitude());
                mapFragment.enableUserInteraction(false);
                mapFragment.enableZoomControls(false);
                mapFragment.clear();
                mapFragment.addPin(pinLocation, location.getName(), HazardsMapFragment.AnnotationColor.MONITORED_LOCATION);
                mapFragment.addGeoJson(monitoredRegion, HazardsMapFragment.AnnotationColor.MONITORED_LOCATION);
                mapFragment.zoomToFit(32, false);
                // When the search URI built from the region counts as a map URI, mapOnly is set
                // and no photo is loaded.
                if (FlickrAPIManager.getInstance().isUriForMap(FlickrAPIManager.getUriForLoader(FlickrAPIManager.getLocationForSearch(location.getRegion()))))
                {
                    mapOnly = true;
                }
                if (!mapOnly)
                {
                    UiSettings.getInstance().getImageLoader().displayImage(FlickrAPIManager.getUriForLoader(FlickrAPIManager.getLocationForSearch(location.getRegion())), headerImage);
                }
                // The photo shows only when showingMap and mapOnly are both false. For example,
                // showingMap false with mapOnly true still shows the map.
                if (!showingMap && !mapOnly)
                {
                    headerImage.setVisibility(View.VISIBLE);
                    headerMapView.setVisibility(View.GONE);
                }
                else
                {
                    headerImage.setVisibility(View.GONE);
                    headerMapView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean consume = true;
        // With mapOnly set, only the default menu is used, so no MAP/PHOTO switch is offered.
        if (!mapOnly)
        {
            getMenuInflater().inflate(R.menu.menu_location_header, menu);
            // Only the item for the other header is visible: MAP while the photo shows, PHOTO
            // while the map shows.
            menu.findItem(R.id.action_map).setVisible(!showingMap);
            menu.findItem(R.id.action_photo).setVisible(showingMap);
            menu.findItem(R.id.action_map).setTitle("MAP");
            menu.findItem(R.id.action_photo).setTitle("PHOTO");

        }
        else
        {
            consume = super.onCreateOptionsMenu(menu);
        }
        return consume;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean consume = true;
        if (item.getItemId() == R.id.action_map || item.getItemId() == R.id.action_photo)
        {
            showingMap = !showingMap;
            refreshMap();
            // Rebuilding the menu swaps which of MAP and PHOTO is visible.
            supportInvalidateOptionsMenu();
        }
        else if (item.getItemId() == android.R.id.home)
        {
            // The home button shows a done icon and just closes the screen.
            finish();
        }
        else
        {
            consume = super.onOptionsItemSelected(item);
        }
        return consume;
    }

    @Views.OnClick(R.id.header_map)
    public void onMapClick(View view)
    {
        // Taps count only while the map header is visible. The location goes in the extra key, and
        // the transition name pairs the header with a view of that name on the next screen.
        if(headerMapView.getVisibility() == View.VISIBLE)
        {
            Intent intent = new Intent(this, MapDetailActivity.class);
            intent.putExtra("extra", location);
            String transitionName = "transition_map";
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(this, headerMapView, transitionName);
            ActivityCompat.startActivity(this, intent, options.toBundle());
        }
    }
}
