/*
 * Gathers startup data over HTTP GET: course lists, the active campaign, free courses, version
 * statistics and prices, each from a URL the caller builds. JSON replies are read as UTF-8 text,
 * parsed by GsonUtils.fromJsonArray into a Result wrapper, and its data list is passed on;
 * statistics is returned as plain text. Each request reports to its own listener, with a fixed
 * error message on failure. Nothing is stored here, unlike OrderModelImpl.updateBuy, which writes
 * the same BuyInfo shape into the database.
 */
package cn.lanbedor.ibst.Model.impl;

import cn.lanbedor.ibst.Bean.Active;
import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.Free;
import cn.lanbedor.ibst.Bean.Result;
import cn.lanbedor.ibst.Bean.SubjectList;
import cn.lanbedor.ibst.Interface.OnListener;
import cn.lanbedor.ibst.Model.SplashModel;
import cn.lanbedor.ibst.Utils.GsonUtils;
import cn.lanbedor.ibst.Utils.OkhttpUtils.OkHttpUtils;
import cn.lanbedor.ibst.Utils.OkhttpUtils.callback.Callback;
import cn.lanbedor.ibst.Utils.OkhttpUtils.callback.StringCallback;
import cn.lanbedor.ibst.common.Constants;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class SplashModelImpl implements SplashModel {

    private static final String TAG =SplashModelImpl.class.getSimpleName();

    /**
     * The url is used as given; no query parameters are added here.
     */
    @Override
    public void getSubjects(String url, final OnListener<List<SubjectList>> listener) {
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new Callback<List<SubjectList>>() {
                    @Override
                    public List<SubjectList> parseNetworkResponse(Response response, int id) throws Exception {
                        // Reads the body in full as UTF-8; the subject lists arrive as parsed,
                        // with no filtering.
                        String string = new String(response.body().bytes(), "UTF-8");
                        Result<List<SubjectList>> listResult = GsonUtils.fromJsonArray(string, SubjectList.class);
                        return listResult.data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        listener.onError("获取课程信息失败");
                    }

                    @Override
                    public void onResponse(List<SubjectList> response, int id) {
                        listener.onSuccess(response);
                    }
                });
    }

    @Override
    public void getActive(String url, final OnListener<Active> listener) {
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new Callback<List<Active>>() {
                    @Override
                    public List<Active> parseNetworkResponse(Response response, int id) throws Exception {
                        // Every campaign entry is parsed; picking the one for this device happens
                        // in onResponse.
                        String string = new String(response.body().bytes(), "UTF-8");
                        Result<List<Active>> listResult = GsonUtils.fromJsonArray(string, Active.class);
                        return listResult.data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        listener.onError("获取活动信息失败");
                    }

                    @Override
                    public void onResponse(List<Active> response, int id) {
                        // The first entry whose platform is "all", Constants.platform or "others"
                        // is delivered, and the loop stops. The three values are not ranked across
                        // the list, so for entries [others, all] the "others" entry wins because
                        // it comes first. If no entry matches, or the list is empty, neither
                        // onSuccess nor onError is called.
                        for (int i = 0; i < response.size(); i++) {
                            if (response.get(i).getPlatform().equals("all")) {
                                listener.onSuccess(response.get(i));
                                break;
                            } else if (response.get(i).getPlatform().equals(Constants.platform)) {
                                listener.onSuccess(response.get(i));
                                break;
                            }else if (response.get(i).getPlatform().equals("others")) {
                                listener.onSuccess(response.get(i));
                                break;
                            }

                        }
                    }
                });
    }

    @Override
    public void getFree(String url, final OnListener<List<Free>> listener) {
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new Callback<List<Free>>() {

                    @Override
                    public List<Free> parseNetworkResponse(Response response, int id) throws Exception {
                        // Free courses arrive as one list here, whereas MainModelImpl reads them
                        // from the database by type.
                        String string = new String(response.body().bytes(), "UTF-8");
                        Result<List<Free>> listResult = GsonUtils.fromJsonArray(string, Free.class);
                        return listResult.data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        listener.onError("获取免费课程信息失败");
                    }

                    @Override
                    public void onResponse(List<Free> response, int id) {
                        // The list is delivered as parsed, including when it is empty.
                        listener.onSuccess(response);
                    }

                });
    }


    @Override
    public void statistics(String url, final OnListener<String> onListener) {
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        onListener.onError("同步版本信息失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Any reply, including an empty one, counts as success and is passed on
                        // raw.
                        onListener.onSuccess(response);
                    }
                });

    }



    @Override
    public void updatePrice(String url, final OnListener<List<BuyInfo>> onListener) {

        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new Callback<List<BuyInfo>>() {

                    @Override
                    public List<BuyInfo> parseNetworkResponse(Response response, int id) throws Exception {
                        // Prices come back as BuyInfo records and are handed over without touching
                        // the local database, so a caller that wants them stored must write them
                        // itself.
                        String string = new String(response.body().bytes(), "UTF-8");
                        Result<List<BuyInfo>> userListResult = GsonUtils.fromJsonArray(string, BuyInfo.class);
                        return userListResult.data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        onListener.onError("更新订单记录失败");
                    }

                    @Override
                    public void onResponse(List<BuyInfo> response, int id) {
                        onListener.onSuccess(response);
                    }
                });
    }
}
