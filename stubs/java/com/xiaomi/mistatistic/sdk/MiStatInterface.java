/*
 * Stand-in for the Xiaomi statistics SDK (not served by a registry): the page calls that the app makes,
 * recorded nowhere.
 */
package com.xiaomi.mistatistic.sdk;

import android.content.Context;

public class MiStatInterface {
    /**
     * Both methods have empty bodies and record nothing, whereas the Xiaomi statistics SDK tracks
     * the start and end of each page view for its reports.
     */
    public static void recordPageStart(Context context, String pageName) {
    }

    public static void recordPageEnd() {
    }
}
