/*
 * Resolves a playable video URL with one HTTP GET, using the platform the caller supplies rather
 * than a constant, and reports either the extended URL or a fixed error message.
 */
package cn.lanbedor.ibst.Model.impl;

import cn.lanbedor.ibst.Interface.OnListener;
import cn.lanbedor.ibst.Model.VideoModel;
import cn.lanbedor.ibst.Utils.OkhttpUtils.OkHttpUtils;
import cn.lanbedor.ibst.Utils.OkhttpUtils.callback.StringCallback;

import okhttp3.Call;

public class VideoModelImpl implements VideoModel {

    @Override
    public void getVideoUrl(String url, final String platform, final OnListener<String> listener) {
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        listener.onError("获取视频地址失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (!response.isEmpty()) {
                            // Only the text before the first colon is tested: "err" or "err:code"
                            // fails, while any other non-empty reply gets "&platform=" and the
                            // given platform appended, so reply "a?x=1" with platform "p" becomes
                            // "a?x=1&platform=p".
                            if (!response.split(":")[0].equals("err")) {
                                listener.onSuccess(response + "&platform=" + platform);
                            } else {
                                listener.onError("获取视频地址失败");
                            }
                        } else {
                            listener.onError("获取视频地址失败");
                        }
                    }
                });

    }
}
