package com.elmevik.smarthome;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.elmevik.smarthome";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "_stable";

  public static final int VERSION_CODE = 1;

  public static final String VERSION_NAME = "1.7.1";

  public static final String IOT_HOST = "https://smart.example/";

  public static final String DEEP_LINK_BASE = "app://smart.example";

  public static final String PRIVACY_POLICY = "https://smart.example:30900/app/law/privacy_policy.html";

  public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

  public static final String USER_AGREEMENT = "https://smart.example:30900/app/law/user_agreement.html";

  public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
