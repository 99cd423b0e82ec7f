/*
 * Reports a completed payment to the server. getPay posts the order id, payment type and payment
 * serial number with the stored credentials to Orders/PayOrder. The progress dialog stays up until
 * the request returns, then the BaseModel goes to a PaySucceeView, or a toast is shown on failure.
 */
package com.sysania.bearcarwash.presenter;

import android.content.Context;

import com.sysania.bearcarwash.Views.PaySucceeView;
import com.sysania.bearcarwash.http.BaseDelegate;
import com.sysania.bearcarwash.http.OkHttpClientManager;
import com.sysania.bearcarwash.model.BaseModel;
import com.sysania.bearcarwash.util.ExceptionHelper;
import com.sysania.bearcarwash.util.Utils;
import com.squareup.okhttp.Request;

import java.util.Map;

public class PaySucceePresenter extends BasePresenter {
    private PaySucceeView paySucceeView;
    public PaySucceePresenter(PaySucceeView paySucceeView){
        this.paySucceeView=paySucceeView;
    }
    public void getPay(Context context,String aliceoid,String PayType,String paySn){
        initLoadDialog(context);
        Map<String ,String > params=getMap(context);
        params.put("aliceoid",aliceoid);
        // PayType and paySn keep the mixed-case keys exactly as written. They differ from the
        // lower-case alice-prefixed keys used elsewhere.
        params.put("PayType",PayType);
        params.put("paySn",paySn);
        OkHttpClientManager.postAsyn(context, "https://api.service.example/app/Orders/PayOrder",params, new BaseDelegate.ResultCallback<BaseModel>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
               dismiss();
               Utils.showToast(context, ExceptionHelper.getMessage(e,context));
            }

            @Override
            public void onResponse(BaseModel response, Object tag) {
                dismiss();
                // The view gets the raw BaseModel and must read the server's verdict from it
                // itself.
                paySucceeView.result(response);
            }
        },true);
    }
}
