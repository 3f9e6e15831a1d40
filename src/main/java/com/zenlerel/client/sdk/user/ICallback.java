/*
 * A one-method callback that passes a result code and a User.
 */
package com.zenlerel.client.sdk.user;

/**
 * 获取用户信息的回调, what 为 0 时 user 为当前用户
 */
public interface ICallback {
    void callback(int what, User user);
}
