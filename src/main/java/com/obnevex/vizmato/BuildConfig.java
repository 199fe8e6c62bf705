package com.obnevex.vizmato;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obnevex.vizmato";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.3.9";
  public static final int VERSION_CODE = 249;
}
