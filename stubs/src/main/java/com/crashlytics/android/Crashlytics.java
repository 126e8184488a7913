package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;

/**
 * Stand-in for Crashlytics, a crash reporting service that can't be had: a Fabric kit that
 * reports nothing.
 */
public class Crashlytics extends Fabric.Kit {
}
