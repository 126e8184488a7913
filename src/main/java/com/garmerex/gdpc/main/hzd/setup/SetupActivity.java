package com.garmerex.gdpc.main.hzd.setup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garmerex.alerts.manager.AlertsAPIManager;
import com.garmerex.gdpc.controller.handler.CreateUserResponseHandler;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.MainActivity;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.fragment.FallbackMapFragment;
import com.garmerex.gdpc.main.hzd.fragment.HazardsMapFragment;
import com.garmerex.gdpc.main.hzd.fragment.base.SetupFragment;
import com.garmerex.gdpc.main.hzd.setup.fragment.SetupEditLocationFragment;
import com.garmerex.gdpc.main.hzd.setup.fragment.SetupEnabledAlertsFragment;
import com.garmerex.gdpc.main.hzd.setup.fragment.SetupLocationFragment;
import com.garmerex.gdpc.main.hzd.setup.fragment.SetupWelcomeFragment;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.model.descriptor.PageDescriptor;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.location.LocationListener;

/**
 * Hosts the setup flow: one overlay fragment at a time in setup_overlay, with an optional map
 * backdrop behind it. Navigation is driven by the fragments calling back through
 * OnSetupNavigationListener, and the next page is chosen from currentFragmentName.
 */
@Views.Injectable
public class SetupActivity extends FragmentActivity implements SetupFragment.OnSetupNavigationListener
{
    public static final String BUNDLE_ADDRESS = "com.garmerex.gdpc.hzd.ADDRESS";
    /**
     * Cache storage identifier for the class name of the page to be started.
     */
    private static final String SIS_CLASS = "com.garmerex.gdpc.hzd.CLASS";

    /**
     * Class variables.
     */
    private Location userLocation;
    /**
     * Fully qualified class name of the overlay currently shown; every navigation callback
     * branches on it, so it must be set before any callback arrives.
     */
    private String currentFragmentName;
    private FragmentManager supportFragmentManager;
    private HazardsMapFragment mapFragment;

    @Views.InjectView(R.id.setup_backdrop)
    private View setupBackdrop;

    @Views.InjectView(R.id.setup_backdrop_image)
    private ImageView backdropImage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_view);

        Views.inject(this);

        /**
         * Get the support fragment manager.
         */
        supportFragmentManager = getSupportFragmentManager();

        // On recreation the fragment manager restores the overlay itself and
        // onRestoreInstanceState replaces it again, so the welcome page is only pushed on a fresh
        // start.
        if (savedInstanceState == null)
        {
            /**
             * Begin the setup process.
             */
            onSetupBegin();
        }

        // The location is gathered in the background while the welcome page shows; userLocation
        // stays null until the first update, which sends the flow to the manual editor instead.
        Bearing.with(this).locate()
                .fallback(1, 3000)
                .listen(new LocationListener()
                {
                    @Override
                    public void onUpdate(Location location)
                    {
                        userLocation = location;
                    }
                }).start();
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

    /**
     * Registers the stored user with the alerts service. On success the returned id is saved to
     * the user and to default preferences as "user_id", then the main app starts; on failure or an
     * empty id the user stays on this screen.
     */
    private void createUser()
    {
        AlertsAPIManager.getInstance().createUser(UserManager.getInstance().getUser(), new CreateUserResponseHandler()
        {
            private ProgressDialog progress;

            @Override
            public void onSend()
            {
                super.onSend();

                // The first onSend while finishing shows no dialog.
                if (isFinishing() && progress == null)
                {
                    return;
                }

                // A repeated onSend, or one while finishing, dismisses the existing dialog before
                // showing it again.
                if (!isFinishing() && progress == null)
                {
                    progress = new ProgressDialog(SetupActivity.this);
                    progress.setCancelable(false);
                    progress.setCanceledOnTouchOutside(false);
                    progress.setMessage(LocalisationHelper.localise("_SETUP_CREATION_PROCESSING"));
                }
                else
                {
                    progress.dismiss();
                }
                progress.show();
            }

            @Override
            public void onFinish(boolean failed)
            {
                super.onFinish(failed);

                // progress is null when onSend showed no dialog.
                if (progress != null)
                {
                    progress.dismiss();
                }

                if (failed || TextUtils.isEmpty(getId()))
                {
                    Toast.makeText(getBaseContext(), "There was a problem creating your account", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    UserManager.getInstance().getUser().setId(getId());
                    UserManager.getInstance().save(getApplicationContext());

                    SharedPreferences prefs =
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    prefs.edit().putString("user_id", getId()).apply();

                    startMain();
                }
            }
        });
    }

    /**
     * Builds the launch intent from the app's root page vector. A tabbed root keeps MainActivity
     * as the target and only copies the Storm extras onto it; any other root uses the Storm intent
     * directly, which may be null, and then nothing is started but this activity still finishes.
     */
    private void startMain()
    {
        /*
        Let's get ready to start the app!
         */

        // Declare our intent
        Intent start = new Intent(this, MainActivity.class);

        // Determine if we are using a tabbed configuration
        // And if so, set up our intent correctly
        PageDescriptor pageDescriptor = UiSettings.getInstance().getApp().findPageDescriptor(Uri.parse(UiSettings.getInstance().getApp().getVector()));
        if (pageDescriptor != null && "TabbedPageCollection".equals(pageDescriptor.getType()))
        {
            Intent stormIntent = UiSettings.getInstance().getIntentFactory().getIntentForPageUri(this, Uri.parse(UiSettings.getInstance().getApp().getVector()));
            if (stormIntent != null && stormIntent.getExtras() != null)
            {
                start.putExtras(stormIntent.getExtras());
            }
        }
        else
        {
            start = UiSettings.getInstance().getIntentFactory().getIntentForPageUri(this, Uri.parse(UiSettings.getInstance().getApp().getVector()));
        }

        // Start the app!
        if (start != null)
        {
            startActivity(start);
        }

        // Finish the startup activity
        finish();

        // Apply our custom transition
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Always starts without animation so the first page appears immediately.
     */
    private void onSetupBegin()
    {
        displayOverlayFragment(SetupWelcomeFragment.class.getName(), null, false);
    }

    /**
     * commit() writes synchronously, so the completed flag is on disk before the network call
     * starts, even if the user creation later fails.
     */
    private void onSetupComplete()
    {
        /**
         * Store the fact that we've completed the startup process, then create the user.
         */
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("completed_startup", true)
                .commit();

        createUser();
    }

    /**
     * Show overlay fragment page.
     *
     * @param fragmentClass Overlay fragment class name.
     * @param args          Overlay fragment arguments.
     * @param animate       Should we animate transition
     */
    private void displayOverlayFragment(String fragmentClass, Bundle args, boolean animate)
    {
        // Recorded even when the fragment manager is still null, so navigation state and saved
        // state stay consistent.
        currentFragmentName = fragmentClass;

        /**
         * Replace the overlay fragment once the support fragment manager is set.
         */
        if (supportFragmentManager != null)
        {
            FragmentTransaction ft = supportFragmentManager.beginTransaction();

            if (animate)
            {
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            }

            ft
                    .replace(R.id.setup_overlay, Fragment.instantiate(this, fragmentClass, args))
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        /**
         * Store the current page.
         */
        outState.putString(SIS_CLASS, currentFragmentName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        /**
         * If a page was stored in the saved instance state, display that.
         */
        if (savedInstanceState.containsKey(SIS_CLASS))
        {
            String className = savedInstanceState.getString(SIS_CLASS);

            /**
             * We need to start the fragment manually without animations.
             */
            displayOverlayFragment(className, null, false);
        }
    }

    /**
     * Forward navigation: welcome goes to the location confirmation, or to the editor when no
     * location is known; edit goes to confirm with the geocoded address bundle; confirm goes to
     * alerts; alerts finishes setup.
     */
    @Override
    public void onSetupNavigationActionPositive(Bundle bundle)
    {
        if (currentFragmentName.equals(SetupWelcomeFragment.class.getName()))
        {
            // Only show the current location if location services are available
            // and a location has been found
            if (Bearing.isLocationServicesAvailable(this) && userLocation != null)
            {
                Bundle args = new Bundle();
                args.putParcelable(SetupLocationFragment.ARG_LOCATION, userLocation);

                displayOverlayFragment(SetupLocationFragment.class.getName(), args, true);

                // Set up the map if Play Services are available, otherwise use the fallback map
                if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS)
                {
                    // Create a colour matrix with zero saturation (for black and white)
                    ColorMatrix colorMatrix = new ColorMatrix();
                    // Saturation 0 removes all colour, giving a greyscale backdrop map behind the
                    // overlay.
                    colorMatrix.setSaturation(0f);

                    // Convert this to a color filter
                    ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);

                    mapFragment = new HazardsMapFragment();
                    mapFragment.applyFilter(colorFilter);
                    // Zoom 18 is close to street level around the user's pin.
                    mapFragment.addPin(userLocation)
                            .zoomTo(userLocation, 18f);

                    supportFragmentManager.beginTransaction()
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .replace(R.id.setup_backdrop, mapFragment)
                            .commit();

                    // Set the map to be visible
                    setupBackdrop.setVisibility(View.VISIBLE);
                }
                else
                {
                    displayFallbackMapForLocation(userLocation);
                }
            }
            else
            {
                displayOverlayFragment(SetupEditLocationFragment.class.getName(), bundle, true);
            }
        }
        else if (currentFragmentName.equals(SetupLocationFragment.class.getName()))
        {
            displayOverlayFragment(SetupEnabledAlertsFragment.class.getName(), bundle, true);
        }
        else if (currentFragmentName.equals(SetupEditLocationFragment.class.getName()))
        {
            displayOverlayFragment(SetupLocationFragment.class.getName(), bundle, true);
        }
        else if (currentFragmentName.equals(SetupEnabledAlertsFragment.class.getName()))
        {
            /**
             * The user has confirmed the alert selection, so we can consider the user as "setup".
             */
            onSetupComplete();
        }
    }

    @Override
    public void onSetupNavigationActionNegative()
    {
        // Backward navigation only exists from the confirmation and edit pages; on other pages
        // this call does nothing.
        if (currentFragmentName.equals(SetupLocationFragment.class.getName()))
        {
            /**
             * The user has rejected the shown location, so we
             * need to display the location editor.
             */
            displayOverlayFragment(SetupEditLocationFragment.class.getName(), null, true);
        }
        else if (currentFragmentName.equals(SetupEditLocationFragment.class.getName()))
        {
            // The user has cancelled the location editor; go back to the current location
            // if location services are available and a location has been found
            if (Bearing.isLocationServicesAvailable(this) && userLocation != null)
            {
                Bundle args = new Bundle();
                args.putParcelable(SetupLocationFragment.ARG_LOCATION, userLocation);

                displayOverlayFragment(SetupLocationFragment.class.getName(), args, true);
            }
            else
            {
                // With no usable location, cancelling the editor returns to welcome, whose
                // positive action will lead back to the editor.
                displayOverlayFragment(SetupWelcomeFragment.class.getName(), null, true);
            }
        }
    }

    /**
     * Static map backdrop used when Play Services is unavailable. The image is only reloaded once
     * the fragment reports its map view exists, because the coordinates and zoom are set before
     * the view exists.
     */
    private void displayFallbackMapForLocation(Location location)
    {
        final FallbackMapFragment fallbackMapFragment = new FallbackMapFragment();
        fallbackMapFragment.setLatLng(location.getLatitude(), location.getLongitude());
        fallbackMapFragment.setZoom(16);
        fallbackMapFragment.setOnMapCreatedListener(new FallbackMapFragment.OnMapCreatedListener()
        {
            @Override
            public void onMapCreated()
            {
                fallbackMapFragment.reloadImage();
            }
        });
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.setup_backdrop, fallbackMapFragment)
                .commit();
    }
}
