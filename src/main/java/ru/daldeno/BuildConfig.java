package ru.daldeno;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ru.daldeno";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "stan";
  public static final int VERSION_CODE = 803;
  public static final String VERSION_NAME = "";
}
