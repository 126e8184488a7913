package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Google Analytics tracker: keeps every hit sent, with the screen name set at the
 * time ("screen") and, on the first hit after it was set, the campaign link ("campaign").
 */
public class Tracker {

    private final List<Map<String, String>> sent = new ArrayList<>();
    private String screenName;
    private Uri campaign;

    /**
     * These settings are ignored here; the real tracker applies them to its hits.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enabled) {
    }

    public void setSessionTimeout(long seconds) {
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void setCampaignParamsOnNextHit(Uri campaign) {
        this.campaign = campaign;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("screen", screenName);
        if (campaign != null) {
            hit.put("campaign", campaign.toString());
            campaign = null;
        }
        sent.add(hit);
    }

    /**
     * The hits sent so far, oldest first.
     */
    public synchronized List<Map<String, String>> getSent() {
        return new ArrayList<>(sent);
    }
}
