// Stand-in for the okhttputils library's OkHttpUtils: holds the app's shared OkHttp client, with the
// set timeout and, when debug is on, a log line per request and response under the given tag.
package com.zhy.http.okhttp;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    private static OkHttpUtils instance;
    private boolean debug;
    private String tag = "OkHttpUtils";
    private OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
        Request request = chain.request();
        if (debug) Log.d(tag, "--> " + request.method() + " " + request.url());
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        if (debug) Log.d(tag, "<-- " + response.code() + " " + request.url() + " ("
                + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) + " ms)");
        return response;
    }).build();

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) instance = new OkHttpUtils();
        return instance;
    }

    public OkHttpUtils init(Context context) {
        return this;
    }

    public OkHttpUtils debug(boolean debug, String tag) {
        this.debug = debug;
        this.tag = tag;
        return this;
    }

    public OkHttpUtils timeout(long ms) {
        client = client.newBuilder().connectTimeout(ms, TimeUnit.MILLISECONDS).readTimeout(ms, TimeUnit.MILLISECONDS)
                .writeTimeout(ms, TimeUnit.MILLISECONDS).build();
        return this;
    }
}
