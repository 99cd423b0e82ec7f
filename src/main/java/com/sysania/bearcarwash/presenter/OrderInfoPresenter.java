/*
 * Fetches the details of one order. loadInfo adds the order id as aliceoid to the stored
 * credentials and posts to Orders/OrderDetail behind the progress dialog. It then passes the
 * OrderInfoModel to an OrderInfoView, or shows a toast on failure.
 */
package com.sysania.bearcarwash.presenter;

import android.content.Context;

import com.sysania.bearcarwash.Views.OrderInfoView;
import com.sysania.bearcarwash.http.BaseDelegate;
import com.sysania.bearcarwash.http.OkHttpClientManager;
import com.sysania.bearcarwash.model.OrderInfoModel;
import com.sysania.bearcarwash.util.ExceptionHelper;
import com.sysania.bearcarwash.util.Utils;
import com.squareup.okhttp.Request;

import java.util.Map;

public class OrderInfoPresenter extends BasePresenter {
    private OrderInfoView orderInfoView;

    public OrderInfoPresenter(OrderInfoView orderInfoView){
        this.orderInfoView=orderInfoView;
    }
    public void loadInfo(Context context,String oId){
        initLoadDialog(context);
        Map<String,String> params=getMap(context);
        // The oId parameter is sent under the key aliceoid. That is the same key used by the
        // review, order-list state and payment requests.
        params.put("aliceoid",oId);
                OkHttpClientManager.postAsyn(context,"https://api.service.example/app/Orders/OrderDetail",params,new BaseDelegate.ResultCallback<OrderInfoModel>(){
            @Override
            public void onError(Request request, Object tag, Exception e) {
               dismiss();
               Utils.showToast(context, ExceptionHelper.getMessage(e,context));
            }
            @Override
            public void onResponse(OrderInfoModel response, Object tag) {
                dismiss();
                // The dialog is dismissed before the view is updated, in both callbacks.
                orderInfoView.result(response);
            }
        },true);
    }
}
