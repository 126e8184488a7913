package net.atomcode.bearing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Part of the replacement of the Bearing location library: a running request that can be cancelled, after which its
 * listener hears nothing more. Answers are posted to the main thread.
 */
public abstract class BearingTask {

    protected final Context context;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected volatile boolean cancelled;

    protected BearingTask(Context context) {
        this.context = context;
    }

    public abstract BearingTask start();

    public void cancel() {
        cancelled = true;
        handler.removeCallbacksAndMessages(null);
    }
}
