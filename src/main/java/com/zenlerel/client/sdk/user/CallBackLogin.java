/*
 * Receives an int code together with the ICallback and StateCallback that belong to the call.
 */
package com.zenlerel.client.sdk.user;

public interface CallBackLogin {
    void result(ICallback callback, StateCallback stateCallback, int what);
}
