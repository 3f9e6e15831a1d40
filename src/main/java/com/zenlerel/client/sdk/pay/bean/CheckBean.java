/*
 * Plain holder of a sign token, the caller's package and activity names, a pay type and an SDK
 * version id; toString prints all the fields.
 */
package com.zenlerel.client.sdk.pay.bean;

/**
 * @Description 校验属性类
 */
public class CheckBean {
    public String sign;
    public String packageName;
    public String activityName;
    public int payType;
    public int sdkVersionId;

    @Override
    public String toString() {
        return "CheckBean{" +
                "sign='" + sign + '\'' +
                ", packageName='" + packageName + '\'' +
                ", activityName='" + activityName + '\'' +
                ", payType=" + payType +
                ", sdkVersionId=" + sdkVersionId +
                '}';
    }
}
