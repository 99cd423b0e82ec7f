/*
 * Maps a request failure to a Chinese message for the user. It checks the device's connectivity
 * first, then the exception type, and falls back to a general message when nothing matches.
 */
package com.sysania.bearcarwash.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Turns a failed request's exception into a message for the user.
 */
public class ExceptionHelper {

    public static String getMessage(Exception e, Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Connectivity is checked before the exception. While the device is offline, even a
        // timeout gets the network-unavailable message, because the type checks below are never
        // reached.
        if (info == null || !info.isConnected()) {
            return "网络不可用，请检查网络设置";
        }
        if (e instanceof SocketTimeoutException) {
            return "连接超时，请稍后再试";
        }
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return "无法连接服务器，请稍后再试";
        }
        if (e instanceof JsonParseException) {
            return "服务器返回的数据有误";
        }
        return "请求失败，请稍后再试";
    }
}
