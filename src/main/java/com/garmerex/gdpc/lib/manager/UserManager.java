package com.garmerex.gdpc.lib.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.garmerex.alerts.manager.ZonesManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.User;
import com.garmerex.alerts.model.regions.Zone;
import com.garmerex.gdpc.model.AlertZoneDifference;
import com.garmerex.geojson.GeoJson;
import com.garmerex.geojson.Point;
import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.util.lib.resolver.Resolver;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton holding the current user, per-location zone differences and a seen flag.
 * Reached only through getInstance(); nothing here synchronises access.
 */
public class UserManager {

    /**
     * Instance of UserManager
     */
    private static UserManager instance;

    /**
     * Keyed by MonitoredLocation, so lookups depend on that class's equals/hashCode. Entries are
     * only ever added here, never cleared, so results of earlier calculations stay in the map.
     */
    private Map<MonitoredLocation, AlertZoneDifference> difference;

    /**
     * Current User instance
     */
    private User user;

    /**
     * Flag to check whether the difference in zones has been checked
     */
    private boolean seenDifference = false;

    /**
     * Set current user instance
     */
    public void setUser(User user)
    {
        this.user = user;
    }

    /**
     * Fetch instance of UserManager
     *
     * @return instance of UserManager
     */
    public static UserManager getInstance()
    {
        // Lazy creation is not thread-safe; two threads racing here could each build a separate
        // instance.
        if (instance == null) {
            instance = new UserManager();
        }

        return instance;
    }

    /**
     * Initialise User
     */
    public void initialise(Context context)
    {
        // Reads the persisted account from the app's private files directory; the same path is
        // written by save().
        if (CacheManager.getInstance().fileExists(context.getFilesDir().getAbsoluteFile() + "/account")) {
            user = CacheManager.getInstance().readFileAsObject(context.getFilesDir().getAbsoluteFile() + "/account", User.class);

            // A file that exists but cannot be read as a User is replaced with a fresh User and
            // overwritten on disk.
            if (user == null) {
                user = new User();
                save(context);
            }
        } else {
            user = new User();
            save(context);
        }
    }

    /**
     * Fetch User instance
     *
     * @return user instance
     */
    public User getUser()
    {
        // Never returns null, but a User created here is not persisted until save() is called.
        if (user == null) {
            user = new User();
        }

        return user;
    }

    public void save(Context context)
    {
        // Persists whatever getUser() returns, so calling this before initialise() writes an empty
        // User.
        CacheManager.getInstance().writeFile(context.getFilesDir().getAbsoluteFile() + "/account", getUser());
    }

    public Map<MonitoredLocation, AlertZoneDifference> getZonesDifference() {
        if (difference == null) {
            difference = new HashMap<MonitoredLocation, AlertZoneDifference>();
        }
        return difference;
    }

    /**
     * Compares the previously stored zones file against the current cached zones.json. If the
     * cache resolver returns no URI, nothing is compared and the difference map is left unchanged.
     */
    public void calculateDifferenceInZones(Context context) {

        String cachePath = context.getFilesDir().getAbsoluteFile() + "/zones";
        Resolver resolver = ContentSettings.getInstance().getUriResolvers().get("cache");
        Uri currentPath = resolver.resolveUri(Uri.parse("cache://data/zones.json"));

        if (currentPath != null) {
            calculateDifferenceInZones(cachePath, currentPath.toString());
        }
    }

    /**
     * Check whether there has been in change in allowed types at any monitored location
     * @param cachedPath Current cache zones file
     * @param currentPath Zones file to compare cache against
     * @return Map of locations with their differences
     */
    public Map<MonitoredLocation, AlertZoneDifference> calculateDifferenceInZones(String cachedPath, String currentPath)
    {
        // Both zone sets are parsed only when the downloaded file is newer than the stored copy;
        // otherwise the existing map is returned as is.
        if (hasZonesBeenUpdated(cachedPath, currentPath)) {
            GsonBuilder builder = new GsonBuilder();
            GeoJson.registerAdapters(builder);
            Gson gson = builder.create();

            // An empty or unparsable stored file aborts with null rather than an empty map, and
            // the stored copy is not refreshed.
            Zone[] zonesCache = gson.fromJson(CacheManager.getInstance().readFileAsString(cachedPath), Zone[].class);
            if (zonesCache == null || zonesCache.length == 0)
                return null;

            for (MonitoredLocation location : user.getLocations()) {
                // Each location's region is cast to Point, so a non-point region throws
                // ClassCastException here.
                List<Integer> previouslyAllowedTypes = ZonesManager.getInstance().getAllowedTypesAtPoint((Point) location.getRegion(), DisasterManager.getInstance().getAllEventIds(), zonesCache);
                List<Integer> currentlyAllowedTypes = ZonesManager.getInstance().getAllowedTypesAtPoint((Point) location.getRegion(), DisasterManager.getInstance().getAllEventIds());

                // Locations with no previously allowed types are skipped, so types that appear for
                // the first time there are never reported.
                if ((previouslyAllowedTypes != null && previouslyAllowedTypes.size() > 0) && currentlyAllowedTypes != null) {
                    AlertZoneDifference diff = new AlertZoneDifference();
                    for (Integer type : previouslyAllowedTypes) {
                        if (currentlyAllowedTypes.contains(type)) {
                            // Matched types are removed from the current list so that only newly
                            // allowed types remain for the loop below. This mutates the list
                            // returned by ZonesManager.
                            currentlyAllowedTypes.remove(type); // already has, prevent adding to new
                        } else {
                            diff.addRemovedType(type);
                        }
                    }

                    for (Integer type : currentlyAllowedTypes) {
                        diff.addNewType(type);
                    }

                    // Only locations whose allowed types actually changed get an entry.
                    if (diff.getAddedTypes().size() != 0 || diff.getRemovedTypes().size() != 0)
                        getZonesDifference().put(location, diff);
                }

            }

            // Overwrites the stored copy with the current zones, so the next comparison starts
            // from this baseline.
            setZonesCache(cachedPath, ZonesManager.getInstance().getZones());
        } else if (!new File(cachedPath).exists()) {
            // The first stored copy: later content updates are compared against it.
            setZonesCache(cachedPath, ZonesManager.getInstance().getZones());
        } else {
            Log.d(ZonesManager.class.getSimpleName(), "Zones have not changed. Continuing.");
        }

        return getZonesDifference();
    }

    public void setZonesCache(String path, Zone[] zones)
    {
        GsonBuilder builder = new GsonBuilder();
        GeoJson.registerAdapters(builder);
        Gson gson = builder.create();
        String zonesJson = gson.toJson(zones, Zone[].class);

        File file = new File(path);

        try {
            // Any write failure is only printed; the stream is not closed on that path, and the
            // previous contents may already have been truncated.
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            out.write(zonesJson.getBytes("UTF-8"));
            out.flush();
            out.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flag to check whether zones have already been cached and whether there's more up-to-date data
     * @param cachePath Path to the cached zones file
     * @param downloadPath Path to the latest zones file
     * @return true if the latest zones file is newer than the cached one
     */
    public boolean hasZonesBeenUpdated(String cachePath, String downloadPath) {
        // Check for existence of common/zones
        File existing = new File(cachePath);
        // With no stored copy there is nothing to diff against, so this reports no update.
        if (!existing.exists()) { return false; }

        // Compare timestamp of downloaded and cached zones
        if (!TextUtils.isEmpty(downloadPath)) {
            File downloadedFile = new File(downloadPath);

            // Decided only by file modification time, not content: a newer timestamp on identical
            // data still counts as updated. A missing download file has lastModified 0, so it
            // never counts.
            if (downloadedFile.lastModified() > existing.lastModified()) {
                return true;
            }
        }

        return false;
    }

    public boolean hasSeenDifference() {
        return seenDifference;
    }

    public void setHasSeenDifference(boolean seen) {
        seenDifference = seen;
    }
}
