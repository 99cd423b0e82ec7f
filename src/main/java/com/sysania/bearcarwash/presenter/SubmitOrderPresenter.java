/*
 * Posts a new wash order to the SubmitOrder endpoint with the service, coupon, position, contact,
 * car and time. A loading dialog opens before the request and closes in both callbacks. The view
 * receives the reply's StringModel, while a failure shows a toast with ExceptionHelper's message
 * instead.
 */
package com.sysania.bearcarwash.presenter;

import android.content.Context;

import com.sysania.bearcarwash.Views.SubmitOrderView;
import com.sysania.bearcarwash.http.BaseDelegate;
import com.sysania.bearcarwash.http.OkHttpClientManager;
import com.sysania.bearcarwash.model.StringModel;
import com.sysania.bearcarwash.util.ExceptionHelper;
import com.sysania.bearcarwash.util.Utils;
import com.squareup.okhttp.Request;

import java.util.Map;

public class SubmitOrderPresenter extends BasePresenter {
    private SubmitOrderView submitOrderView;
    public SubmitOrderPresenter(SubmitOrderView submitOrderView){
        this.submitOrderView=submitOrderView;
    }
    public void submitOrder(final Context context,String serveid,String couponid,String latitude,String longitude,
                            String mobile,String contacts,String address,String carId,String time){
        initLoadDialog(context);
        // The order fields are added on top of the map that getMap returns.
        Map<String,String> params=getMap(context);
        // Null arguments become empty form fields in OkHttpClientManager.
        params.put("aliceserveid",serveid);
        params.put("alicecouponid",couponid);
        params.put("alicelatitude",latitude);
        params.put("alicelongitude",longitude);
        params.put("alicemobile",mobile);
        params.put("alicecontacts",contacts);
        params.put("aliceaddress",address);
        params.put("alicecarid",carId);
        params.put("alicetime",time);
        // Both callbacks run on the main thread, so the dialog, the toast and the view may be
        // touched; the tag true is handed back and not read.
        OkHttpClientManager.postAsyn(context, "https://api.service.example/app/Orders/SubmitOrder", params, new BaseDelegate.ResultCallback<StringModel>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
                dismiss();
                Utils.showToast(context, ExceptionHelper.getMessage(e,context));
            }

            @Override
            public void onResponse(StringModel response, Object tag) {
                dismiss();
                // Passed on whatever its code, so the view has to check getCode for success.
                submitOrderView.submitResult(response);
            }
        },true);
    }
}
