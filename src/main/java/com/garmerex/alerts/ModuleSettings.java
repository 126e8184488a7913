package com.garmerex.alerts;

import android.support.annotation.NonNull;

import java.util.Locale;

/**
 * Collection of settings that can be adjusted and modified from within your application such as
 * the 'alerts_base_url' or 'locale' text language.
 */
public class ModuleSettings {
    public static String ALERTS_BASE_URL = "https://alerts.cubeapis.com/";
    public static final String VERSION = "v1.1";
    /**
     * Built once at class load as "v1.1/". Reassigning ALERTS_VERSION later leaves VERSION
     * unchanged, and the reverse is impossible since VERSION is final.
     */
    public static String ALERTS_VERSION = VERSION + "/";
    @NonNull
    public static Locale LOCALE = Locale.getDefault();
}
