package de.cyverix.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.cityrun";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cityrun";
  public static final int VERSION_CODE = 1896;
  public static final String VERSION_NAME = "cityrun-A-1-f123e1de-1896";
}
