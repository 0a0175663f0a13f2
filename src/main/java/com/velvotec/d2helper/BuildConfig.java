package com.velvotec.d2helper;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velvotec.anheihe";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "anheihe";
  public static final int VERSION_CODE = 49;
  public static final String VERSION_NAME = "5.2.6";
  // Fields from the variant
  public static final Boolean IS_COMPANY = true;
  public static final Boolean IS_COMPANY_CONC = false;
  public static final String BUGLY = "Release";
}
