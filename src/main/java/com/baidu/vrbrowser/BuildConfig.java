package com.baidu.vrbrowser;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.baidu.vrbrowser";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tice";
  public static final int VERSION_CODE = 2089;
  public static final String VERSION_NAME = "1.16.100.2089";
}
