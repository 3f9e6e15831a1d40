/* Stand-in for the Coocaa/Tianci TV SDK's logger (not the vendor's code): writes to android.util.Log. */
package com.tianci.media.api;

public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
