/*
 * Sends every launch of the entry activity in one of two directions. Without an is_from_can extra,
 * the intent comes from the partner app's own call into UserActionManager: its action string is
 * mapped to a code and the matching launcher screen starts. With is_from_can, the intent is the
 * launcher's reply: its state code and the stored ICallback and StateCallback go to the
 * CallBackLogin, and both are then cleared so each is used once. Either way the activity finishes.
 */
package com.zenlerel.client.sdk.user.manage;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.zenlerel.client.sdk.user.CallBackLogin;
import com.zenlerel.client.sdk.user.ICallback;
import com.zenlerel.client.sdk.user.StateCallback;

/**
 * 控制器
 *
 */
public class UserController {

    private static final String TAG = "UserController";

    private static UserController controller;

    /**
     * Copied from the latest partner intent and forwarded to the launcher screens.
     */
    private String appId;
    private String partnerId;

    private UserController() {
    }

    public void setStateCallBackCombine(StateCallback stateCallbackCombine) {
        this.stateCallbackCombine = stateCallbackCombine;
    }

    public StateCallback getStateCallBackCombine() {
        return stateCallbackCombine;
    }

    private StateCallback stateCallbackCombine;

    public static UserController getInstance() {
        if (controller == null) {
            synchronized (UserController.class) {
                if (controller == null) {
                    controller = new UserController();
                }
            }
        }
        return controller;
    }

    public void handleIntent(Intent intent, Activity activity, CallBackLogin back) {
        if (intent.getStringExtra("is_from_can") == null) {//说明是从第三方传过来的值
            appId = intent.getStringExtra(UserActionManager.APPID);
            partnerId = intent.getStringExtra(UserActionManager.PARTNERID);
            int action = -1;

            Log.e("TAG", "第三方启动的");
            Log.e("TAG", String.valueOf(intent.getStringExtra(UserActionManager.ACTION)));

            // The null check is needed because a switch on a null String throws
            // NullPointerException.
            if (intent.getStringExtra(UserActionManager.ACTION) != null) {

                String stringAction = intent.getStringExtra(UserActionManager.ACTION);
                // TO_REGISTER maps to 3 and TO_FORGETPASSWORD to 2, matching the cases below. An
                // unrecognised string leaves -1, so nothing starts but the activity still
                // finishes.
                switch (stringAction) {
                    case UserActionManager.TO_WEIXIN:
                        action = 0;
                        break;
                    case UserActionManager.TO_LOGIN:
                        action = 1;
                        break;
                    case UserActionManager.TO_REGISTER:
                        action = 3;
                        break;
                    case UserActionManager.TO_FORGETPASSWORD:
                        action = 2;
                        break;
                    case UserActionManager.GET_NOWUSER:
                        action = 4;
                        break;
                }

                switch (action) {
                    case 0://微信登录
                        UserActionManager.getInstance().toWeiXin(activity, appId, partnerId, back);
                        break;
                    case 1://手机号登录
                        UserActionManager.getInstance().toLogin(activity, appId, partnerId, back);
                        break;
                    case 2://忘记密码
                        UserActionManager.getInstance().toForgetPassword(activity, appId, partnerId, back);
                        break;
                    case 3://注册
                        UserActionManager.getInstance().toRegister(activity, appId, partnerId, back);
                        break;
                    case 4://当前用户
                        UserActionManager.getInstance().getUserByAutoLogin(activity, appId, partnerId, back);
                        break;
                    default:

                        break;
                }

            }
            activity.finish();
        } else { //从Launcher传过来的值

            Log.e("TAG", "Launcher调用的");
            // state is a decimal string such as "0" or "3" and is parsed to the code passed on. A
            // missing extra makes state.equals throw NullPointerException.
            String state = intent.getStringExtra("state");
            if (state.equals("0")) {
                back.result(callback, stateCallback, 0);//CAN层回调
                // Clearing after the call makes each callback one-shot. Anything that must outlive
                // this call, such as the getCurrentUser chain, has to be set after handleIntent
                // returns.
                callback = null;
                stateCallback = null;
            } else {
                back.result(callback, stateCallback, Integer.parseInt(state));//CAN层回调
                callback = null;
                stateCallback = null;
            }
            activity.finish();
        }

    }

    /**
     * Each field holds one value, so a second request before the reply replaces the first
     * request's callback.
     */
    private ICallback callback;
    private StateCallback stateCallback;

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public void setStateCallback(StateCallback stateCallback) {
        this.stateCallback = stateCallback;
    }

}
