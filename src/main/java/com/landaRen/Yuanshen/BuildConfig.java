package com.landaRen.Yuanshen;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.landaRen.Yuanshen";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 453;
    public static final String VERSION_NAME = "3.1.0_10443587_10457664";
}
