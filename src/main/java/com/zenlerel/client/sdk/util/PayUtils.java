/*
 * Helpers for payment requests: a random UUID string as the request token, the caller's package
 * name, and a test of whether an Intent carries the is_from_can extra.
 */
package com.zenlerel.client.sdk.util;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PayUtils {

    /** A fresh token for each request; the launcher hands it back as pay_sign. */
    public static String generateSign() {
        return UUID.randomUUID().toString();
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /** The launcher marks what it sends back with is_from_can, as it does for the user calls. */
    public static boolean isIntentFromCAN(Intent intent) {
        // Only the presence of the string extra counts; its value, even an empty one, is not
        // checked.
        return intent.getStringExtra("is_from_can") != null;
    }
}
