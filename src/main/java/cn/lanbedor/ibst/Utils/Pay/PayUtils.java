/*
 * Builder collects the order text, lid, session, context, fragment and callback, then pay picks
 * one of two paths by Constants.platform. On the huanwang platform it hands the order to the
 * cashier activity and returns, and payListener is never called. Otherwise it sends the order to
 * Constants.dealOrder and maps the text reply to OnPayCallback on the main thread.
 */
package cn.lanbedor.ibst.Utils.Pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.lanbedor.ibst.Interface.OnPayCallback;
import cn.lanbedor.ibst.Utils.OkhttpUtils.OkHttpUtils;
import cn.lanbedor.ibst.Utils.OkhttpUtils.callback.StringCallback;
import cn.lanbedor.ibst.common.Constants;
import cn.lanbedor.ibst.common.Platconst;

import java.net.URLEncoder;

import okhttp3.Call;
import tv.huan.pay.CashierActivity;

/**
 * Pays an order made by func=15 (its reply is the order) at the cashier, which settles it through
 * func=16 (the API's deal order): "ok" is paid, "err:<why>" is not. On the huanwang channel Huan's cashier
 * answers the fragment's onActivityResult (HUANWANG_REQUEST_PAY_CASH_CODE, int extra "state" != 0: paid).
 */
public class PayUtils {

    /**
     * The Builder is not copied, so setter calls after build still change what pay sends.
     */
    private final Builder builder;

    private PayUtils(Builder builder) {
        this.builder = builder;
    }

    public void pay() {
        // Putting the constant first means a null Constants.platform takes the HTTP path instead
        // of throwing.
        if (Platconst.platform_huangwang.equals(Constants.platform)) {
            Intent intent = new Intent(builder.context, CashierActivity.class);
            intent.putExtra("order", builder.data).putExtra("lid", builder.lid).putExtra("session", builder.session);
            // Starting from the fragment sends the result to that fragment's onActivityResult, so
            // fragment must be set on this platform.
            builder.fragment.startActivityForResult(intent, Constants.HUANWANG_REQUEST_PAY_CASH_CODE);
            return;
        }
        final OnPayCallback listener = builder.payListener;
        String url;
        try {
            // Only the order is trimmed and URL-encoded; session goes in as it is. Example: order
            // "a b\n" becomes order=a+b. A null order throws here.
            url = Constants.dealOrder + "&se=" + builder.session + "&lid=" + builder.lid
                    + "&order=" + URLEncoder.encode(builder.data.trim(), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Network failures and non-2xx replies both end here with one fixed message.
                listener.onPayError("支付失败");
            }

            @Override
            public void onResponse(String response, int id) {
                // Only the exact text ok after trimming counts as paid: "ok\n" passes, while "OK"
                // or "err:..." goes to onPayError.
                if ("ok".equals(response.trim())) {
                    listener.onPaySuccess();
                } else {
                    listener.onPayError("订单未支付");
                }
            }
        });
    }

    /**
     * Setters return this and check nothing; a missing field only shows up in pay, as null or a
     * lid of 0.
     */
    public static class Builder {
        private Context context;
        private Fragment fragment;
        private String data;
        private int lid;
        private String session;
        private OnPayCallback payListener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setActivity(Activity activity) {
            return this;
        }

        public Builder setFragmet(Fragment fragment) {
            this.fragment = fragment;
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
