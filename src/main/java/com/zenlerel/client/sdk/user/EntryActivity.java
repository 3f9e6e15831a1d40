/*
 * Activity through which UserController delivers launcher replies. result() first notifies the
 * partner's StateCallback, then the ICallback, which gets the provider user only on code 0.
 */
package com.zenlerel.client.sdk.user;

import android.app.Activity;
import android.os.Bundle;

import com.zenlerel.client.sdk.user.manage.UserActionManager;
import com.zenlerel.client.sdk.user.manage.UserController;

/**
 * 入口页面
 *
 */
public class EntryActivity extends Activity implements CallBackLogin {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserController.getInstance().handleIntent(getIntent(), this, this);
    }

    @Override
    public void result(ICallback callback, StateCallback stateCallback, int what) {

        if (stateCallback != null) {//接入方自己的回调
            stateCallback.callback(what);
        }

        if (callback != null) {//CAN方的回调
            // Code 0 means success, so only then is the user read from the content provider. Any
            // other code reports a null user.
            if (what == 0) {
                callback.callback(what, UserActionManager.getInstance().getUser(this));
            } else {
                callback.callback(what, null);
            }
            finish();
        }
    }
}
