/*
 * Writes verbose and error messages to logcat under the single tag CanSDK.
 */
package com.zenlerel.client.sdk.util;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "CanSDK";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
