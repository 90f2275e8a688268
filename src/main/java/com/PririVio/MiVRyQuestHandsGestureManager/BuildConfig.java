package com.PririVio.MiVRyQuestHandsGestureManager;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.PririVio.MiVRyQuestHandsGestureManager";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.9";
  public static final int VERSION_CODE = 29;
}
