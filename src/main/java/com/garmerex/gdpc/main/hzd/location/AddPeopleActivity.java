/*
 * Runs a short flow for a monitored location passed in the intent: a question step, then a people
 * step, then a finish step, each swapped into one frame holder. Hosted fragments read the location
 * through getLocation, move on with next or finishAdd, and store the location with
 * addLocationToAPI. That method checks the location cap and duplicates first. It then adds the
 * location locally, shows a progress dialog and syncs with the server. On success it copies the
 * pending contacts into a per-location preference and returns the location as the result; on
 * failure it removes the local copy again.
 */
package com.garmerex.gdpc.main.hzd.location;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.gdpc.lib.Constants;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.helper.MonitoredLocationHelper;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.location.fragment.AddLocationFinishFragment;
import com.garmerex.gdpc.main.hzd.location.fragment.AddPeopleFragment;
import com.garmerex.gdpc.main.hzd.location.fragment.AddPeopleQuestionFragment;
import com.facebook.appevents.AppEventsLogger;

import java.util.Collections;
import java.util.Set;

@Views.Injectable
public class AddPeopleActivity extends ActionBarActivity
{
    @Views.InjectView(R.id.fragment_holder)
    private FrameLayout frameLayout;
    @Views.InjectView(R.id.cancel)
    private View cancel;

    /**
     * Lets the hosted fragments read the location taken from the intent extras.
     */
    public MonitoredLocation getLocation()
    {
        return location;
    }

    private MonitoredLocation location;
    private FragmentTransaction transaction;
    private AddPeopleFragment peopleFragment;
    private AddPeopleQuestionFragment questionFragment;
    private Fragment resultPeopleFragment;

    private ProgressDialog progress;

    /**
     * The step next() moves from: 0 while the question step is shown, 1 once the people step is
     * shown.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_people_holder);

        LocalisationHelper.localise(this);
        Views.inject(this);

        // The caller must supply a MonitoredLocation under "result_monitored_location", or
        // getExtras() and the cast will fail here. The location and the steps are built on every
        // creation, as the intent outlives a recreation; only the first step is shown once.
        location = (MonitoredLocation)getIntent().getExtras().get("result_monitored_location");
        // All three fragments receive the same intent extras as their arguments.
        questionFragment = (AddPeopleQuestionFragment) Fragment.instantiate(this, AddPeopleQuestionFragment.class.getName(), getIntent().getExtras());
        peopleFragment = (AddPeopleFragment) Fragment.instantiate(this, AddPeopleFragment.class.getName(), getIntent().getExtras());
        resultPeopleFragment = Fragment.instantiate(this, AddLocationFinishFragment.class.getName(), getIntent().getExtras());

        if(savedInstanceState == null)
        {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_holder, questionFragment).commit();
        }
        else if(getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof AddPeopleFragment)
        {
            // Recreated on the people step, so the next step is the result.
            index = 1;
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

    @Views.OnClick
    public void onCancelClick(View v)
    {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void next()
    {
        transaction = getSupportFragmentManager().beginTransaction();
        // From index 0 the people step replaces the question step and index becomes 1. From 1 the
        // finish step is shown and cancel is hidden, and index stays at 1.
        if(index == 0)
        {
            transaction.replace(R.id.fragment_holder, peopleFragment).commit();
            index++;
        }
        else if(index == 1)
        {
            transaction.replace(R.id.fragment_holder, resultPeopleFragment).commit();
            cancel.setVisibility(View.GONE);
        }
    }

    /**
     * Jumps straight to the finish step whatever the index is, hiding cancel just as next() does
     * from index 1.
     */
    public void finishAdd()
    {
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_holder, resultPeopleFragment).commit();
        cancel.setVisibility(View.GONE);
    }

    /**
     * finish only decides whether the activity closes once the outcome is known. The result code
     * is set on every path.
     */
    public void addLocationToAPI(final boolean finish)
    {
        // The cap test is an equality check. For example, with a cap of 5, a user who already has
        // 5 locations is refused here and nothing is added or synced.
        if(UserManager.getInstance().getUser().getLocations().length == Constants.MONITORED_LOCATION_CAP)
        {
            setResult(RESULT_CANCELED);
            MonitoredLocationHelper.MonitoredLocationError.ERROR_LOCATION_CAP_REACHED.showToast(this);
            if(finish)
            {
                finish();
            }
        }
        else if (MonitoredLocationHelper.isDuplicate(location))
        {
            setResult(RESULT_CANCELED);
            MonitoredLocationHelper.MonitoredLocationError.ERROR_ALREADY_MONITORING.showToast(this);
            if(finish)
            {
                finish();
            }
        }
        else
        {
            // The location is added locally before syncing; onError removes it again, so a failed
            // sync leaves no local copy.
            MonitoredLocationHelper.addMonitoredLocation(location);
            progress = new ProgressDialog(this);
            progress.setMessage(LocalisationHelper.localise("_SETUP_LOCATION_ACTIVITY_ADD_MESSAGE"));
            progress.show();
            MonitoredLocationHelper.syncWithServer(new MonitoredLocationHelper.Listener()
            {
                @Override
                public void onMonitoredLocationSynced()
                {
                    progress.dismiss();
                    // Contacts stored under pending_contacts in this activity's own preferences
                    // are copied into the contacts preference file, keyed by the location
                    // identifier. If none were stored, an empty set is written.
                    Set<String> contacts = getPreferences(MODE_PRIVATE).getStringSet("pending_contacts", Collections.<String>emptySet());
                    getSharedPreferences("contacts", MODE_PRIVATE).edit().putStringSet(location.getIdentifier(), contacts).apply();
                    Intent intent = new Intent();
                    // The caller gets the location back under the same extra key it passed in.
                    intent.putExtra("result_monitored_location", location);
                    setResult(RESULT_OK, intent);
                    if (finish)
                    {
                        AddPeopleActivity.this.finish();
                    }

                }

                @Override
                public void onError(MonitoredLocationHelper.MonitoredLocationError error)
                {
                    progress.dismiss();
                    MonitoredLocationHelper.removeMonitoredLocation(location);
                    // Whatever error is reported, the network-error toast is the one shown.
                    MonitoredLocationHelper.MonitoredLocationError.ERROR_NETWORK.showToast(AddPeopleActivity.this);
                    setResult(RESULT_CANCELED);
                    if (finish)
                    {
                        AddPeopleActivity.this.finish();
                    }
                }
            });
        }
    }
}
