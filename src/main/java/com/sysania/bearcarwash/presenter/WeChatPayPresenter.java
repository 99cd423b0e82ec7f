/*
 * Asks the server for payment data for one order and passes the raw reply body, unparsed, to the
 * view, under a loading dialog that closes in both callbacks.
 */
package com.sysania.bearcarwash.presenter;

import android.content.Context;

import com.sysania.bearcarwash.Views.WeChatPayView;
import com.sysania.bearcarwash.http.BaseDelegate;
import com.sysania.bearcarwash.http.OkHttpClientManager;
import com.sysania.bearcarwash.util.ExceptionHelper;
import com.sysania.bearcarwash.util.Utils;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class WeChatPayPresenter extends BasePresenter {
    private WeChatPayView weChatPayView;
    public WeChatPayPresenter(WeChatPayView weChatPayView) {
        this.weChatPayView = weChatPayView;
    }

    public void getWeChatPay(final Context context,String oid,String action){
        initLoadDialog(context);
        // Only the order id is sent; this map does not start from getMap.
        Map<String,String> params=new HashMap<>();
        params.put("oid",oid);
        // action names the path segment, so "Orders" gives ".../app/Orders/Pay"; the String
        // callback type makes OkHttpClientManager skip Gson.
        OkHttpClientManager.postAsyn(context, "https://api.service.example/app/"+action+"/Pay", params, new BaseDelegate.ResultCallback<String>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
                dismiss();
                Utils.showToast(context, ExceptionHelper.getMessage(e,context));
            }

            @Override
            public void onResponse(String response, Object tag) {
                dismiss();
                // The view gets the body as text and parses it itself.
                weChatPayView.weChatString(response);
            }
        },true);
    }
}
