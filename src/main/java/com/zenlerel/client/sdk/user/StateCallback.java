/*
 * A one-method callback that passes a login state code.
 */
package com.zenlerel.client.sdk.user;

/**
 * 登录状态回调, what 为 0 时成功
 */
public interface StateCallback {
    void callback(int what);
}
