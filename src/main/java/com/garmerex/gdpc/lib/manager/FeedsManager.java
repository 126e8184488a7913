package com.garmerex.gdpc.lib.manager;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.garmerex.gdpc.model.Feed;
import com.garmerex.storm.ContentSettings;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The alert feeds (sources) the app knows, read from the content's data/feeds.json, with the
 * events each one covers.
 */
public class FeedsManager
{
    private static FeedsManager instance;

    /**
     * Starts empty, so lookups before initialise, or after a failed first read, find nothing
     * instead of failing.
     */
    private Feed[] feeds = new Feed[0];

    public static FeedsManager getInstance()
    {
        if (instance == null) {
            instance = new FeedsManager();
        }

        return instance;
    }

    /**
     * Reads the feeds again from the current content; a missing or unreadable file is logged and
     * the feeds read before are kept.
     */
    public void initialise(Context context)
    {
        try (InputStream stream = ContentSettings.getInstance().getFileFactory().loadFromUri(Uri.parse("cache://data/feeds.json"))) {
            if (stream != null) {
                Feed[] read = new Gson().fromJson(new InputStreamReader(stream, "UTF-8"), Feed[].class);
                // Gson gives null for an empty file. The feeds read before are then kept.
                if (read != null) {
                    feeds = read;
                }
            }
        } catch (Exception e) {
            Log.e("FeedsManager", "Cannot read the feeds", e);
        }
    }

    /**
     * @return the feeds covering the event, empty when none does
     */
    public List<Feed> getFeedsForEventId(int eventId)
    {
        List<Feed> result = new ArrayList<>();
        for (Feed feed : feeds) {
            if (feed.getEvents().contains(eventId)) {
                result.add(feed);
            }
        }

        return result;
    }

    /**
     * @return the feed with the code (in any case), or null
     */
    public Feed getFeedForCode(String code)
    {
        for (Feed feed : feeds) {
            // equalsIgnoreCase(null) is false, so a null code matches no feed and gives null.
            if (feed.getCode().equalsIgnoreCase(code)) {
                return feed;
            }
        }

        return null;
    }
}
