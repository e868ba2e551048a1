package com.renvatro.android.smartpanicsNG;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.renvatro.android.smartpanicsNG";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "normal";
  public static final int VERSION_CODE = 501;
  public static final String VERSION_NAME = "23.01.12";
  public static final String API_URL = "";
  public static final String API_PORT = "";
  public static final String GOOGLE_API_TOKEN = "YOUR_GOOGLE_API_KEY";
  public static final boolean SMS_MANUAL = true;
}
