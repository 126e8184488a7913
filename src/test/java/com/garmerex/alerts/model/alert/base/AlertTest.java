package com.garmerex.alerts.model.alert.base;

import android.app.Application;

import com.garmerex.alerts.controller.builder.AlertBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertTest {

    private static String issuedLine(long millisAgo) {
        String effective = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(System.currentTimeMillis() - millisAgo));
        return AlertBuilder.buildAlert("{\"event\":40,\"category\":4,\"feed\":\"noaa\",\"timestamps\":{\"effective\":\"" + effective + "\"}}")
                .getDisplayLine3();
    }

    @Test
    public void saysHowLongAgoAndByWhomItWasIssued() {
        assertEquals("Issued 5 minutes ago by noaa", issuedLine(5 * 60000L + 30000L));
    }
}
