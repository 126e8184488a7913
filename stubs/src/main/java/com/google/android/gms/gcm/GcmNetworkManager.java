// Stand-in for Google Play services' GCM network task scheduler (not served), written from this project's callers.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Schedules tasks. A scheduler is a host service: this one starts the task's service right away with the
 * task's tag, and the service runs the task off the main thread.
 */
public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context);
    }

    public void schedule(Task task) {
        context.startService(new Intent(GcmTaskService.ACTION_TASK_READY)
                .setClass(context, task.service)
                .putExtra(GcmTaskService.EXTRA_TAG, task.tag));
    }
}
