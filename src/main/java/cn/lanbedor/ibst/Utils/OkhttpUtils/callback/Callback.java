/*
 * Base type for request handlers: T is what parseNetworkResponse makes of the body and what
 * onResponse receives.
 */
package cn.lanbedor.ibst.Utils.OkhttpUtils.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * What a request gives back: parseNetworkResponse runs on the worker thread, the other two on the
 * main thread.
 */
public abstract class Callback<T> {

    /**
     * Anything thrown here is reported through onError.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
