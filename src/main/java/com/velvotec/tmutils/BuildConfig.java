package com.velvotec.tmutils;

/**
 * The UI kit and utilities module's build fields, for the Alipay flavour that this build is.
 */
public final class BuildConfig {
  public static final boolean ENABLE_HW = false;
}
