package com.telvator.client.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telvator.client.app.zte";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zte";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
