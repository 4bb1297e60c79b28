package com.jaltano.demo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jaltano.h5game.demo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "h5_bn";
  public static final int VERSION_CODE = 1680;
  public static final String VERSION_NAME = "1.6.8";
}
