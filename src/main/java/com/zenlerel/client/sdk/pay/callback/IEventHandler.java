/*
 * A callback that receives a result code together with an IPayCallback.
 */
package com.zenlerel.client.sdk.pay.callback;

public interface IEventHandler {
    void result(IPayCallback callback, int code);
}
