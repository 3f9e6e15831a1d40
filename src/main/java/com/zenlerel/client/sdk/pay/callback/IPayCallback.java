/*
 * A one-method callback that receives a single integer result code.
 */
package com.zenlerel.client.sdk.pay.callback;

/**
 * 支付结果回调
 */
public interface IPayCallback {
    void result(int code);
}
