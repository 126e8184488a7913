/*
 * Shared string keys for intent extras, preferences and cached data, the address of the native hub
 * page, and the cap on monitored locations.
 */
package com.garmerex.gdpc.lib;

public class Constants {

	//Native Hub Location
    public static final String NATIVE_HUB = "app://native/pages/hub";

    //Extra Flags
    public static final String EXTRA_EDIT_LANGUAGE = "switching_language";
    public static final String EXTRA_NO_CACHE = "noCache";

    //Extras for Monitoring
    public static final String EXTRA_ALERT_ID = "alertId";
    /**
     * Extras are looked up by these exact strings, so sender and receiver must use the same
     * constant.
     */
    public static final String EXTRA_LOCATION_INDEX = "locationIndex";
    public static final String EXTRA_MODE = "mode";

    public static final String PREFERENCE_RATE_THIS_APP_COUNTER = "rate_this_app";
    public static final String PREFERENCE_DONT_RATE = "dont_rate_this_app";

    /**
     * These are the names saved on the device, so renaming one leaves data stored under the old
     * name unread.
     */
    public static final String PREFS_LOCALE = "locale";
    public static final String PREFS_COMPLETED_STARTUP = "completed_startup";
    public static final String PREFS_USER_ID = "user_id";
    public static final String PREFS_IN_DEVELOPER_MODE = "developer_mode";
    public static final String PREFS_IM_SAFE_MESSAGE = "im_safe_message";
    public static final String PREFS_QUIZ = "quiz_achievements";


    //Cached Data
    public static final String CACHE_ZONES = "zones";
    /**
     * The user cache is stored under the key "account".
     */
    public static final String CACHE_USER = "account";

    //Limits
    public static final int MONITORED_LOCATION_CAP = 5;

}
