package com.garmerex.gdpc.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garmerex.gdpc.lib.manager.ToolkitManager.Toolkit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolkitManagerTest {

    @Test
    public void tappingTheStrobeNotificationStopsTheStrobeAndTellsTheToolkitScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ToolkitManager toolkit = ToolkitManager.getInstance();
        toolkit.initialise(Robolectric.setupActivity(Activity.class));

        toolkit.strobeOn();
        toolkit.toggleNotification(Toolkit.STROBE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(toolkit.isStrobeOn());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(toolkit.isStrobeOn());
        assertFalse(toolkit.getFlashLight().isOn());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent told = sent.get(sent.size() - 1);
        assertEquals(ToolkitManager.ACTION_TOOLKIT, told.getAction());
        assertEquals(Toolkit.STROBE, told.getSerializableExtra("toolkit"));

        // Showing it again after the tap shows it, as the screen's switch expects.
        toolkit.toggleNotification(Toolkit.STROBE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}
