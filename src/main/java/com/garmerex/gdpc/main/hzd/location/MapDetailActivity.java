/*
 * Shows a full-screen detail map by hosting one fragment that receives this activity's intent
 * extras as its arguments. The up button behaves like back.
 */
package com.garmerex.gdpc.main.hzd.location;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.location.fragment.MapDetailFragment;
import com.facebook.appevents.AppEventsLogger;

public class MapDetailActivity extends ActionBarActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment is replaced on every creation, including recreations that have saved state.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_holder,
                        Fragment.instantiate
                                (this, MapDetailFragment.class.getName(), getIntent().getExtras())
                ).commit();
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean consume = true;
        // Up is routed to back, so the screen returns to whichever screen opened it. Any other
        // item gets the default handling.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        else
        {
            consume = super.onOptionsItemSelected(item);
        }

        return consume;
    }
}
