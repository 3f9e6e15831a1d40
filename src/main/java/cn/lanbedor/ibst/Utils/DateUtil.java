/*
 * Converts an epoch-second time stamp into whole days from now.
 */
package cn.lanbedor.ibst.Utils;

/**
 * Date helpers.
 */
public class DateUtil {

    /**
     * Days left until a time stamp in epoch seconds, rounded up as VipPresenterImpl does: 0 or less
     * when it has passed.
     */
    public static int getRemainDayByTS(long ts) {
        long seconds = ts - System.currentTimeMillis() / 1000;
        // Example: 90000 seconds ahead is about 1.04 days, which gives 2; 3600 seconds in the past
        // gives 0.
        return (int) Math.ceil((double) seconds / (24 * 60 * 60));
    }
}
