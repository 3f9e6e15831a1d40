package cn.lanbedor.ibst.Widget.Toast;

import android.widget.Toast;

/**
 * MToast，Toast 显示的静态入口
 */
public class MToast {
    /**
     * Static entry point only; the private constructor blocks instances.
     */
    private MToast() {
    }


    /**
     * 短时间显示Toast
     *
     * @param content 显示内容消息
     */
    public static void shortToast(String content) {
        DisplayToast.getInstance().display(content, Toast.LENGTH_SHORT);
    }

    /**
     * 长时间显示Toast
     *
     * @param content 显示内容消息
     */
    public static void longToast(String content) {
        DisplayToast.getInstance().display(content, Toast.LENGTH_LONG);
    }

    /**
     * 自定义时间显示Toast
     *
     * @param content 显示内容消息
     * @param time    显示时长
     */
    public static void timeToast(String content, int time) {
        // time is passed to display unchanged, just as the other overloads pass Toast.LENGTH_SHORT
        // or Toast.LENGTH_LONG.
        DisplayToast.getInstance().display(content, time);
    }

    /**
     * Toast with short time
     *
     * @param content string resource
     */
    public static void shortToast(int content) {
        // The int overloads take a string resource id, not a number to show.
        DisplayToast.getInstance().display(content, Toast.LENGTH_SHORT);
    }

    /**
     * Toast with long time
     *
     * @param content string resource
     */
    public static void longToast(int content) {
        DisplayToast.getInstance().display(content, Toast.LENGTH_LONG);
    }

    /**
     * Toast with custom time
     *
     * @param content string resource
     * @param time    time
     */
    public static void timeToast(int content, int time) {
        DisplayToast.getInstance().display(content, time);
    }

    public static void cancel(){
       DisplayToast.getInstance().dismiss();
    }
}
