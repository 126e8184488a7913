// Stand-in for Google Play services' GCM network task scheduler (not served), written from this project's callers.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that runs the tasks scheduled for it: each start by {@link GcmNetworkManager} runs
 * {@link #onRunTask(TaskParams)} with the task's tag on a thread of its own. A start without a task runs nothing.
 */
public abstract class GcmTaskService extends Service {

    static final String ACTION_TASK_READY = "com.google.android.gms.gcm.ACTION_TASK_READY";
    static final String EXTRA_TAG = "tag";

    public abstract int onRunTask(TaskParams params);

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null || !ACTION_TASK_READY.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final TaskParams params = new TaskParams(intent.getStringExtra(EXTRA_TAG));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result is ignored; the real scheduler reschedules on RESULT_RESCHEDULE.
                onRunTask(params);
                stopSelf(startId);
            }
        }, "GcmTaskService " + params.getTag()).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
