package com.garmerex.gdpc.lib.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.garmerex.gdpc.lib.Alarm;
import com.garmerex.gdpc.lib.FlashLight;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.main.hzd.R;

import java.util.EnumSet;
import java.util.Set;

/**
 * The toolkit's flashlight, strobe and alarm, which keep running when the toolkit screen closes,
 * and the ongoing notification shown for each tool that runs; tapping it switches the tool off.
 */
public class ToolkitManager
{
    /**
     * Broadcast (extra "toolkit") telling an open toolkit screen that a tool was switched off.
     */
    public static final String ACTION_TOOLKIT = "com.garmerex.gdpc.hzd.toolkit";

    private static final String NOTIFICATION_TAG = "toolkit";
    /**
     * Milliseconds between toggles. One on-off flash takes 134 ms, about 7.5 flashes a second.
     */
    private static final long STROBE_INTERVAL = 67;

    private static ToolkitManager instance;

    public enum Toolkit
    {
        FLASH_LIGHT, STROBE, ALARM
    }

    private Context context;
    private FlashLight flashLight;
    private Alarm alarm;
    private boolean strobeOn = false;
    /**
     * The tools whose notification shows. toggleNotification uses it to choose between showing and
     * removing.
     */
    private final Set<Toolkit> shown = EnumSet.noneOf(Toolkit.class);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable strobe = new Runnable()
    {
        @Override
        public void run()
        {
            // Needs initialise to have run, since flashLight is null until then.
            if (flashLight.isOn()) {
                flashLight.turnOff();
            } else {
                flashLight.turnOn();
            }
            // Schedules itself again until strobeOff removes it.
            handler.postDelayed(this, STROBE_INTERVAL);
        }
    };

    public static ToolkitManager getInstance()
    {
        if (instance == null) {
            instance = new ToolkitManager();
        }

        return instance;
    }

    /**
     * Creates the tools once; later calls open the camera again if it was released.
     *
     * @param context a screen's context, which the flashlight shows its errors with
     */
    public void initialise(Context context)
    {
        // The application context is kept, so this singleton holds on to no screen. The flashlight
        // still gets the screen's context.
        this.context = context.getApplicationContext();

        if (flashLight == null) {
            flashLight = new FlashLight(context);
        } else {
            // Reopens the camera when a tool already exists, for example after a screen released
            // it.
            flashLight.init();
        }

        if (alarm == null) {
            alarm = new Alarm(this.context, R.raw.alarm);
        }
    }

    public FlashLight getFlashLight()
    {
        return flashLight;
    }

    public Alarm getAlarm()
    {
        return alarm;
    }

    /**
     * The strobe flashes the flashlight, so while it runs the flashlight is on half the time.
     */
    public boolean isStrobeOn()
    {
        return strobeOn;
    }

    public void strobeOn()
    {
        if (!strobeOn) {
            strobeOn = true;
            // Posted rather than run, so every toggle happens on the main looper.
            handler.post(strobe);
        }
    }

    public void strobeOff()
    {
        if (strobeOn) {
            // Pending toggles are removed before the light is switched off. Otherwise a queued
            // toggle could switch it on again.
            handler.removeCallbacks(strobe);
            flashLight.turnOff();
            strobeOn = false;
        }
    }

    /**
     * Shows the tool's notification, or removes it when it shows.
     */
    public void toggleNotification(Toolkit tool)
    {
        if (shown.contains(tool)) {
            removeNotification(tool);
            return;
        }

        Intent off = new Intent(context, ToolkitBroadcastReceiver.class).putExtra("toolkit", tool);
        // Each tool's ordinal serves as both the notification id and the PendingIntent request
        // code. This keeps the three notifications and their extras apart under
        // FLAG_UPDATE_CURRENT. Reordering Toolkit changes the ids of notifications already shown.
        notifications(context).notify(NOTIFICATION_TAG, tool.ordinal(), new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(LocalisationHelper.localise("_TOOLKIT_" + tool.name().replace("_", "")))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getBroadcast(context, tool.ordinal(), off, PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
        shown.add(tool);
    }

    public void removeNotification(Toolkit tool)
    {
        shown.remove(tool);
        notifications(context).cancel(NOTIFICATION_TAG, tool.ordinal());
    }

    private static NotificationManager notifications(Context context)
    {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Switches off the tool whose notification was tapped and tells an open toolkit screen.
     */
    public static class ToolkitBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Toolkit tool = (Toolkit) intent.getSerializableExtra("toolkit");
            ToolkitManager manager = getInstance();

            // After a restart of the app no tool runs, but its notification may still show.
            if (manager.context != null) {
                if (tool == Toolkit.ALARM) {
                    manager.getAlarm().stop();
                } else {
                    // The strobe is stopped first, then the flashlight is switched off, which
                    // covers a plain flashlight that is on.
                    manager.strobeOff();
                    manager.getFlashLight().turnOff();
                }
            }

            // Runs even without a set-up manager, so a notification left from an earlier run still
            // goes away.
            manager.shown.remove(tool);
            notifications(context).cancel(NOTIFICATION_TAG, tool.ordinal());
            // An open toolkit screen listening for ACTION_TOOLKIT updates its switch.
            context.sendBroadcast(new Intent(ACTION_TOOLKIT).putExtra("toolkit", tool));
        }
    }
}
