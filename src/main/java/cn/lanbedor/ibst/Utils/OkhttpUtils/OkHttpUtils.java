/*
 * GetBuilder collects the URL, RequestCall wraps the built Request, and execute queues it on one
 * shared client. On the okhttp worker thread the reply is either parsed and posted as a result, or
 * its exception is funnelled into error.
 */
package cn.lanbedor.ibst.Utils.OkhttpUtils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import cn.lanbedor.ibst.Utils.OkhttpUtils.callback.Callback;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's small HTTP entry over okhttp3: OkHttpUtils.get().url(u).build().execute(callback).
 * The reply is parsed off the main thread; onResponse and onError are delivered on it. A failed
 * call, a non-2xx status and a parse failure all go to onError.
 */
public class OkHttpUtils {
    /**
     * One client for all calls, so connections and threads are pooled; it keeps okhttp's default
     * timeouts.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {
        /**
         * Null until url is called; build then throws.
         */
        private String url;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall build() {
            // A malformed or non-http(s) URL throws here on the caller's thread, not through
            // onError.
            return new RequestCall(new Request.Builder().url(url).get().build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public <T> void execute(final Callback<T> callback) {
            // A Handler on the main looper lets execute run from any thread while callbacks still
            // land on the main one.
            final Handler main = new Handler(Looper.getMainLooper());
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    error(main, callback, call, e);
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            // Turning a non-2xx status into an exception sends it down the same
                            // error path as a parse failure; a 404, for example, reaches onError
                            // with this message.
                            throw new IOException("request failed, response's code is : " + response.code());
                        }
                        // Parsing on the worker keeps body reading off the main thread; the id
                        // passed is always 0.
                        final T result = callback.parseNetworkResponse(response, 0);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result, 0);
                            }
                        });
                    } catch (Exception e) {
                        error(main, callback, call, e);
                    } finally {
                        // Closing in finally frees the connection whether parsing succeeded or
                        // threw, so a callback must read everything it needs inside
                        // parseNetworkResponse.
                        response.close();
                    }
                }
            });
        }

        /**
         * Both failure paths use this, so onError always arrives on the main thread.
         */
        private static <T> void error(Handler main, final Callback<T> callback, final Call call, final Exception e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(call, e, 0);
                }
            });
        }
    }
}
