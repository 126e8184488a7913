// Stand-in for Google Play services' GCM network task scheduler (not served), written from this project's callers.
package com.google.android.gms.gcm;

/**
 * A task that repeats with a period in seconds.
 */
public class PeriodicTask extends Task {

    final long periodSecs;

    PeriodicTask(Builder builder) {
        super(builder);
        periodSecs = builder.periodSecs;
    }

    public static class Builder extends Task.Builder<PeriodicTask.Builder> {

        private long periodSecs;

        public Builder setPeriod(long periodSecs) {
            this.periodSecs = periodSecs;
            return this;
        }

        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
