/*
 * Starts a payment by handing a validated, signed order to the launcher's pay screen through an
 * explicit Intent, then registers the signature and callback with PayController. getInstance
 * creates one shared instance lazily.
 */
package com.zenlerel.client.sdk.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenlerel.client.sdk.pay.bean.PayBean;
import com.zenlerel.client.sdk.pay.callback.IPayCallback;
import com.zenlerel.client.sdk.pay.controller.PayController;
import com.zenlerel.client.sdk.util.CommonUtils;
import com.zenlerel.client.sdk.util.DebugLog;

/**
 * @Description 支付管理类
 */
public class PayManager {

    private final String PAY_ACTION = "com.zenlerel.launcher.ui.payactivity";

    private static PayManager payManager;

    private PayManager() {

    }

    /**
     * The unlocked null test skips the lock once the instance exists; the second test inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static PayManager getInstance() {
        if (payManager == null) {
            synchronized (PayManager.class) {
                if (payManager == null) {
                    payManager = new PayManager();
                }
            }
        }
        return payManager;
    }

    /**
     * 启动CAN支付
     *
     * @param context
     * @param payBean
     * @param payCallback
     */
    public void payFor(Context context, PayBean payBean, IPayCallback payCallback) {
        Intent intent = new Intent();
        if (payBean == null) {
            DebugLog.e("The payBean is null");
            return;
        }

        DebugLog.v(payBean.toString());
        // On this path and on the null-bean path the method returns without starting an activity
        // and without calling payCallback.
        if (!payBean.checkArgs()) {
            DebugLog.e("Check args fail");
            return;
        }
        // Must run before setCheckParams, because toSignBundle is what creates payBean.checkBean;
        // reading checkBean.sign any earlier would throw NullPointerException.
        Bundle bundle = payBean.toSignBundle(context);
        intent.putExtra("pay_bundle", bundle);
        intent.setAction(PAY_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the launcher may receive the bundle with the partner key; if it has no activity for
        // PAY_ACTION, startActivity throws ActivityNotFoundException.
        intent.setPackage("com.zenlerel.launcher");
        context.startActivity(intent);
        // Reached only if startActivity returned without throwing, so a failed launch registers no
        // sign or callback.
        PayController.getInstance().setCheckParams(payBean.checkBean.sign, payCallback);
    }

    public String getSDKVersion() {
        return CommonUtils.getSDKVersionName();
    }
}
