/*
 * Keeps at most one toast on screen: each display call cancels the previous toast and shows the
 * new text, and dismiss cancels it. All toast work is posted to the main looper, so callers may be
 * on any thread. init must run with a context before the first display.
 */
package cn.lanbedor.ibst.Widget.Toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * One reused Toast on the application context; shown on the main thread whichever thread asks.
 */
public class DisplayToast {
    private static DisplayToast instance;
    private static Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Toast toast;

    public static void init(Context appContext) {
        // Keeps the application context, so the singleton does not hold on to an activity.
        context = appContext.getApplicationContext();
    }

    public static synchronized DisplayToast getInstance() {
        if (instance == null) {
            instance = new DisplayToast();
        }
        return instance;
    }

    public void display(final String content, final int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cancelling first stops toasts from queueing up when messages come quickly.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, content, duration);
                toast.show();
            }
        });
    }

    public void display(int resId, int duration) {
        // Looks up the string on the caller's thread, using the context set by init.
        display(context.getString(resId), duration);
    }

    public void dismiss() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
            }
        });
    }
}
