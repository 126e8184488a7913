/*
 * Drives registration, incident fetching and reporting of the Crowdsourcing API against a local
 * handler for its host, polling the main looper until a result arrives. Each test starts the
 * server and registers a new CrowdsourcingHandler in setUp; results come back through Outcome, and
 * the device state is read from the file Crowdsourcing persists.
 */
package com.garmerex.crowdsourcing;

import android.app.Application;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The crowdsourcing module on its own (a plain Application), against the crowdsourcing server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrowdsourcingTest {

    /**
     * Its host is the one setUp registers the handler under, so requests to this URL reach that
     * handler.
     */
    private static final String API_URL = "http://crowdsourcing.example/";

    private Application app;
    private CrowdsourcingHandler server;

    /**
     * Records how a request ended
     */
    private static class Outcome implements Crowdsourcing.AsyncRequestListener {
        /**
         * Volatile, since a listener may be called on another thread while waitFor reads it.
         */
        volatile String result;

        public void onSuccess() { result = "success"; }
        public void onTimeout() { result = "timeout"; }
        public void onFailure(Exception e) { result = "failure"; }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInServer.start();
        server = new CrowdsourcingHandler(new File("stubs/crowdsourcing"));
        StandInServer.register("crowdsourcing.example", server);
    }

    /**
     * Polls every 10 ms for up to 10 seconds, then fails the test.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            // Volley and the location manager deliver on the main looper
            shadowOf(Looper.getMainLooper()).idle();
            // The looper is idled before each check so queued callbacks have run.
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

    /**
     * The file Crowdsourcing saves its state to, under the app's files directory.
     */
    private String stateFile() {
        return new File(app.getFilesDir(), "crowdsourcing.bin").getPath();
    }

    private void register(String pushToken) throws InterruptedException {
        Crowdsourcing.register(app, API_URL, "v1.0/", "YOUR_APP_ID", pushToken);
        // Waits until the saved device carries this push token, not merely any device.
        waitFor(() -> state() != null && state().getDevice() != null && pushToken.equals(state().getDevice().getPushToken()));
    }

    @Test
    public void registeringWithANewPushTokenUpdatesTheDevice() throws Exception {
        register("push-1");
        // The auth token the server gave on the first registration.
        String token = state().getDevice().getAuthToken();

        register("push-2");

        // Registering again updated the one device under its old token rather than adding a
        // second.
        assertEquals(1, server.devices.size());
        assertEquals("push-2", server.devices.get(token).get("pushToken").getAsString());
        assertEquals(token, state().getDevice().getAuthToken());
    }

    @Test
    public void fetchIncidentsStoresTheDataAndKeepsItWhenUnchanged() throws Exception {
        register("push-1");
        Outcome first = new Outcome();

        Crowdsourcing.fetchIncidents(app, first);
        // The fetch runs after register, once a device is saved.
        waitFor(() -> first.result != null);

        IncidentData data = Crowdsourcing.getIncidentData(app);
        assertEquals("success", first.result);
        // The stored data carries the app id given at registration.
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
        // The second fetch succeeded yet left the marked copy, so its answer carried no new data;
        // the hash is still the first fetch's.
        assertEquals("kept", Crowdsourcing.getIncidentData(app).getUpdatedOn());
        assertEquals(data.getSha1(), Crowdsourcing.getIncidentData(app).getSha1());

        // A server that refuses the device's token: the request fails and the stored data stays
        StandInServer.register("crowdsourcing.example", new CrowdsourcingHandler(new File("stubs/crowdsourcing")));
        Outcome third = new Outcome();

        Crowdsourcing.fetchIncidents(app, third);
        waitFor(() -> third.result != null);

        assertEquals("failure", third.result);
        // The failure leaves the stored incident data as it was.
        assertEquals("kept", Crowdsourcing.getIncidentData(app).getUpdatedOn());
    }

    @Test
    public void withoutARegisteredDeviceReportsFailAndSendNothing() throws Exception {
        // An event at a point, a reaction placed at that event and an empty GPS location; no
        // device is registered in this test.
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

        // Checked right after the calls, without waitFor, so each listener was told of failure
        // before its call returned.
        assertEquals("failure", eventOutcome.result);
        assertEquals("failure", reactionOutcome.result);
        assertEquals("failure", locationOutcome.result);
        assertEquals("failure", incidentsOutcome.result);
        // No report reached the server.
        assertTrue(server.reports.isEmpty());
    }
}
