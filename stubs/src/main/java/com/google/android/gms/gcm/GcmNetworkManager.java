// Stand-in for Google Play services' GCM network task scheduler (not served), written from this project's callers.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Schedules tasks. A scheduler is a host service: this one starts the task's service right away with the
 * task's tag, and the service runs the task off the main thread. A periodic task's service is started again
 * each period on a timer of the main looper; scheduling a task again under its tag replaces its timer.
 */
public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    private static final Handler timer = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> periodic = new HashMap<>();

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    /**
     * A new manager each call, where the real getInstance returns one shared instance.
     */
    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context);
    }

    public void schedule(final Task task) {
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                context.startService(new Intent(GcmTaskService.ACTION_TASK_READY)
                        .setClass(context, task.service)
                        .putExtra(GcmTaskService.EXTRA_TAG, task.tag));
                if (task instanceof PeriodicTask) {
                    timer.postDelayed(this, ((PeriodicTask) task).periodSecs * 1000);
                }
            }
        };
        if (task instanceof PeriodicTask) {
            timer.removeCallbacks(periodic.put(task.tag, run));
        }
        run.run();
    }
}
