package com.garmerex.crowdsourcing;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.garmerex.crowdsourcing.api.ReportEventRequest;
import com.garmerex.crowdsourcing.helper.CacheManager;
import com.garmerex.crowdsourcing.model.Reaction;
import com.garmerex.crowdsourcing.model.incident.IncidentData;
import com.garmerex.geojson.Feature;
import com.garmerex.geojson.Point;
import com.garmerex.standin.CrowdsourcingHandler;
import com.garmerex.standin.StandInServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The crowdsourcing module on its own (a plain Application), against the crowdsourcing server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrowdsourcingTest {

    private static final String API_URL = "http://crowdsourcing.example/";

    private Application app;
    private CrowdsourcingHandler server;

    /**
     * Records how a request ended
     */
    private static class Outcome implements Crowdsourcing.AsyncRequestListener {
        volatile String result;

        public void onSuccess() { result = "success"; }
        public void onTimeout() { result = "timeout"; }
        public void onFailure(Exception e) { result = "failure"; }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted at install, as the manifest asks
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        StandInServer.start();
        server = new CrowdsourcingHandler(new File("stubs/crowdsourcing"));
        StandInServer.register("crowdsourcing.example", server);
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            // Volley and the location manager deliver on the main looper
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        fail("Timed out");
    }

    private Crowdsourcing.PersistableData state() {
        // Crowdsourcing saves its state holding its class's lock
        synchronized (Crowdsourcing.class) {
            return CacheManager.getInstance().read(stateFile(), Crowdsourcing.PersistableData.class);
        }
    }

    private String stateFile() {
        return new File(app.getFilesDir(), "crowdsourcing.bin").getPath();
    }

    private void register(String pushToken) throws InterruptedException {
        Crowdsourcing.register(app, API_URL, "v1.0/", "YOUR_APP_ID", pushToken);
        waitFor(() -> state() != null && state().getDevice() != null && pushToken.equals(state().getDevice().getPushToken()));
    }

    /**
     * Waits for the location request and answers it with the location
     */
    private void feedLocation(double lat, double lng) throws InterruptedException {
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        waitFor(() -> !locations.getLocationUpdateListeners().isEmpty());
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            locations.simulateLocation(location);
        }
    }

    private List<String> scheduledTags() {
        List<String> tags = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            tags.add(intent.getComponent().getShortClassName() + " " + intent.getStringExtra("tag"));
        }
        return tags;
    }

    private static String coordinates(JsonObject feature) {
        return feature.getAsJsonObject("geometry").get("coordinates").toString();
    }

    @Test
    public void registerStoresTheIssuedTokenAndSchedulesTheTasks() throws Exception {
        register("push-1");

        String token = state().getDevice().getAuthToken();
        assertEquals("push-1", server.devices.get(token).get("pushToken").getAsString());
        List<String> tags = scheduledTags();
        assertTrue(tags.toString(), tags.contains("com.garmerex.crowdsourcing.CrowdsourcingLocationService crowdsourcing_location_initial"));
        assertTrue(tags.toString(), tags.contains("com.garmerex.crowdsourcing.CrowdsourcingIncidentsService crowdsourcing_incident_initial"));
        assertTrue(tags.toString(), tags.contains("com.garmerex.crowdsourcing.CrowdsourcingLocationService crowdsourcing_location_recurring"));
        assertTrue(tags.toString(), tags.contains("com.garmerex.crowdsourcing.CrowdsourcingIncidentsService crowdsourcing_incident_recurring"));
    }

    @Test
    public void registeringWithANewPushTokenUpdatesTheDevice() throws Exception {
        register("push-1");
        String token = state().getDevice().getAuthToken();

        register("push-2");

        assertEquals(1, server.devices.size());
        assertEquals("push-2", server.devices.get(token).get("pushToken").getAsString());
        assertEquals(token, state().getDevice().getAuthToken());
    }

    @Test
    public void reportEventPostsTheFeatureWithItsProperties() throws Exception {
        register("push-1");
        Feature event = new Feature();
        event.setGeometry(new Point(-0.12, 51.5));
        Map<String, Object> properties = new HashMap<>();
        properties.put("eventId", "flood");
        properties.put("text", "Water in the street");
        event.setProperties(properties);
        Outcome outcome = new Outcome();

        Crowdsourcing.reportEvent(app, ReportEventRequest.EventType.FREE_TEXT_EVENT, event, outcome);
        waitFor(() -> outcome.result != null);

        assertEquals("success", outcome.result);
        CrowdsourcingHandler.Report report = server.reports.get(0);
        assertEquals("events/text", report.path());
        assertEquals("[-0.12,51.5]", coordinates(report.body()));
        assertEquals("flood", report.body().getAsJsonObject("properties").get("eventId").getAsString());
        assertEquals("Water in the street", report.body().getAsJsonObject("properties").get("text").getAsString());
    }

    @Test
    public void reportReactionPostsTheReactionWithTheDeviceLocation() throws Exception {
        register("push-1");
        Outcome outcome = new Outcome();

        Crowdsourcing.reportReaction(app, "event-7", new Reaction(true), outcome);
        feedLocation(14.6, 121.0);
        waitFor(() -> outcome.result != null);

        assertEquals("success", outcome.result);
        CrowdsourcingHandler.Report report = server.reports.get(0);
        assertEquals("events/event-7/response", report.path());
        assertEquals(state().getDevice().getId(), report.deviceId());
        assertEquals("{\"type\":\"Boolean\",\"value\":true}", report.body().get("data").toString());
        assertEquals("[121.0,14.6]", coordinates(report.body().getAsJsonObject("location")));
    }

    @Test
    public void fetchIncidentsStoresTheDataAndKeepsItWhenUnchanged() throws Exception {
        register("push-1");
        Outcome first = new Outcome();

        Crowdsourcing.fetchIncidents(app, first);
        waitFor(() -> first.result != null);

        IncidentData data = Crowdsourcing.getIncidentData(app);
        assertEquals("success", first.result);
        assertEquals("YOUR_APP_ID", data.getAppId());
        assertEquals("flood", data.getIncidents().get(0).getId());
        assertEquals("Flood", data.getIncidents().get(0).getName().get("en"));

        // Marks the stored copy: an answer with data would replace it
        Crowdsourcing.PersistableData state = state();
        state.getIncidentData().setUpdatedOn("kept");
        CacheManager.getInstance().write(stateFile(), state);
        Outcome second = new Outcome();

        Crowdsourcing.fetchIncidents(app, second);
        waitFor(() -> second.result != null);

        assertEquals("success", second.result);
        assertEquals("kept", Crowdsourcing.getIncidentData(app).getUpdatedOn());
        assertEquals(data.getSha1(), Crowdsourcing.getIncidentData(app).getSha1());
    }

    @Test
    public void withoutARegisteredDeviceReportsFailAndSendNothing() throws Exception {
        Feature event = new Feature();
        event.setGeometry(new Point(-0.12, 51.5));
        Reaction reaction = new Reaction(false);
        reaction.setLocation(event);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        Outcome eventOutcome = new Outcome(), reactionOutcome = new Outcome(), locationOutcome = new Outcome(), incidentsOutcome = new Outcome();

        Crowdsourcing.reportEvent(app, ReportEventRequest.EventType.PREDEFINED_EVENT, event, eventOutcome);
        Crowdsourcing.reportReaction(app, "event-7", reaction, reactionOutcome);
        Crowdsourcing.reportLocation(app, location, locationOutcome);
        Crowdsourcing.fetchIncidents(app, incidentsOutcome);

        assertEquals("failure", eventOutcome.result);
        assertEquals("failure", reactionOutcome.result);
        assertEquals("failure", locationOutcome.result);
        assertEquals("failure", incidentsOutcome.result);
        assertTrue(server.reports.isEmpty());
    }

    @Test
    public void aTokenTheServerDidNotIssueIsRefused() throws Exception {
        register("push-1");
        // A server that has not registered this device
        server = new CrowdsourcingHandler(new File("stubs/crowdsourcing"));
        StandInServer.register("crowdsourcing.example", server);
        Outcome outcome = new Outcome();

        Crowdsourcing.fetchIncidents(app, outcome);
        waitFor(() -> outcome.result != null);

        assertEquals("failure", outcome.result);
        assertNull(Crowdsourcing.getIncidentData(app));
    }

    @Test
    public void theLocationTaskReportsTheFedLocation() throws Exception {
        register("push-1");
        Intent task = null;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if ("crowdsourcing_location_initial".equals(intent.getStringExtra("tag"))) task = intent;
        }
        assertNotNull(task);

        Robolectric.buildService(CrowdsourcingLocationService.class, task).create().startCommand(0, 1);
        feedLocation(-33.9, 18.4);
        waitFor(() -> !server.reports.isEmpty());

        CrowdsourcingHandler.Report report = server.reports.get(0);
        assertEquals("devices/me/location", report.path());
        assertEquals("[18.4,-33.9]", coordinates(report.body()));
    }
}
