/*
 * Fetches a sold-item list with one HTTP GET and hands it to the listener: the body is decoded as
 * UTF-8 JSON into a Result wrapper and its data list is delivered, while a request failure becomes
 * one fixed error message.
 */
package cn.lanbedor.ibst.Model.impl;

import cn.lanbedor.ibst.Bean.Result;
import cn.lanbedor.ibst.Bean.SoldList;
import cn.lanbedor.ibst.Interface.OnListener;
import cn.lanbedor.ibst.Model.SoldModel;
import cn.lanbedor.ibst.Utils.GsonUtils;
import cn.lanbedor.ibst.Utils.OkhttpUtils.OkHttpUtils;
import cn.lanbedor.ibst.Utils.OkhttpUtils.callback.Callback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class SoldModelImpl implements SoldModel {

    @Override
    public void getSold(String url, final OnListener<List<SoldList>> listener) {
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new Callback<List<SoldList>>() {
                    @Override
                    public List<SoldList> parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is read in full at once; the list in Result.data is passed on
                        // unchanged, even when empty.
                        String string = new String(response.body().bytes(), "UTF-8");
                        Result<List<SoldList>> listResult = GsonUtils.fromJsonArray(string, SoldList.class);
                        return listResult.data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // No detail from the call or exception reaches the listener.
                        listener.onError("获取商品信息失败");
                    }

                    @Override
                    public void onResponse(List<SoldList> response, int id) {
                        listener.onSuccess(response);
                    }
                });
    }

}
