// Stand-in for Google Play services' GCM network task scheduler (not served), written from this project's callers.
package com.google.android.gms.gcm;

/**
 * A task that repeats with a period in seconds.
 */
public class PeriodicTask extends Task {

    PeriodicTask(Builder builder) {
        super(builder);
    }

    public static class Builder extends Task.Builder<PeriodicTask.Builder> {

        public Builder setPeriod(long periodSecs) {
            return this;
        }

        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
