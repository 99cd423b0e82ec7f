package com.sysania.bearcarwash.http;

import com.google.gson.internal.$Gson$Types;
import com.squareup.okhttp.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callbacks of OkHttpClientManager, always called on the main thread.
 */
public class BaseDelegate {

    public static abstract class ResultCallback<T> {
        /**
         * The type the reply is turned into, read from the subclass's type argument.
         */
        Type mType;

        public ResultCallback() {
            Type superclass = getClass().getGenericSuperclass();
            mType = $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
        }

        public abstract void onError(Request request, Object tag, Exception e);

        public abstract void onResponse(T response, Object tag);
    }
}
