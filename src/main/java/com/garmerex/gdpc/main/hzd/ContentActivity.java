package com.garmerex.gdpc.main.hzd;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.garmerex.gdpc.main.hzd.fragment.ContentFragment;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.storm.ui.fragment.StormFragment;

/**
 * Shows a content page: a list or grid page given itself as "stormui.page", or any page given by
 * its URI as "stormui.uri", in the fragment the app's intent factory names for it. Closes when it
 * is given neither.
 */
public class ContentActivity extends FragmentHostActivity
{
    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle arguments = getIntent().getExtras();
        Class<? extends Fragment> fragment = null;
        // A page given itself wins over a URI given alongside it.
        if (arguments != null && arguments.containsKey("stormui.page"))
        {
            fragment = ContentFragment.class;
        }
        else if (arguments != null && arguments.getString("stormui.uri") != null)
        {
            FragmentIntent intent = UiSettings.getInstance().getIntentFactory().getFragmentIntentForPageUri(Uri.parse(arguments.getString("stormui.uri")));
            if (intent != null && intent.getFragment() != null)
            {
                // Storm's page fragment is shown as the app's, which titles the screen with the page.
                fragment = StormFragment.class.isAssignableFrom(intent.getFragment()) ? ContentFragment.class : (Class<? extends Fragment>) intent.getFragment();
                if (intent.getArguments() != null)
                {
                    // Arguments from the intent factory overwrite extras with the same key.
                    arguments.putAll(intent.getArguments());
                }
            }
        }

        // Without a fragment, showFragment would fail on the null class, so the screen closes
        // first.
        if (fragment == null)
        {
            finish();
            return;
        }

        showFragment(savedInstanceState, null, fragment, arguments);
    }

    /**
     * Up goes to the parent screen, or closes this one when none is declared.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() != android.R.id.home)
        {
            return super.onOptionsItemSelected(item);
        }

        // This replaces the base class's Up, so the launcher activity is not started here even
        // when this screen is the task root.
        try
        {
            // This throws when the manifest declares no parent for the screen.
            NavUtils.navigateUpFromSameTask(this);
        }
        catch (Exception e)
        {
            finish();
        }
        return true;
    }
}
