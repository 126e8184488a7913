package com.garmerex.gdpc.main.hzd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.facebook.appevents.AppEventsLogger;

/**
 * A screen showing one fragment. Up closes it, or opens the app's start when the screen began its
 * task (opened from a notification).
 */
public abstract class FragmentHostActivity extends ActionBarActivity
{
    /**
     * Call from onCreate. The fragment is added on the first creation only; a re-created screen
     * gets its earlier fragment back.
     *
     * @param titleKey language key of the title, or null to keep the app's name
     */
    protected void showFragment(Bundle savedInstanceState, String titleKey, Class<? extends Fragment> fragment, Bundle arguments)
    {
        // The layout must be set before the transaction, because it supplies R.id.fragment_holder.
        setContentView(R.layout.fragment_activity_view);
        if (titleKey != null)
        {
            setTitle(LocalisationHelper.localise(titleKey));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a re-creation the fragment manager restores the earlier fragment, and adding one
        // again would stack a second copy.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_holder, Fragment.instantiate(this, fragment.getName(), arguments))
                    .commit();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // This pairs with deactivateApp in onPause, so every activation is matched while the
        // screen is shown.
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
        if (item.getItemId() != android.R.id.home)
        {
            return super.onOptionsItemSelected(item);
        }

        // Nothing is behind the screen in its task, so the start screen is opened before this one
        // finishes, which keeps Up from leaving the app.
        if (isTaskRoot())
        {
            startActivity(new Intent(this, BootActivity.class));
        }
        finish();
        return true;
    }
}
