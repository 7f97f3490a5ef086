/*
 * Stand-in for okhttputils' ResultCallback (com.zhy.http.okhttp.callback), which no registry here
 * serves. The app reads every answer as a String.
 */
package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;

public abstract class ResultCallback<T> {

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(T response);
}
