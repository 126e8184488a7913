package com.garmerex.gdpc.main.hzd.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garmerex.gdpc.lib.helper.AnalyticsHelper;
import com.garmerex.gdpc.lib.helper.BusHelper;
import com.garmerex.gdpc.model.BadgeAchievedEvent;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.fragment.StormFragment;
import com.squareup.otto.Subscribe;

/**
 * A Storm content page that records an analytics page view and puts the processed page title in
 * the action bar. It also refreshes its list whenever a badge is achieved.
 */
public class ContentFragment extends StormFragment
{
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        BusHelper.getInstance().register(this);

        // A page without a title, a missing action bar, or a host that is not an AppCompatActivity
        // throws here. The exception is only logged, so the page still shows.
        try
        {
            AnalyticsHelper.sendPage(UiSettings.getInstance().getTextProcessor().process(getPage().getTitle()));
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(UiSettings.getInstance().getTextProcessor().process(getPage().getTitle()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        BusHelper.getInstance().unregister(this);
    }

    /**
     * Rebinds the rows so that badge state shown on this page updates after a quiz is won.
     */
    @Subscribe
    public void onBadgeAchieved(BadgeAchievedEvent event)
    {
        getAdapter().notifyDataSetChanged();
    }
}
