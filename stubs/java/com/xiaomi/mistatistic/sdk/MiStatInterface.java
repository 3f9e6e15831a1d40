/* Stand-in for Xiaomi's statistics SDK (not the vendor's code): page records go nowhere. */
package com.xiaomi.mistatistic.sdk;

import android.content.Context;

public class MiStatInterface {
    public static void recordPageStart(Context context, String pageName) {
    }

    public static void recordPageEnd() {
    }
}
