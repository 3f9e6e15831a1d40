/*
 * Polls a condition while both real time and the main looper's clock move on, so worker threads
 * and posted timers make progress together.
 */
package cn.lanbedor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Real time for the screens' timers and worker threads, with the main looper running. */
class Wait {
    static boolean until(BooleanSupplier done, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean(); ) {
            // A condition that is never true turns this into a plain delay.
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return true;
    }
}
