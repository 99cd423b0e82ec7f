/*
 * Backs an order list. loadList fetches one page of orders, optionally filtered by state.
 * getChangeState posts an order id to an action endpoint under Orders. List results go to the
 * view's result method and state changes to its state method; both calls show and dismiss the
 * shared progress dialog.
 */
package com.sysania.bearcarwash.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.sysania.bearcarwash.Views.OrderListView;
import com.sysania.bearcarwash.http.BaseDelegate;
import com.sysania.bearcarwash.http.OkHttpClientManager;
import com.sysania.bearcarwash.model.BaseModel;
import com.sysania.bearcarwash.model.OrderListModel;
import com.sysania.bearcarwash.util.ExceptionHelper;
import com.sysania.bearcarwash.util.Utils;
import com.squareup.okhttp.Request;

import java.util.Map;

public class OrderListPresenter extends BasePresenter {
    private OrderListView orderListView;
    public OrderListPresenter(OrderListView orderListView){
        this.orderListView=orderListView;
    }
    public void loadList(final Context context,final String page,String state){
        initLoadDialog(context);
        Map<String,String> params=getMap(context);
        // page is passed through as given; it is not parsed or checked here.
        params.put("page",page);
        // A null or empty state omits orderstate, so only the credentials and page are sent. A
        // state of "2" adds orderstate=2.
        if(!TextUtils.isEmpty(state)){
            params.put("orderstate",state);
        }
        OkHttpClientManager.postAsyn(context, "https://api.service.example/app/Orders/OrderList",params,new BaseDelegate.ResultCallback<OrderListModel>(){
            @Override
            public void onError(Request request, Object tag, Exception e) {
                dismiss();
                Utils.showToast(context, ExceptionHelper.getMessage(e,context));
                // Unlike the other presenters, an error also calls result(null). The view must
                // therefore accept a null model.
                orderListView.result(null);
            }

            @Override
            public void onResponse(OrderListModel response, Object tag) {
                dismiss();
                orderListView.result(response);
            }
        },true);
    }
    public void getChangeState(Context context,String id,String action){
        initLoadDialog(context);
        Map<String,String> params=getMap(context);
        params.put("aliceoid",id);
        // action is appended after Orders/, so the caller picks the endpoint: action Finish posts
        // to .../app/Orders/Finish. This call uses the postAsyn form without the trailing true
        // argument.
        OkHttpClientManager.postAsyn(context, "https://api.service.example/app/Orders/"+action,params,new BaseDelegate.ResultCallback<BaseModel>() {

            @Override
            public void onError(Request request, Object tag, Exception e) {
               // On failure, state is not called, so the view gets nothing beyond the toast.
               dismiss();
               Utils.showToast(context, ExceptionHelper.getMessage(e,context));
            }

            @Override
            public void onResponse(BaseModel response, Object tag) {
                dismiss();
                orderListView.state(response);
            }
        });
    }

}
