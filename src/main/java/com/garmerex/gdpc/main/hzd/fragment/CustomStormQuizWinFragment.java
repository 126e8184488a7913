/*
 * Handles a won quiz. It reports the win to analytics, posts BadgeAchievedEvent on the bus (which
 * ContentFragment uses to refresh its adapter), and counts wins in the default shared preferences.
 * On the third counted win it offers a rate prompt unless the user declined before; the positive
 * button opens the app's store listing, and the negative one records the refusal for good.
 */
package com.garmerex.gdpc.main.hzd.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.garmerex.gdpc.lib.helper.AnalyticsHelper;
import com.garmerex.gdpc.lib.helper.BusHelper;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.model.BadgeAchievedEvent;
import com.garmerex.storm.ui.quiz.fragment.StormQuizWinFragment;

public class CustomStormQuizWinFragment extends StormQuizWinFragment
{
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // A re-created screen (e.g. turned) shows the same win, which is counted once.
        if (savedInstanceState != null)
        {
            // On recreation, the analytics event, the bus post and the win count are all skipped.
            return;
        }

        AnalyticsHelper.sendEvent("Quiz", String.format("Won %s badge", getPage().getName()));

        BusHelper.getInstance().post(new BadgeAchievedEvent());

        // Show the "rate this app" prompt after the third won quiz.
        int completedCount = 0;
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The win count is kept under "rate_this_app", and commit writes it before the threshold
        // check.
        completedCount = mPrefs.getInt("rate_this_app", 0);
        ++completedCount;
        mPrefs.edit().putInt("rate_this_app", completedCount).commit();
        // The check is == rather than >=, so the prompt is offered only on the exact third win;
        // later wins raise the count past 3 and never match again.
        if (completedCount == 3)
        {
            showRateThisApp();
        }
    }

    private void showRateThisApp()
    {
        final Context mContext = getActivity();
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Once "No thanks" has been chosen, the dialog is never built again.
        if (!mPrefs.getBoolean("dont_rate_this_app", false))
        {
            AlertDialog.Builder ratethisDialog = new AlertDialog.Builder(mContext);
            ratethisDialog.setTitle("Rate " + mContext.getString(R.string.app_name));
            ratethisDialog.setMessage("If you enjoy using " + mContext.getString(R.string.app_name) + ", please take a moment to rate it.");
            ratethisDialog.setPositiveButton("Rate " + mContext.getString(R.string.app_name), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    Context applicationContext = mContext.getApplicationContext();
                    if (applicationContext != null)
                    {
                        Intent marketLink = new Intent(Intent.ACTION_VIEW);
                        // The market: scheme with this app's package name targets its store
                        // listing; a device with no handler throws ActivityNotFoundException,
                        // which is caught.
                        marketLink.setData(Uri.parse("market://details?id=" + applicationContext.getPackageName()));
                        try
                        {
                            mContext.startActivity(marketLink);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // No app store on the device handles the link
                        }
                    }
                    // The dialog is dismissed whether or not the store link opened.
                    dialog.dismiss();
                }
            });

            ratethisDialog.setNegativeButton("No thanks", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    // The refusal is stored, and showRateThisApp checks it every time before
                    // building the dialog.
                    prefs.edit().putBoolean("dont_rate_this_app", true).commit();

                    dialog.dismiss();
                }
            });
            ratethisDialog.show();
        }
    }
}
