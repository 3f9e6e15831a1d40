/*
 * Holds one payment order as public string fields, validates the required ones and packs them,
 * together with a freshly generated CheckBean, into the Bundle that PayManager sends to the
 * launcher.
 */
package com.zenlerel.client.sdk.pay.bean;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenlerel.client.sdk.util.CommonUtils;
import com.zenlerel.client.sdk.util.DebugLog;
import com.zenlerel.client.sdk.util.PayUtils;

/**
 * @Description 支付属性类
 */
public class PayBean {
    public String partnerId;//合作方编号
    public String appId;//应用ID
    public String userId;//用户id
    public String orderSn;//订单号
    public String actualPrice;//价格
    public String notifyUrl;//合作方回调地址
    public String subject;//标题
    public String goodsDetail;//描述，备用
    public String key;//合作方秘钥
    /**
     * Null until toSignBundle fills it; each call to toSignBundle replaces it with a new instance.
     */
    public CheckBean checkBean;

    /**
     * 检查参数
     * @return
     */
    public boolean checkArgs() {
        if (TextUtils.isEmpty(appId)) {
            DebugLog.e("The appId is empty");
            return false;
        }
        if (TextUtils.isEmpty(userId)) {
            DebugLog.e("The userId is empty");
            return false;
        }
        if (TextUtils.isEmpty(orderSn)) {
            DebugLog.e("The orderSn is empty");
            return false;
        }
        if (TextUtils.isEmpty(actualPrice)) {
            DebugLog.e("The actualPrice is empty");
            return false;
        }
        if (TextUtils.isEmpty(notifyUrl)) {
            DebugLog.e("The notifyUrl is empty");
            return false;
        }
        if (TextUtils.isEmpty(subject)) {
            DebugLog.e("The subject is empty");
            return false;
        }
        if (TextUtils.isEmpty(key)) {
            DebugLog.e("The key is empty");
            return false;
        }
        return true;
    }

    /**
     * 转换成Bundle
     *
     * @param context
     * @return
     */
    public Bundle toSignBundle(Context context) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence("partnerId", partnerId);
        bundle.putCharSequence("appId", appId);
        bundle.putCharSequence("userId", userId);
        bundle.putCharSequence("orderSn", orderSn);
        bundle.putCharSequence("actualPrice", actualPrice);
        bundle.putCharSequence("notifyUrl", notifyUrl);
        bundle.putCharSequence("subject", subject);
        bundle.putCharSequence("goodsDetail", goodsDetail);
        bundle.putCharSequence("key", key);
        checkBean = new CheckBean();
        checkBean.sign = PayUtils.generateSign();
        checkBean.packageName = PayUtils.getAppPackageName(context);
        // For example, a package name of com.example.app gives
        // com.example.app.can.CanEntryPayActivity.
        checkBean.activityName = checkBean.packageName + ".can.CanEntryPayActivity";
        checkBean.payType = 3;
        checkBean.sdkVersionId = CommonUtils.getSDKVersionId();
        DebugLog.v(checkBean.toString());
        // The same sign value goes both into the bundle and into checkBean, and PayManager passes
        // the checkBean copy on to PayController.
        bundle.putCharSequence("pay_sign", checkBean.sign);
        bundle.putCharSequence("package_name", checkBean.packageName);
        bundle.putCharSequence("activity_name", checkBean.activityName);
        bundle.putInt("pay_type", checkBean.payType);
        bundle.putInt("sdk_version", checkBean.sdkVersionId);
        return bundle;
    }

    /**
     * An empty or null key is printed as it is, so a log shows whether the key was missing; any
     * non-empty key is printed as ****.
     */
    @Override
    public String toString() {
        // the partner key is masked so it never reaches the log
        return "PayBean{" +
                "partnerId='" + partnerId + '\'' +
                ", appId='" + appId + '\'' +
                ", userId='" + userId + '\'' +
                ", orderSn='" + orderSn + '\'' +
                ", actualPrice='" + actualPrice + '\'' +
                ", notifyUrl='" + notifyUrl + '\'' +
                ", subject='" + subject + '\'' +
                ", goodsDetail='" + goodsDetail + '\'' +
                ", key='" + (TextUtils.isEmpty(key) ? key : "****") + '\'' +
                '}';
    }
}
