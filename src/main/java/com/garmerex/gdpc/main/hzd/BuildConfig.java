package com.garmerex.gdpc.main.hzd;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.garmerex.gdpc.phl.hzd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 3322;
  public static final String VERSION_NAME = "v2.4.4";

	public static final boolean CROWDSOURCING_ENABLED = true;
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String CROWDSOURCING_API_URL = "http://crowdsourcing.example/";
	public static final String CROWDSOURCING_API_VERSION = "v1.0/";
	public static final String GCM_ID = "YOUR_GCM_SENDER_ID";
}
