package com.garmerex.gdpc.main.hzd.report.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.crowdsourcing.Crowdsourcing;
import com.garmerex.crowdsourcing.CubeLog;
import com.garmerex.crowdsourcing.api.ReportEventRequest;
import com.garmerex.crowdsourcing.location.listen.LocationUpdater;
import com.garmerex.crowdsourcing.location.listen.impl.ActiveGpsLocationUpdater;
import com.garmerex.crowdsourcing.model.incident.Incident;
import com.garmerex.crowdsourcing.model.incident.IncidentType;
import com.garmerex.gdpc.lib.helper.AnalyticsHelper;
import com.garmerex.gdpc.lib.helper.MonitoredLocationHelper;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.fragment.HazardsMapFragment;
import com.garmerex.gdpc.main.hzd.report.ThanksForReportingActivity;
import com.garmerex.gdpc.main.hzd.report.helper.IncidentHelper;
import com.garmerex.gdpc.main.hzd.report.helper.LocalisedStringHelper;
import com.garmerex.gdpc.main.hzd.report.location.LocationState;
import com.garmerex.gdpc.main.hzd.report.location.LocationStateListener;
import com.garmerex.geojson.Feature;
import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.Point;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.util.lib.debug.Debug;
import com.google.android.gms.location.LocationListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The ReportIncidentsConfirmationFragment class allows the user to review the list of incidents
 * they have just chosen to report and where they're located, before sending the report.
 */
@Views.Injectable
public class ReportIncidentsConfirmationFragment extends Fragment implements LocationStateListener
{

    /* # Constants
    ================================================================================================= */

    public static final long LOCATION_UPDATE_TIMEOUT_IN_MILLISECONDS = 30 * 1000;

    /* # View Flipper Indexes
    ================================================================================================= */

    public static final int VIEW_FLIPPER_LOADING_INDEX = 0;
    /**
     * Index 1 of the location switcher is shown once a location is known; the three indexes must
     * match the child order in the switcher's layout.
     */
    public static final int VIEW_FLIPPER_FOUND_INDEX = 1;
    public static final int VIEW_FLIPPER_UNAVAILABLE_INDEX = 2;

    /* # Properties
    ================================================================================================= */

    private ArrayList<Incident> incidentsToReport = new ArrayList<>();
    /**
     * Held so onPause and locationReceived can reach the map; it stays null until
     * onActivityCreated has replaced the map container.
     */
    private HazardsMapFragment mapFragment;
    /**
     * The location timeout running, cancelled when the screen pauses; onResume starts another.
     */
    private Timer timer;

    /* # Views
    ================================================================================================= */

    @Views.InjectView(R.id.report_incident_confirmation_button)
    private Button confirmationButton;

    @Views.InjectView(R.id.reported_incident_item_location_switcher)
    private ViewFlipper switcher;

    @Views.InjectView(R.id.report_confirmation_location)
    private TextView userLocationText;

    /* # Fragment Lifecycle
    ================================================================================================= */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            try
            {
                // The list comes from the "incidents_to_report" extra set by
                // ReportIncidentsFragment; if the cast fails, the empty list from the field
                // initialiser is kept.
                incidentsToReport = (ArrayList<Incident>) bundle.getSerializable("incidents_to_report");
            }
            catch (ClassCastException cast)
            {
                Debug.out("Failed to cast incidents to report");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle bundle)
    {
        /* Inflate, localise and inject the view. */
        View view = layoutInflater.inflate(R.layout.report_incidents_confirmation, container, false);
        LocalisationHelper.localise(view);
        Views.inject(this, view);

        /* Retrieve the incident list container and population. */
        LinearLayout incidentsListContainer = (LinearLayout) view.findViewById(R.id.report_incident_confirmation_list);
        // Rows are built only once here from the list read in onCreate, so later changes to
        // incidentsToReport are not shown.
        createIncidentList(layoutInflater, incidentsListContainer);

        // Starts on the loading child so no stale location text shows before onResume asks for a
        // location.
        locationStateChanged(LocationState.LOADING);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // A new map fragment replaces the container each time the activity is created, so the map
        // never doubles up after a recreate.
        mapFragment = new HazardsMapFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.report_incident_confirmation_map, mapFragment)
                .commit();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The state is reset on every resume because getLocation runs again and may take up to the
        // timeout to answer.
        locationStateChanged(LocationState.LOADING);
        getLocation(this);
    }

    /**
     * Helper method to get the users location
     *
     * @param locationStateListener The object to callback to once the location has been received
     */
    private void getLocation(@NonNull final LocationStateListener locationStateListener)
    {
        // A tracked location whose region is a Point is used as is, with no GPS request; any other
        // region shape falls back to GPS.
        final MonitoredLocation monitoredLocation = MonitoredLocationHelper.getTrackedLocation();
        if (monitoredLocation != null)
        {
            GeoJsonObject geoJsonObject = monitoredLocation.getRegion();
            if(geoJsonObject instanceof Point)
            {
                Point location = (Point)geoJsonObject;
                locationStateListener.locationReceived(location);
                locationStateListener.locationStateChanged(LocationState.FOUND);
            }
            else
            { findLocation(locationStateListener); }
        }
        else
        {
            findLocation(locationStateListener);
        }
    }

    /**
     * Helper method to find the users location using the GPS
     *
     * @param locationStateListener The object to callback to once the location has been received
     */
    private void findLocation(@NonNull final LocationStateListener locationStateListener)
    {
        // Uses the application context so the location updater holds no reference to the
        // fragment's activity.
        Context context = getContext().getApplicationContext();
        final LocationUpdater locationUpdater = new ActiveGpsLocationUpdater(context);
        if(locationUpdater.isAvailable() == false)
        {
            locationStateListener.locationStateChanged(LocationState.UNAVAILABLE);
        }
        else
        {
            try
            {
                // The timer shows UNAVAILABLE after LOCATION_UPDATE_TIMEOUT_IN_MILLISECONDS (30
                // 000 ms) unless a fix arrives first and cancels it.
                final Timer timer = this.timer = new Timer();
                locationUpdater.triggerActiveLocationUpdate(context, new LocationListener()
                {
                    // The listener may be called more than once; this flag makes sure only the
                    // first fix is shown.
                    boolean hasReported = false;

                    @Override
                    public void onLocationChanged(Location location)
                    {
                        // Cancelling the timer first stops the timeout from switching a found
                        // location back to UNAVAILABLE.
                        timer.cancel();
                        if (hasReported == false)
                        {
                            hasReported = true;
                            Point point = new Point(location.getLongitude(), location.getLatitude());
                            locationStateListener.locationReceived(point);
                            locationStateListener.locationStateChanged(LocationState.FOUND);
                        }
                    }
                });

                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // Its one task has run, so the timer's thread is ended.
                        timer.cancel();
                        /* Need to schedule a runnable on the ui thread since the timer
                         * runs on a separate thread from the UI thread */
                        Activity activity = getActivity();
                        // The fragment may be detached by the time the timer fires; with no
                        // activity the timeout does nothing.
                        if (activity != null)
                        {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    locationStateListener.locationStateChanged(LocationState.UNAVAILABLE);
                                }
                            });
                        }
                    }
                }, LOCATION_UPDATE_TIMEOUT_IN_MILLISECONDS);
            }
            catch (UnsupportedOperationException ex)
            {
                // Thrown when the updater cannot start an active request; shown the same way as an
                // updater that is not available.
                locationStateListener.locationStateChanged(LocationState.UNAVAILABLE);
            }
        }
    }

    /**
     * Helper method to create the list of Incident previewed for reporting
     * @param inflater The LayoutInflater allowing the inflation for the incidents layouts
     * @param container The container to host all the different Incidents Previews
     */
    private void createIncidentList(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup container)
    {
        /* For each of the selected incidents. */
        int count = incidentsToReport.size();
        for (int i = 0; i < count; ++i)
        {
            Incident incident = incidentsToReport.get(i);

            /* Inflate the view. */
            View view = inflater.inflate(R.layout.report_incidents_confirmation_item, container, false);
            TextView incidentText = (TextView)view.findViewById(R.id.report_incident_confirmation_item_text);
            // Free text incidents show what the user typed; all others show their name through the
            // localised string lookup.
            if(incident.getType() == IncidentType.FREE_TEXT)
            {
                incidentText.setText(incident.getFreeText());
            }
            else
            {
                String incidentTextStr = LocalisedStringHelper.getString(incident.getName());
                incidentText.setText(incidentTextStr);
            }

            /* Find the image for the incident and set it */
            ImageView incidentImage = (ImageView) view.findViewById(R.id.report_incident_confirmation_item_image);
            int imageRes = IncidentHelper.getImageResource(getContext(), incident);
            incidentImage.setImageResource(imageRes);
            container.addView(view);
        }
    }

    /* # Button Action
    ================================================================================================= */

    /***
     * When this is function is called the user has confirmed that they would like to report the current
     * list of incidents that are in the {@link #incidentsToReport}, send them to the server using the API
     * and then change activity to {@link com.garmerex.gdpc.main.hzd.report.ThanksForReportingActivity} to display thanks.
     */
    @Views.OnClick(R.id.report_incident_confirmation_button)
    private void onReportIncidentConfirmationButtonClicked(@NonNull final View view)
    {
        // Send event to Analytics
        AnalyticsHelper.sendEvent("Crowdsourcing", "Report Button Confirmation Clicked");

        Context context = view.getContext();

        /* Send the incidents to the API to be reported */
        reportIncidentsToAPI(incidentsToReport);

        /* Launch the ThanksForReportingActivity so the user can get their thanks. */
        Intent reportedIncidentsIntent = new Intent(context, ThanksForReportingActivity.class);
        // The whole list is passed to the thanks screen, including free text items with empty text
        // that were not sent.
        reportedIncidentsIntent.putExtra("reported_incidents", incidentsToReport);
        startActivity(reportedIncidentsIntent);
    }

    /***
     * Responsible for reporting the current list of incidents that are in the {@link #incidentsToReport}
     * Will ignore free text incidents with no text.
     *
     * @param incidentsToReport The list of incidents to report.
     */
    private void reportIncidentsToAPI(@NonNull final ArrayList<Incident> incidentsToReport)
    {
        /* Report every incident that the user has selected with one call per incident */
        int count = incidentsToReport.size();
        for (int i = 0; i < count; i++)
        {
            Incident reportedIncident = incidentsToReport.get(i);

            /* Filter out free text incidents with no free text since none should be reported */
            if (reportedIncident.getType() == IncidentType.FREE_TEXT)
            {
                // A free text incident with null or empty text is skipped, so the number of
                // requests can be smaller than the list size.
                if (!TextUtils.isEmpty(reportedIncident.getFreeText()))
                { reportIncidentToAPI(reportedIncident); }
            }
            else
            { reportIncidentToAPI(reportedIncident); }
        }
    }

    /***
     * Makes a call to the Crowdsourcing APi to report a single incident
     *
     * @param incident The incident to report to the API
     */
    private void reportIncidentToAPI(@NonNull final Incident incident)
    {
        /* To begin with add the event ID */
        String eventId = incident.getId();

        /* Creating a feature to add properties */
        Feature event = new Feature();
        event.setType("Feature");

        Map<String, Object> properties = new HashMap<>();
        // Each incident gets its own timestamp taken when its request is built, so one report can
        // hold slightly different times.
        properties.put("timestamp", getTimestamp());
        properties.put("eventId", eventId);
        // Predefined incidents also send "text", which may be null.
        properties.put("text", incident.getFreeText());
        event.setProperties(properties);

        ReportEventRequest.EventType eventType = ReportEventRequest.EventType.PREDEFINED_EVENT;
        if (incident.getType() == IncidentType.FREE_TEXT)
        {
            eventType = ReportEventRequest.EventType.FREE_TEXT_EVENT;
        }
        /* Report the event */
        Crowdsourcing.reportEvent(getContext(), eventType, event, new Crowdsourcing.AsyncRequestListener() {
            @Override
            public void onSuccess()
            {
                CubeLog.i("onSuccess");
                // The name is looked up again on success, so the analytics label follows the
                // current localisation.
                String incidentName = LocalisedStringHelper.getString(incident.getName());
                AnalyticsHelper.sendEvent("Crowdsourcing", "Reported Incident " + incidentName);
            }

            @Override
            public void onTimeout()
            {
                CubeLog.i("onTimeout");
            }

            @Override
            public void onFailure(@Nullable Exception ex)
            {
                CubeLog.i("onFailure");
            }
        });
    }

    /**
     * Convert the current data into the required "timestamp" string for the API Call
     * e.g {@code timestamp: 2013-12-27T12:07:29+00:00}
     *
     * @return The timestamp string required to report incidents.
     */
    private String getTimestamp()
    {
        // The Z pattern gives an offset like +0000; the substring step below turns it into +00:00,
        // e.g. "2013-12-27T12:07:29+0000" becomes "2013-12-27T12:07:29+00:00".
        String sourceFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
        // The formatter uses the device's default time zone, so the offset follows the device; the
        // US locale keeps the digits ASCII whatever the device's language.
        SimpleDateFormat format = new SimpleDateFormat(sourceFormat, Locale.US);
        Date currentTime = new Date(System.currentTimeMillis());
        String currentDateTimeString = format.format(currentTime);
        return  currentDateTimeString.substring(0, currentDateTimeString.length() - 2) + ":" +
                currentDateTimeString.substring(currentDateTimeString.length() - 2);
    }

    /**
     * Creates a new list of {@link Incident} containing the incidents in current selection
     * that aren't of type {@link IncidentType#FREE_TEXT}
     *
     * @return A list of reported incidents that are not of type {@link IncidentType#FREE_TEXT}
     */
    private ArrayList<Incident> getNonFreeTextReportedIncidents()
    {
        ArrayList<Incident> nonFreeTextReportedIncidents = new ArrayList<>();
        int count = incidentsToReport.size();
        for (int i = 0; i < count ; ++i)
        {
            Incident incident = incidentsToReport.get(i);
            if (incident.getType() != IncidentType.FREE_TEXT)
            { nonFreeTextReportedIncidents.add(incident); }
        }
        return nonFreeTextReportedIncidents;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (timer != null)
        { timer.cancel(); }
        // The map is cleared when paused; locationReceived adds the pin again after resume finds
        // the location.
        if (mapFragment != null)
        { mapFragment.clear(); }
    }

    /* # LocationStateListener Interface
    ================================================================================================= */

    @Override
    @UiThread
    public void locationStateChanged(@NonNull LocationState newState)
    {
        switch (newState)
        {
            case LOADING:       { switcher.setDisplayedChild(VIEW_FLIPPER_LOADING_INDEX);        break; }
            case FOUND:         { switcher.setDisplayedChild(VIEW_FLIPPER_FOUND_INDEX);          break; }
            default:            { switcher.setDisplayedChild(VIEW_FLIPPER_UNAVAILABLE_INDEX);    break; }
        }
    }

    @Override
    public void locationReceived(@NonNull Point location)
    {
        /* Show the location as text */
        LngLatAlt ltln = location.getCoordinates();

        // Falls back to raw "lat, lng" text when the geocoder gives nothing, fails, or the
        // fragment is detached.
        String locationText = getLocationString(ltln.getLatitude(), ltln.getLongitude());
        if (!TextUtils.isEmpty(locationText))
        { userLocationText.setText(locationText); }
        else
        { userLocationText.setText(ltln.getLatitude() + ", " + ltln.getLongitude()); }

        /* Create a non-zoomable map */
        if(mapFragment != null)
        {
            mapFragment.enableUserInteraction(false);
            mapFragment.enableZoomControls(false);
            mapFragment.clear();

            // The provider name is left empty because the Location only carries coordinates for
            // the pin.
            Location lastLocation = new Location("");
            lastLocation.setLatitude(location.getCoordinates().getLatitude());
            lastLocation.setLongitude(location.getCoordinates().getLongitude());
            mapFragment.addPin(lastLocation, "", HazardsMapFragment.AnnotationColor.ALERT);
            // Zooms to fit the one pin just added, with no padding and no animation.
            mapFragment.zoomToFit(0, false);
        }
    }

    @Nullable
    private String getLocationString(double latitude, double longitude)
    {
        Context context = getContext();
        if(context == null)
        {
            return null;
        }
        else
        {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            try
            {
                // Geocoder does a blocking lookup; it is called from locationReceived, which runs
                // on the UI thread in both callers.
                List<Address> listAddresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (listAddresses != null && listAddresses.size() > 0)
                {
                    Address address = listAddresses.get(0);
                    String locality = address.getLocality();
                    String postCode = address.getPostalCode();

                    // Builds "LOCALITY, POSTCODE"; when only the postcode is present it is
                    // returned without upper-casing, and an empty string can be returned.
                    String locationString = "";
                    if (!TextUtils.isEmpty(locality))
                    { locationString += locality.toUpperCase(Locale.getDefault()); }

                    if (!TextUtils.isEmpty(postCode))
                    {
                        if (!TextUtils.isEmpty(locationString))
                        { locationString += ", " + postCode.toUpperCase(Locale.getDefault()); }
                        else
                        { locationString = postCode; }
                    }
                    return locationString;
                }
            }
            catch (IOException e)
            {
                return null;
            }
        }
        return null;
    }
}
