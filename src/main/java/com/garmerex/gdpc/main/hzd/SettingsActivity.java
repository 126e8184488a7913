/*
 * Shows the settings fragment under a localised title and reports app activation and deactivation
 * to Facebook analytics on resume and pause.
 */
package com.garmerex.gdpc.main.hzd;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.main.hzd.fragment.SettingsFragment;
import com.facebook.appevents.AppEventsLogger;

public class SettingsActivity extends AppCompatActivity {

    private static final String CURRENT_FRAGMENT = "current_fragment";
    private SharedPreferences prefs;
    private boolean inDevelopMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(LocalisationHelper.localise("_NAVIGATION_SETTINGS"));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The tag lookup keeps a recreated activity, such as after rotation, from adding a second
        // fragment on top of the restored one; the intent extras become the fragment's arguments.
        if (getFragmentManager().findFragmentByTag(CURRENT_FRAGMENT) == null) {
            Fragment fragment = Fragment.instantiate(this, SettingsFragment.class.getName(), getIntent().getExtras());
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment, CURRENT_FRAGMENT).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen and returns to whatever started it, rather than navigating to a
            // declared parent.
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Paired with deactivateApp in onPause, so that each visible period of this screen is
        // logged as an app session.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        AppEventsLogger.deactivateApp(this);
    }
}
