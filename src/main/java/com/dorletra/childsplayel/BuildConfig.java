package com.dorletra.childsplayel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorletra.childsplayel";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 17900;
  public static final String VERSION_NAME = "1.7.9";
  // Fields from build type: release
  public static final String BUILD_TIME = "2019-01-10T02:23Z";
  public static final String GIT_SHA = "";
}
