/*
 * Groups plain event objects as static nested classes: LoginEvent and LoginExitEvent carry no
 * data, MessageEvent and FreeTypeEvent each carry one immutable value, and the four focus events
 * each wrap the View involved in a move.
 */
package cn.lanbedor.ibst.common;

import android.view.View;

public class Event {
    /**
     * 登录
     */
    public static class LoginEvent {

    }

    public static class MessageEvent {

        /**
         * Public and final, so it can be read directly without the getter and cannot change after
         * construction.
         */
        public final String message;

        public MessageEvent(String message) {
            this.message = message;
        }

        public String getMessage() {
            return this.message;
        }

    }

    public static class FreeTypeEvent {

        public final int freeType;

        public FreeTypeEvent(int freeType) {
            this.freeType = freeType;
        }

        public int getFreeType() {
            return freeType;
        }

    }

    public static class FocusRightEvent {

        /**
         * Package-private and not final, unlike the payloads of MessageEvent and FreeTypeEvent, so
         * code in this package can reassign it after construction.
         */
        View view;

        public FocusRightEvent(View view) {

            this.view = view;

        }

        public View getView() {
            return view;
        }

    }

    public static class FocusLeftEvent {

        View view;

        public FocusLeftEvent(View view) {

            this.view = view;

        }

        public View getView() {
            return view;
        }

    }

    public static class FocusUpEvent {

        View view;

        public FocusUpEvent(View view) {

            this.view = view;

        }

        public View getView() {
            return view;
        }

    }

    public static class FocusDownEvent {

        View view;

        public FocusDownEvent(View view) {

            this.view = view;

        }

        public View getView() {
            return view;
        }

    }


    /**
     * 透传登陆界面退出事件
     */
    public static class LoginExitEvent {

    }
}
