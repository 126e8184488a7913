/*
 * Confirmation screen that also sends the user's answer. onCreate cancels a notification if an id
 * is passed, sets a localised title and hosts CrowdsourcingSubmissionFragment, which reads this
 * intent's response and event code extras. On first creation only, it logs an analytics event and
 * sends a Reaction for the event id through Crowdsourcing.reportReaction. When the activity is
 * recreated, savedInstanceState is non-null, so the report is not sent a second time. Up
 * navigation goes to BootActivity, the same as on the question screen.
 */
package com.garmerex.gdpc.main.hzd.crowdsourcing;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import com.garmerex.crowdsourcing.Crowdsourcing;
import com.garmerex.crowdsourcing.model.Reaction;
import com.garmerex.gdpc.lib.helper.AnalyticsHelper;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.main.hzd.BootActivity;
import com.garmerex.gdpc.main.hzd.R;
import com.facebook.appevents.AppEventsLogger;

public class CrowdsourcingSubmissionActivity extends ActionBarActivity
{
    /**
     * Boolean answer: true for the yes button and false for the no button; a missing extra reads
     * as false.
     */
    public static final String RESPONSE_EXTRA = "response_extra";

    public static final String EVENT_ID_EXTRA = "event_id_extra";
    public static final String EVENT_CODE_EXTRA = "event_code_extra";
    /**
     * CrowdsourcingResponseFragment does not set this key, so the notification cleanup below only
     * runs when another caller supplies the id.
     */
    public static final String NOTIFICATION_ID_EXTRA = "notification_id_extra";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AnalyticsHelper.sendPage("Crowdsourcing Submission");

        // Clear notification
        if (getIntent().hasExtra(NOTIFICATION_ID_EXTRA))
        {
            int notificationId = getIntent().getIntExtra(NOTIFICATION_ID_EXTRA, 0);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel("3sc_crowd", notificationId);
        }

        // Set the layout
        setContentView(R.layout.fragment_activity_view);

        setTitle(LocalisationHelper.localise("_CROWDSOURCING_SUBMITTED_TITLE"));

        // Setup the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Fragment fragment = Fragment.instantiate(this, CrowdsourcingSubmissionFragment.class.getName());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_holder, fragment)
                .commit();

        // Runs only on the first creation, not after a configuration change or process restore, so
        // one answer is reported once.
        if (savedInstanceState == null)
        {
            // Submit reaction
            String eventId = getIntent().getStringExtra(EVENT_ID_EXTRA);
            // A missing answer defaults to false; the analytics label is then "false" and a
            // Reaction(false) is sent.
            boolean response = getIntent().getBooleanExtra(RESPONSE_EXTRA, false);

            // A null or empty event id skips both the analytics event and the report, but the
            // confirmation screen is still shown.
            if (TextUtils.isEmpty(eventId) == false)
            {
                // Send analytics event
                AnalyticsHelper.sendEvent("Crowdsourcing", "Submit", Boolean.toString(response));

                // The Reaction carries only the boolean answer; the event it belongs to is given
                // separately by eventId.
                Reaction reaction = new Reaction(response);
                Crowdsourcing.reportReaction(this, eventId, reaction);
            }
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        // The Up arrow opens BootActivity and finishes this screen; all other items use the
        // default handling.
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
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
