package cn.lanbedor.ibst.Utils.Pay;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import cn.lanbedor.ibst.Interface.OnPayCallback;
import cn.lanbedor.ibst.Utils.OkhttpUtils.OkHttpUtils;
import cn.lanbedor.ibst.Utils.OkhttpUtils.callback.StringCallback;

import java.net.URLEncoder;

import okhttp3.Call;

/**
 * Pays an order made by func=15 (its reply is the order) at the cashier, which settles it through
 * func=16 (the API's deal order): "ok" is paid, "err:<why>" is not.
 */
public class PayUtils {

    private final Builder builder;

    private PayUtils(Builder builder) {
        this.builder = builder;
    }

    public void pay() {
        final OnPayCallback listener = builder.payListener;
        String url;
        try {
            url = "http://www.vendor.example/apiv3.aspx?func=16&se=" + builder.session + "&lid=" + builder.lid
                    + "&order=" + URLEncoder.encode(builder.data.trim(), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                listener.onPayError("支付失败");
            }

            @Override
            public void onResponse(String response, int id) {
                if ("ok".equals(response.trim())) {
                    listener.onPaySuccess();
                } else {
                    listener.onPayError("订单未支付");
                }
            }
        });
    }

    /** The cashier answers over the API, so the screen given by setContext/setActivity/setFragmet is not kept. */
    public static class Builder {
        private String data;
        private int lid;
        private String session;
        private OnPayCallback payListener;

        public Builder setContext(Context context) {
            return this;
        }

        public Builder setActivity(Activity activity) {
            return this;
        }

        public Builder setFragmet(Fragment fragment) {
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setLid(int lid) {
            this.lid = lid;
            return this;
        }

        public Builder setSession(String session) {
            this.session = session;
            return this;
        }

        public Builder setPayListener(OnPayCallback payListener) {
            this.payListener = payListener;
            return this;
        }

        public PayUtils build() {
            return new PayUtils(this);
        }
    }
}
