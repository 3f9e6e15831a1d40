/*
 * Makes one GET through OkHttpUtils per call and passes the body string, or a fixed failure
 * message, to the listener on the main thread.
 */
package cn.lanbedor.ibst.Model.impl;

import cn.lanbedor.ibst.Interface.OnListener;
import cn.lanbedor.ibst.Model.VipModel;
import cn.lanbedor.ibst.Utils.OkhttpUtils.OkHttpUtils;
import cn.lanbedor.ibst.Utils.OkhttpUtils.callback.StringCallback;

import okhttp3.Call;

/**
 * GETs the url and hands the text reply on as it is; the presenter reads it.
 */
public class VipModelImpl implements VipModel {

    @Override
    public void getVIPInfo(String url, final OnListener<String> listener) {
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The cause is dropped; network errors and non-2xx replies look the same
                        // to the listener.
                        listener.onError("获取VIP信息失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Nothing is checked here; an empty body still counts as success.
                        listener.onSuccess(response);
                    }
                });
    }
}
