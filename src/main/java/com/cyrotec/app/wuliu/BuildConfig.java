package com.cyrotec.app.wuliu;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.cyrotec.app.wuliu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 15149;
  public static final String VERSION_NAME = "V1.0.0";
  public static final boolean ENABLE_LOGGING = true;
  public static final boolean ENABLE_DEBUG_TOOLS = false;
  public static final boolean ENABLE_STRICT_MODE = false;
}
