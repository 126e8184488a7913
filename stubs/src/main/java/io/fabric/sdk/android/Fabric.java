package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric, a crash reporting service that can't be had: it is started once per
 * process, with its kits, and reports nothing.
 */
public class Fabric {

    private static Fabric instance;

    /**
     * Later calls return the first instance.
     */
    public static synchronized Fabric with(Fabric fabric) {
        if (instance == null) {
            instance = fabric;
        }
        return instance;
    }

    /**
     * A service started through Fabric.
     */
    public abstract static class Kit {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * Dropped here; Fabric's builder keeps the kits and starts them.
         */
        public Builder kits(Kit... kits) {
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            return this;
        }

        public Fabric build() {
            return new Fabric();
        }
    }
}
