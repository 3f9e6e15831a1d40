/*
 * Returns the fixed SDK version name and numeric id that are compiled into the class.
 */
package com.zenlerel.client.sdk.util;

public class CommonUtils {
    private static final String SDK_VERSION_NAME = "1.0";
    private static final int SDK_VERSION_ID = 1;

    public static String getSDKVersionName() {
        return SDK_VERSION_NAME;
    }

    public static int getSDKVersionId() {
        return SDK_VERSION_ID;
    }
}
