package com.garmerex.gdpc.controller.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.gdpc.view.delegate.AlertDelegate;
import com.garmerex.gdpc.view.delegate.AlertExpiredDelegate;
import com.garmerex.gdpc.view.delegate.AlertPinnedDelegate;
import com.garmerex.gdpc.view.delegate.base.AdapterDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** A list adapter which exposes various types of Alert for use in a List */
public class AlertsAdapter extends DelegateAdapter<Alert> {

    /** Type for storing Alert view */
    public static final int TYPE_ALERT = 0;
    /** Type for storing expired Alert view */
    public static final int TYPE_EXPIRED_ALERT = 1;
    /** Type for storing pinned Alert view */
    public static final int TYPE_PINNED_ALERT = 2;

    /** The list of Alerts stored by this adapter */
    private List<Alert> alerts = new ArrayList<>();
    /** The listener to notify when we have hit the end of the page */
    protected PageListener pageListener;
    /** The number of items to include in a "page". Defaults to 20. */
    private int pageCount = 20;

    /**
     * Default Constructor
     *
     * @param context Parent Context
     */
    public AlertsAdapter(Context context) {
        super(context);
    }

    /** Getters and Setters */
    public List<Alert> getAlerts() {
        return alerts;
    }
    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }
    public int getPageCount() {
        return pageCount;
    }

    public void setAlerts(List<Alert> alerts) {
        this.alerts.clear();
        //Sort the array so that the pinned straight go to the top
        int pinnedCount = 0;
        for(int i = 0; i < alerts.size(); i++) {
            if(alerts.get(i).getOptions().isPinned()) {
                Collections.swap(alerts, i, pinnedCount);
                pinnedCount++;
            }
        }
        // Items are copied into this adapter's own list, so later changes to the caller's list do
        // not reach the adapter.
        this.alerts.addAll(alerts);
    }

    public void appendAlerts(Collection<Alert> alerts) {
        this.alerts.addAll(alerts);
        // After appending, the whole list is partitioned again so newly added pinned alerts move
        // ahead of all unpinned ones, including earlier pages.
        int pinnedCount = 0;
        for(int i = 0; i < this.alerts.size(); i++) {
            if(this.alerts.get(i).getOptions().isPinned()) {
                Collections.swap(this.alerts, i, pinnedCount);
                pinnedCount++;
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void getViewTypes(SparseArray<AdapterDelegate> toFill) {
        toFill.put(TYPE_ALERT, new AlertDelegate(this));
        toFill.put(TYPE_EXPIRED_ALERT, new AlertExpiredDelegate(this));
        toFill.put(TYPE_PINNED_ALERT, new AlertPinnedDelegate(this));
    }

    /** {@inheritDoc} */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Check for end of list
        if (pageListener != null) {
            // Paging fires once a row within half a page of the end is shown. With pageCount 20
            // and 50 alerts, triggerIndex is 40, so rows 40 to 49 each call onEndReached.
            int triggerIndex = getCount() - (pageCount / 2);

            // Lists shorter than a page never trigger. With 15 alerts, triggerIndex is 5, below
            // 10, so there is no call. Scrolling can call the listener many times, one per
            // qualifying row.
            if (triggerIndex >= (pageCount / 2) && position >= triggerIndex) {
                pageListener.onEndReached();
            }
        }

        return super.getView(position, convertView, parent);
    }

    /** {@inheritDoc} */
    @Override
    public int getItemViewType(int position) {
        // Pinned takes precedence over expired, so a pinned expired alert uses the pinned
        // delegate.
        return alerts.get(position).getOptions().isPinned() ? TYPE_PINNED_ALERT :
                alerts.get(position).isExpired() ? TYPE_EXPIRED_ALERT: TYPE_ALERT;
    }

    /** {@inheritDoc} */
    @Override
    public int getCount() {
        return alerts.size();
    }

    /** {@inheritDoc} */
    @Override
    public Object getItem(int position) {
        return alerts.get(position);
    }

    /** {@inheritDoc} */
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when setAlerts or appendAlerts reorders the list.
        return position;
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /** Interface to listen for end of page triggers */
    public interface PageListener {
        void onEndReached();
    }
}
