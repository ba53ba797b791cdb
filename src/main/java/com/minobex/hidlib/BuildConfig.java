package com.minobex.hidlib;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final boolean LOG_DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.minobex.hidlib";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final String VERSION_NAME = "1.0.0";
  public static final int VERSION_CODE = 1;
  @Deprecated
  public static final String APPLICATION_ID = "com.minobex.hidlib";
}
