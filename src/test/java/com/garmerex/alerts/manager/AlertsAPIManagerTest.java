package com.garmerex.alerts.manager;

import android.app.Application;
import android.os.Looper;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.model.Device;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.User;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.alerts.model.alert.usgs.Earthquake;
import com.garmerex.gdpc.controller.handler.AlertDetailsResponseHandler;
import com.garmerex.gdpc.controller.handler.AlertsResponseHandler;
import com.garmerex.gdpc.controller.handler.CreateUserResponseHandler;
import com.garmerex.gdpc.controller.handler.UserResponseHandler;
import com.garmerex.gdpc.controller.handler.base.Responsable;
import com.garmerex.gdpc.controller.handler.base.ResponseHandler;
import com.garmerex.geojson.Circle;
import com.garmerex.geojson.Point;
import com.garmerex.standin.AlertsHandler;
import com.garmerex.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertsAPIManagerTest {

    /**
     * What a handler delivers to its fragment
     */
    private static class Delivery<T> implements Responsable<T> {
        T results;
        boolean more;
        boolean delivered;

        @Override
        public void handleResponse(T results, boolean more) {
            this.results = results;
            this.more = more;
            delivered = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.register("alerts.example", new AlertsHandler(Paths.get(getClass().getResource("/standin/alerts.json").toURI())));
        // As MainApplication sets them at start
        ModuleSettings.ALERTS_BASE_URL = "https://alerts.example/";
        ModuleSettings.ALERTS_VERSION = "v1.1/";
    }

    /**
     * Runs the main looper, where the answers are delivered, until done
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static MonitoredLocation location(String name, double lng, double lat) {
        MonitoredLocation location = new MonitoredLocation();
        location.setName(name);
        location.setRegion(new Circle(lng, lat, 10000));
        return location;
    }

    private static User user(MonitoredLocation... locations) {
        Device device = new Device();
        device.setIdentifier("device-1");
        User user = new User();
        user.setDevices(new Device[]{device});
        user.setLocations(locations);
        return user;
    }

    /**
     * Creates the user on the server as SetupActivity does, then stores its locations
     */
    private static User createUser(MonitoredLocation... locations) throws InterruptedException {
        User user = user();
        final boolean[] finished = new boolean[2];
        CreateUserResponseHandler created = new CreateUserResponseHandler() {
            @Override
            public void onFinish(boolean failed) {
                super.onFinish(failed);
                finished[0] = true;
            }
        };
        AlertsAPIManager.getInstance().createUser(user, created);
        await(() -> finished[0]);
        user.setId(created.getId());

        user.setLocations(locations);
        AlertsAPIManager.getInstance().updateUserLocations(user, new ResponseHandler() {
            @Override
            public void onFinish(boolean failed) {
                super.onFinish(failed);
                assertFalse(failed);
                finished[1] = true;
            }
        });
        await(() -> finished[1]);
        return user;
    }

    private static Delivery<List<Alert>> activeAlerts(User user, Long timestamp, int start, int end) throws InterruptedException {
        Delivery<List<Alert>> delivery = new Delivery<>();
        AlertsResponseHandler handler = new AlertsResponseHandler();
        handler.attach(delivery);
        AlertsAPIManager.getInstance().getUserActiveAlerts(user, timestamp, start, end, handler);
        await(() -> delivery.delivered);
        return delivery;
    }

    @Test
    public void createUserAnswersTheStoredUser() throws InterruptedException {
        final boolean[] finished = {false};
        UserResponseHandler handler = new UserResponseHandler() {
            @Override
            public void onFinish(boolean failed) {
                super.onFinish(failed);
                finished[0] = true;
            }
        };
        AlertsAPIManager.getInstance().createUser(user(location("Home", -0.1276, 51.5072)), handler);
        await(() -> finished[0]);

        assertEquals(200, handler.getConnectionInfo().responseCode);
        User user = handler.getUser();
        assertFalse(user.getId().isEmpty());
        assertEquals("device-1", user.getDevices()[0].getIdentifier());
        Circle region = (Circle) user.getLocations()[0].getRegion();
        assertEquals(10000, region.getRadius(), 0);
        assertEquals(51.5072, region.getCoordinates().getLatitude(), 0);
    }

    @Test
    public void aSecondPageIsAskedForWhenContentRangeSaysMoreExist() throws Exception {
        User user = createUser(location("Home", -0.1276, 51.5072), location("Tokyo", 139.69, 35.68));

        Delivery<List<Alert>> first = activeAlerts(user, null, 0, 0);
        assertEquals("quake-tokyo", first.results.get(0).getId());
        assertEquals("Tokyo", first.results.get(0).getLocation().getName());
        assertTrue(first.more);

        // As AlertListFragment does, the next page is bounded by the newest effective time of the first
        long newest = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(first.results.get(0).getTimestamps().getEffective()).getTime();
        Delivery<List<Alert>> second = activeAlerts(user, newest, 1, 1);
        assertEquals(1, second.results.size());
        assertEquals("flood-thames", second.results.get(0).getId());
        assertEquals("Home", second.results.get(0).getLocation().getName());
        assertFalse(second.more);
    }

    @Test
    public void aServerErrorReachesTheHandlerAsAFailure() throws InterruptedException {
        User unknown = user();
        unknown.setId("unknown");
        final boolean[] failure = {false, false};
        AlertsAPIManager.getInstance().updateUserLocations(unknown, new ResponseHandler() {
            @Override
            public void onFinish(boolean failed) {
                super.onFinish(failed);
                failure[0] = failed && getConnectionInfo().responseCode == 404;
                failure[1] = true;
            }
        });
        await(() -> failure[1]);
        assertTrue(failure[0]);

        Delivery<List<Alert>> page = activeAlerts(unknown, null, 0, 19);
        assertNull(page.results);
        assertFalse(page.more);
    }

    @Test
    public void alertDetailsAnswerABuiltAlert() throws InterruptedException {
        Delivery<Alert> delivery = new Delivery<>();
        AlertDetailsResponseHandler handler = new AlertDetailsResponseHandler();
        handler.attach(delivery);
        AlertsAPIManager.getInstance().getAlertDetails("quake-tokyo", handler);
        await(() -> delivery.delivered);

        Earthquake alert = (Earthquake) delivery.results;
        assertEquals("Earthquake near Tokyo", alert.getDescription());
        assertEquals(50000, ((Circle) alert.getRegion()).getRadius(), 0);
        assertEquals(139.7, ((Point) alert.getMarker()).getCoordinates().getLongitude(), 0);
        assertTrue(alert.isActive());
    }
}
