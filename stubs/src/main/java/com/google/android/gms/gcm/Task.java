// Stand-in for Google Play services' GCM network task scheduler (not served), written from this project's callers.
package com.google.android.gms.gcm;

/**
 * A task for {@link GcmNetworkManager}: the service that runs it and its tag. The execution windows and network
 * constraints are taken and not modelled; the stand-in's scheduler runs a task as soon as it is scheduled, and a
 * periodic one again each period.
 */
public abstract class Task {

    public static final int NETWORK_STATE_CONNECTED = 0;

    final Class<? extends GcmTaskService> service;
    final String tag;

    /**
     * Service and tag go unchecked; the real builder throws when either is missing.
     */
    Task(Builder<?> builder) {
        service = builder.service;
        tag = builder.tag;
    }

    @SuppressWarnings("unchecked")
    abstract static class Builder<B extends Builder<B>> {
        Class<? extends GcmTaskService> service;
        String tag;

        public B setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return (B) this;
        }

        public B setTag(String tag) {
            this.tag = tag;
            return (B) this;
        }

        public B setUpdateCurrent(boolean updateCurrent) {
            return (B) this;
        }

        public B setPersisted(boolean persisted) {
            return (B) this;
        }

        public B setRequiredNetwork(int requiredNetwork) {
            return (B) this;
        }
    }
}
