/*
 * Shows the crowdsourcing question screen, which is started with an intent carrying an event id,
 * an event code, a message and optionally a notification id. onCreate first cancels the
 * notification given by that id, then sets a localised title and places a
 * CrowdsourcingResponseFragment in the fragment holder. The fragment reads the extras back from
 * this activity's intent. The Up button starts BootActivity and finishes this activity instead of
 * using normal back navigation, and app activation logging is switched on in onResume and off in
 * onPause.
 */
package com.garmerex.gdpc.main.hzd.crowdsourcing;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.garmerex.gdpc.lib.helper.AnalyticsHelper;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.main.hzd.BootActivity;
import com.garmerex.gdpc.main.hzd.R;
import com.facebook.appevents.AppEventsLogger;

public class CrowdsourcingResponseActivity extends ActionBarActivity
{
    /**
     * Intent keys that callers must use when starting this activity; the event id and event code
     * keys hold the same strings as those in CrowdsourcingSubmissionActivity.
     */
    public static final String EVENT_ID_EXTRA = "event_id_extra";
    public static final String EVENT_CODE_EXTRA = "event_code_extra";
    public static final String MESSAGE_EXTRA = "message_extra";
    public static final String NOTIFICATION_ID_EXTRA = "notification_id_extra";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AnalyticsHelper.sendPage("Crowdsourcing Response");

        // Clear notification
        if (getIntent().hasExtra(NOTIFICATION_ID_EXTRA))
        {
            // hasExtra guards the missing case, so the default of 0 is only returned when the
            // extra is present but is not an int.
            int notificationId = getIntent().getIntExtra(NOTIFICATION_ID_EXTRA, 0);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // cancel(tag, id) removes only a notification that was posted with both this tag and
            // this id.
            notificationManager.cancel("3sc_crowd", notificationId);
        }

        // Set the layout
        setContentView(R.layout.fragment_activity_view);

        setTitle(LocalisationHelper.localise("_CROWDSOURCING_RESPONSE_TITLE"));

        // Setup the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // replace rather than add keeps a single fragment in fragment_holder.
        Fragment crowdSourcingFragment = Fragment.instantiate(this, CrowdsourcingResponseFragment.class.getName());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_holder, crowdSourcingFragment)
                .commit();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with deactivateApp in onPause, so logging is active only while this screen is in
        // the foreground.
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
        boolean handled = false;
        // android.R.id.home is the Up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home)
        {
            // Go to our homepage
            Intent intent = new Intent(this, BootActivity.class);
            startActivity(intent);
            finish();

            handled = true;
        }
        else
        {
            // Any other menu item gets the default handling, and its result is returned.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
