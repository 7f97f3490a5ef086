/*
 * Stand-in for okhttputils' OkHttpClientManager (com.zhy.http.okhttp), which no registry here
 * serves: one shared okhttp 2.5.0 client, and the main-thread delivery of results.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.OkHttpClient;

public class OkHttpClientManager {

    private static OkHttpClientManager instance;
    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final Handler delivery = new Handler(Looper.getMainLooper());

    public static synchronized OkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkHttpClientManager();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Handler getDelivery() {
        return delivery;
    }

    public void cancelTag(Object tag) {
        okHttpClient.cancel(tag);
    }
}
