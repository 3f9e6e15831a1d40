/*
 * Issues three HTTP GET requests, for a session, an access token and user info, each to a URL the
 * caller builds, and relays the plain-text reply to an OnListener. Every request failure becomes a
 * fixed error message on the listener, with the exception dropped. Only the session reply is
 * checked and trimmed; the token and user-info replies are passed on unchanged, even when empty.
 * No state is shared between the calls, so any ordering among them is left to the caller.
 */
package cn.lanbedor.ibst.Model.impl;

import android.text.TextUtils;

import cn.lanbedor.ibst.Interface.OnListener;
import cn.lanbedor.ibst.Model.LoginModel;
import cn.lanbedor.ibst.Utils.OkhttpUtils.OkHttpUtils;
import cn.lanbedor.ibst.Utils.OkhttpUtils.callback.StringCallback;

import com.tianci.media.api.Log;

import okhttp3.Call;

public class LoginModelImpl implements LoginModel {

    /**
     * Fully qualified class name, used as the log tag for the response logs below.
     */
    private static final String TAG =LoginModelImpl.class.getName();

    @Override
    public void getSession(String url, final OnListener<String> listener) {
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        listener.onError("登录失败：session error");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, "getSession response=" + response);
                        // TextUtils.isEmpty treats null and an empty string alike, so both end in
                        // the "session null" error; surrounding whitespace, such as a trailing
                        // newline, is trimmed off the accepted value.
                        if (!TextUtils.isEmpty(response)){
                            listener.onSuccess(response.trim());
                        }else {
                            listener.onError("登录失败：session null");
                        }

                    }
                });
    }

    @Override
    public void getAccesstoken(String url, final OnListener<String> listener) {

        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        listener.onError("登录失败：access_token error");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Passed through without an emptiness check, and the listener is told
                        // before the reply is logged; getUserInfo below follows the same order.
                        listener.onSuccess(response);
                        Log.i(TAG,"getAccesstoken response="+response);
                    }
                });

    }


    @Override
    public void getUserInfo(String url, final OnListener<String> listener) {

        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        listener.onError("登录失败：userInfo error");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        listener.onSuccess(response);
                        Log.i(TAG,"getUserInfo response="+response);
                    }
                });

    }

}
