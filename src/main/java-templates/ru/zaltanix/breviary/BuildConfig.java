package ru.zaltanix.breviary;

/**
 * Made by the build from the Maven properties app.flavor and app.buildType.
 */
public final class BuildConfig {
  public static final String FLAVOR = "${app.flavor}";
  public static final String BUILD_TYPE = "${app.buildType}";
}
