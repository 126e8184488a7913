package com.garmerex.gdpc.lib.manager;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.garmerex.alerts.model.disaster.Disaster;
import com.garmerex.alerts.model.disaster.DisasterEvent;
import com.garmerex.storm.ContentSettings;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's disasters, read from the content's data/disasters.json into the alerts module's
 * {@link com.garmerex.alerts.manager.DisasterManager}, which keeps them, so both modules see the
 * same ones. Until they are read there are none.
 */
public class DisasterManager
{
    private static DisasterManager instance;

    public static DisasterManager getInstance()
    {
        if (instance == null) {
            instance = new DisasterManager();
        }

        return instance;
    }

    /**
     * This class keeps no disasters of its own. Every call reads the alerts module's instance.
     */
    private com.garmerex.alerts.manager.DisasterManager store()
    {
        return com.garmerex.alerts.manager.DisasterManager.getInstance();
    }

    /**
     * Reads the disasters again from the current content; a missing or unreadable file is logged
     * and the disasters read before are kept.
     */
    public void initialise(Context context)
    {
        try (InputStream stream = ContentSettings.getInstance().getFileFactory().loadFromUri(Uri.parse("cache://data/disasters.json"))) {
            if (stream != null) {
                // Runs only when the content has the file. Otherwise nothing changes.
                store().parse(stream);
            }
        } catch (Exception e) {
            Log.e("DisasterManager", "Cannot read the disasters", e);
        }
    }

    public Disaster[] getDisasters()
    {
        Disaster[] disasters = store().getDisasters();
        // The store can give null before the first read; callers get an empty array instead.
        return disasters != null ? disasters : new Disaster[0];
    }

    /**
     * @return the event, or null when the disaster has no such event
     */
    public DisasterEvent getEventForDisaster(int disasterId, int eventId)
    {
        return store().getEventForDisaster(disasterId, eventId);
    }

    /**
     * @return a new list of every disaster's event ids, which the caller may change
     */
    public List<Integer> getAllEventIds()
    {
        // With no disasters the store is not asked, and a new empty list is returned.
        return getDisasters().length > 0 ? store().getAllEventIds() : new ArrayList<Integer>();
    }
}
