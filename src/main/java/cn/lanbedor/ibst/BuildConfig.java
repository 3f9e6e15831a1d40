package cn.lanbedor.ibst;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cn.lanbedor.ih";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huanwang";
  public static final int VERSION_CODE = 27;
  public static final String VERSION_NAME = "5.0.4";
}
