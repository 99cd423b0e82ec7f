/*
 * Sends a form POST through one shared OkHttpClient and routes every outcome to the caller's
 * ResultCallback on the context's main looper. A network failure, a non-2xx status or a body Gson
 * cannot parse all end in onError. Otherwise onResponse gets the parsed object, or the raw body
 * when the callback's type is String. The tag given to postAsyn is set on the request and passed
 * back to both callbacks.
 */
package com.sysania.bearcarwash.http;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Posts forms to the server off the main thread and hands the reply, turned from JSON into the
 * callback's type (a String callback gets the raw body), back on the main thread.
 */
public class OkHttpClientManager {

    /**
     * Created on first use by getInstance and kept for the life of the process, so all requests
     * share one client and its connection pool.
     */
    private static OkHttpClientManager mInstance;
    private OkHttpClient mOkHttpClient;
    private Gson mGson;

    private OkHttpClientManager() {
        mOkHttpClient = new OkHttpClient();
        // Connecting and each read wait at most 15 seconds before the call fails into onFailure.
        mOkHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(15, TimeUnit.SECONDS);
        mGson = new Gson();
    }

    /**
     * Synchronized so that two threads calling at once cannot create two clients.
     */
    private static synchronized OkHttpClientManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpClientManager();
        }
        return mInstance;
    }

    /**
     * Without a tag, the callbacks receive null.
     */
    public static <T> void postAsyn(Context context, String url, Map<String, String> params, BaseDelegate.ResultCallback<T> callback) {
        postAsyn(context, url, params, callback, null);
    }

    /**
     * The tag goes with the request and is handed back to the callback.
     */
    public static <T> void postAsyn(Context context, String url, Map<String, String> params, final BaseDelegate.ResultCallback<T> callback, final Object tag) {
        final OkHttpClientManager manager = getInstance();
        // Built for each call from the context's main looper, so the callbacks run on the main
        // thread whichever context is passed.
        final Handler handler = new Handler(context.getMainLooper());
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is sent as an empty field rather than being left out.
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        final Request request = new Request.Builder().url(url).tag(tag).post(builder.build()).build();
        // enqueue runs the request on OkHttp's own threads, so nothing below touches the UI
        // directly.
        manager.mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendError(handler, request, callback, tag, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // Turns a status such as 500 into an IOException "HTTP 500", which the catch
                    // sends to onError.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body can be read only once, so it is kept as a string for both branches.
                    String body = response.body().string();
                    final T result;
                    // mType was canonicalized in ResultCallback, so for a ResultCallback<String>
                    // it is String.class itself and Gson is skipped.
                    if (callback.mType == String.class) {
                        result = (T) body;
                    } else {
                        // Gson throws on malformed JSON; the catch turns that into onError as
                        // well.
                        result = manager.mGson.fromJson(body, callback.mType);
                    }
                    // Only the result is posted; an exception thrown by the caller's onResponse
                    // happens on the main thread and is not caught here.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, tag);
                        }
                    });
                } catch (Exception e) {
                    sendError(handler, request, callback, tag, e);
                }
            }
        });
    }

    /**
     * Posts the error to the main thread, so onError, like onResponse, may touch views.
     */
    private static void sendError(Handler handler, final Request request, final BaseDelegate.ResultCallback<?> callback, final Object tag, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, tag, e);
            }
        });
    }
}
