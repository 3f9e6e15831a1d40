/*
 * Thin static wrappers over EventBus.getDefault().
 */
package cn.lanbedor.ibst.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's events (common.Event) on the default EventBus.
 */
public class EventUtil {

    public static void register(Object subscriber) {
        // register throws if the subscriber has no @Subscribe method; pair each register with an
        // unregister so subscribers are not kept.
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void sendEvent(Object event) {
        EventBus.getDefault().post(event);
    }
}
