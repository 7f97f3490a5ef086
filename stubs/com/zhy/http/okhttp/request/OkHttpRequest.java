/*
 * Stand-in for okhttputils' OkHttpRequest and its Builder (com.zhy.http.okhttp.request), which no
 * registry here serves: a GET with the params as its query, handed on to okhttp 2.5.0; the answer
 * or the failure reaches the callback on the main thread, and a cancelled call reaches it not at all.
 */
package com.zhy.http.okhttp.request;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.OkHttpClientManager;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.io.IOException;
import java.util.Map;

public class OkHttpRequest {

    public static class Builder {
        private String url;
        private Map<String, String> params;
        private Object tag;
        private final Request.Builder request = new Request.Builder();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder addHeader(String name, String value) {
            request.addHeader(name, value);
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        @SuppressWarnings("unchecked")
        public void get(final ResultCallback<?> callback) {
            // The body is always passed on as a String, whatever T is; okhttputils itself converts
            // it to the callback's type with Gson unless that type is String.
            final ResultCallback<String> cb = (ResultCallback<String>) callback;
            final OkHttpClientManager manager = OkHttpClientManager.getInstance();
            HttpUrl parsed = HttpUrl.parse(url);
            if (parsed == null) {
                deliver(manager, cb, request.build(), new IOException("bad url: " + url), null);
                return;
            }
            HttpUrl.Builder httpUrl = parsed.newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    httpUrl.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            request.url(httpUrl.build()).tag(tag);
            final Request req = request.build();
            final Call call = manager.getOkHttpClient().newCall(req);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Request r, IOException e) {
                    if (!call.isCanceled()) {
                        deliver(manager, cb, r, e, null);
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String body = response.body().string();
                    if (call.isCanceled()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        deliver(manager, cb, req, null, body);
                    } else {
                        deliver(manager, cb, req, new IOException(response.code() + " " + response.message()), null);
                    }
                }
            });
        }

        private static void deliver(OkHttpClientManager manager, final ResultCallback<String> cb,
                                    final Request r, final Exception e, final String body) {
            manager.getDelivery().post(new Runnable() {
                @Override
                public void run() {
                    if (e != null) {
                        cb.onError(r, e);
                    } else {
                        cb.onResponse(body);
                    }
                }
            });
        }
    }
}
