/*
 * Resolves incident entries and their drawables, and supplies the incident data behind the report
 * screen. getIncidentData prefers server data from Crowdsourcing. Failing that, it uses a
 * Gson-parsed cached JSON file, kept in fallbackIncidentData after the first successful parse.
 * Failing both, it builds an IncidentData holding only generic thank-you strings. Whenever server
 * data is missing it also starts a single background fetch, guarded by the shared
 * isFetchingIncidents flag. getImageResource maps an incident's image name to a drawable named
 * "incident_<name>", falling back to "incident_generic".
 */
package com.garmerex.gdpc.main.hzd.report.helper;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garmerex.crowdsourcing.Crowdsourcing;
import com.garmerex.crowdsourcing.CubeLog;
import com.garmerex.crowdsourcing.model.incident.Incident;
import com.garmerex.crowdsourcing.model.incident.IncidentData;
import com.garmerex.crowdsourcing.model.incident.IncidentGenerics;
import com.garmerex.storm.ContentSettings;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * Static helper class for accessing incident data.
 *
 * This class is used to help draw the views shown in the Report Incident screen.
 */
public class IncidentHelper {
    /**
     * Created lazily on the first parse of the cached file and reused by later parses.
     */
    private static Gson gson;

    /**
     * True from the start of a fetch until any one of its three callbacks runs, so getIncidentData
     * never starts a second fetch while one is pending.
     */
    private static boolean isFetchingIncidents = false;
    /**
     * First successful parse of the cached incidents file; once set, every later call returns it
     * without reading the file again.
     */
    private static IncidentData fallbackIncidentData;

    /**
     * Example: image "Flash Flood" becomes "flash_flood" and is looked up as drawable
     * "incident_flash_flood". If that lookup gives 0, or the incident or its image is null or
     * empty, "incident_generic" is used instead. The result is 0 only if that drawable is absent
     * too.
     */
    public static int getImageResource(@NonNull Context context, @Nullable Incident incident) {
        int imageResId = 0;

        if (incident != null) {
            String image = incident.getImage();

            if (!TextUtils.isEmpty(image)) {
                // Drawable names are lower case with underscores, so the name is normalised; only
                // spaces are replaced and other characters are kept as they are.
                image = image.toLowerCase().replace(" ", "_");
                imageResId = getIncidentResourceIdentifier(context, image);
            }

            if (imageResId != 0) {
                return imageResId;
            }
        }

        imageResId = getIncidentResourceIdentifier(context, "generic");
        return imageResId;
    }

    /**
     * getIdentifier returns 0 when no drawable of that name exists in the app package, and callers
     * read 0 as not found.
     */
    private static int getIncidentResourceIdentifier(@NonNull Context context, @NonNull String incidentName) {
        return context.getResources().getIdentifier("incident_" + incidentName,
                "drawable", context.getPackageName());
    }

    /**
     * Linear scan returning the first incident whose id matches ignoring case, so "FLOOD" finds
     * "flood"; null when either argument is null or nothing matches.
     */
    public static Incident getIncidentForId(@Nullable String id, @Nullable IncidentData incidentData) {
        if (id != null && incidentData != null) {
            for (Incident item : incidentData.getIncidents()) {
                if (item.getId().equalsIgnoreCase(id)) {
                    return item;
                }
            }
        }

        return null;
    }

    @Nullable
    public static IncidentData getIncidentData(Context context) {
        IncidentData incidentData = Crowdsourcing.getIncidentData(context);

        if (incidentData != null) {
            CubeLog.i("Using incident data from the JSON file provided by the server");
        } else {
            // The cached file is read at most once successfully per process, since
            // getFallbackIncidentData returns its cached copy after that.
            incidentData = getFallbackIncidentData(context); // this is the incident data stored in the fallback data/incidents.json file of the cached content
            if (incidentData != null) {
                CubeLog.i("Using fallback incident data as the JSON provided by the server is empty");
            } else {
                CubeLog.i("We don't have any data in the JSON file provided by the server, or any fallback incident data in a local JSON file. Use hardcoded strings instead.");
                // Last resort: incident data with only the generic thanks title and body, keyed to
                // the current locale's language; no incidents are set, so lookups by id find
                // nothing.
                incidentData = new IncidentData();
                IncidentGenerics incidentGenerics = new IncidentGenerics();
                Map<String, String> thanksTitleMap = LocalisedStringHelper.createDefaultStringMapping("Thank you for reporting incident(s) for your location.");
                incidentGenerics.setThanksTitle(thanksTitleMap);
                Map<String, String> thanksBodyMap = LocalisedStringHelper.createDefaultStringMapping("This information will be used by the Red Cross and its partners to improve its response.");
                incidentGenerics.setThanksBody(thanksBodyMap);
                incidentData.setGenerics(incidentGenerics);
            }

            // Whichever fallback was chosen is returned at once; the fetch below runs without
            // being waited for.
            if (isFetchingIncidents) {
                CubeLog.i("We are already getting incident data from the sever, there's no need to do anything...");
            } else {
                CubeLog.i("We don't have any incident data from the server, so let's go and get some...");
                isFetchingIncidents = true;
                // Every outcome clears the flag, so a failed or timed-out fetch is started again
                // on the next call that finds no server data.
                Crowdsourcing.fetchIncidents(context, new Crowdsourcing.AsyncRequestListener() {
                    @Override
                    public void onSuccess() {
                        isFetchingIncidents = false;
                    }

                    @Override
                    public void onTimeout() {
                        isFetchingIncidents = false;
                    }

                    @Override
                    public void onFailure(@Nullable Exception e) {
                        isFetchingIncidents = false;
                    }
                });
            }
        }
        return incidentData;
    }

    /**
     * Returns null when resources or assets are missing, the file cannot be loaded or parsed, or
     * it parses to null. Only a successful parse is cached, so a failed one is tried again on the
     * next call.
     */
    @Nullable
    private static IncidentData getFallbackIncidentData(@NonNull Context context) {
        if (fallbackIncidentData != null) {
            return fallbackIncidentData;
        }

        Resources resources = context.getResources();

        // Without resources or assets the cached file is not attempted, and nothing is cached, so
        // a later call tries again.
        if (resources == null || resources.getAssets() == null) {
            return null;
        }

        IncidentData incidentData = null;
        InputStream dataInputStream = null;

        try {
            // Any loading error is printed and leaves the stream null, which makes this method
            // return null.
            dataInputStream = ContentSettings.getInstance().getFileFactory().loadFromUri(Uri.parse("cache://data/incidents.json"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dataInputStream != null) {
            if (gson == null) {
                gson = new Gson();
            }
            try {
                // A parse error is printed and leaves incidentData null; the finally block closes
                // the stream whether parsing succeeded or not.
                incidentData = gson.fromJson(new InputStreamReader(dataInputStream), IncidentData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } finally {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                }
            }

            if (incidentData != null) {
                fallbackIncidentData = incidentData;
            } else {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return incidentData;
    }
}
