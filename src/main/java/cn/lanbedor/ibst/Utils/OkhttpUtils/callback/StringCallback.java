/*
 * Reads the whole reply body into a String.
 */
package cn.lanbedor.ibst.Utils.OkhttpUtils.callback;

import java.io.IOException;

import okhttp3.Response;

/**
 * The reply body as text.
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        // string() decodes with the charset from Content-Type, UTF-8 by default.
        return response.body().string();
    }
}
