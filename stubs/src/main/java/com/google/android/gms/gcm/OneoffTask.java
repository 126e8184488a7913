// Stand-in for Google Play services' GCM network task scheduler (not served), written from this project's callers.
package com.google.android.gms.gcm;

/**
 * A task that runs once.
 */
public class OneoffTask extends Task {

    OneoffTask(Builder builder) {
        super(builder);
    }

    public static class Builder extends Task.Builder<OneoffTask.Builder> {

        public Builder setExecutionWindow(long windowStartSecs, long windowEndSecs) {
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
