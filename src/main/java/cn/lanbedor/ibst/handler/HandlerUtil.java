/*
 * Gives a Handler bound to the main looper; getInstance ignores its context and creates a new one
 * on each call.
 */
package cn.lanbedor.ibst.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's Handler.
 */
public class HandlerUtil extends Handler {
    private HandlerUtil() {
        super(Looper.getMainLooper());
    }

    public static HandlerUtil getInstance(Context context) {
        return new HandlerUtil();
    }
}
