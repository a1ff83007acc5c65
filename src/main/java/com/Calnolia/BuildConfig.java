package com.Calnolia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.calnolia.Evelo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "evelo";
  public static final int VERSION_CODE = 50;
  public static final String VERSION_NAME = "5.0";
  // Fields from product flavor: evelo
  public static final String[] tenant =  "evelo".split(",");
  public static final String project = "calnolia";
  public static final String appname = "Evelo";
  public static final String stage = "production";
  public static final String stripe = "pk_live_YOUR_STRIPE_PUBLISHABLE_KEY";
  public static final String multiApp = "NO";
}
