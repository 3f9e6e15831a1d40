/*
 * Places orders and syncs purchase records over HTTP GET, reporting through OnListener.
 * createOrder reads a plain-text reply and treats "err" before the first colon as a failure,
 * mapping known codes to their own messages. updateBuy decodes a JSON array of BuyInfo, writes it
 * into the local database through DBManager and only then hands the same list to the listener.
 */
package cn.lanbedor.ibst.Model.impl;

import android.text.TextUtils;

import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.Result;
import cn.lanbedor.ibst.Interface.OnListener;
import cn.lanbedor.ibst.Model.OrderModel;
import cn.lanbedor.ibst.SQLite.DBManager;
import cn.lanbedor.ibst.Utils.GsonUtils;
import cn.lanbedor.ibst.Utils.OkhttpUtils.OkHttpUtils;
import cn.lanbedor.ibst.Utils.OkhttpUtils.callback.Callback;
import cn.lanbedor.ibst.Utils.OkhttpUtils.callback.StringCallback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class OrderModelImpl implements OrderModel {

    @Override
    public void createOrder(String url, final OnListener<String> listener) {
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        listener.onError("获取订单失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A null or empty reply is a failure, checked before splitting so split
                        // never runs on null.
                        if (TextUtils.isEmpty(response)) {
                            listener.onError("获取订单失败");
                        } else {
                            // Anything whose first colon-separated field is not "err" counts as
                            // the order result and is passed on untouched.
                            if (!response.split(":")[0].equals("err")) {
                                listener.onSuccess(response);
                            } else {
                                // Error replies are read as "err:<code>". Only the DUP and "miss
                                // para" codes are mapped to messages, each with its own text; any
                                // other code, or a bare "err", is a failed order.
                                String[] err = response.split(":");
                                // The length check keeps a bare "err" from indexing past the
                                // array.
                                if (err.length > 1 && err[1].equals("DUP")) {
                                    listener.onError("无需重复订购");
                                }else if(err.length > 1 && err[1].equals("miss para")){
                                    listener.onError("登录已过时，需要重新登录");
                                }else{
                                    listener.onError("获取订单失败");
                                }
                            }

                        }

                    }
                });
    }

    @Override
    public void updateBuy(String url, final OnListener<List<BuyInfo>> onListener) {
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new Callback<List<BuyInfo>>() {
                    @Override
                    public List<BuyInfo> parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is read in full and decoded as UTF-8; GsonUtils.fromJsonArray
                        // parses it into a Result wrapper whose data field holds the BuyInfo list.
                        String string = new String(response.body().bytes(), "UTF-8");
                        Result<List<BuyInfo>> userListResult = GsonUtils.fromJsonArray(string, BuyInfo.class);
                        return userListResult.data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        onListener.onError("同步购买记录失败");
                    }

                    @Override
                    public void onResponse(List<BuyInfo> response, int id) {
                        //更新数据库
                        DBManager.getInstance().updateBuyInfo(response);
                        //更新ui
                        onListener.onSuccess(response);
                    }
                });
    }
}
