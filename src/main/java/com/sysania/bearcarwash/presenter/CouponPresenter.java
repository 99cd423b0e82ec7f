/*
 * Loads the user's coupon list. loadCoupon shows the progress dialog and posts only the stored
 * credentials. On success it dismisses the dialog and gives the CouponModel to a CouponView; on
 * failure it dismisses and shows a toast, and the view receives nothing.
 */
package com.sysania.bearcarwash.presenter;

import android.content.Context;

import com.sysania.bearcarwash.Views.CouponView;
import com.sysania.bearcarwash.http.BaseDelegate;
import com.sysania.bearcarwash.http.OkHttpClientManager;
import com.sysania.bearcarwash.model.CouponModel;
import com.sysania.bearcarwash.util.ExceptionHelper;
import com.sysania.bearcarwash.util.Utils;
import com.squareup.okhttp.Request;

public class CouponPresenter extends BasePresenter {
    private CouponView couponView;

    public CouponPresenter(CouponView couponView){
        this.couponView=couponView;
    }
    public void loadCoupon(final Context context){
        initLoadDialog(context);
        // The request body is only getMap's uid and encryptpassword.
        OkHttpClientManager.postAsyn(context, "https://api.service.example/app/Users/CouponsList",getMap(context), new BaseDelegate.ResultCallback<CouponModel>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
                dismiss();
                Utils.showToast(context, ExceptionHelper.getMessage(e,context));
            }

            @Override
            public void onResponse(CouponModel response, Object tag) {
                dismiss();
                couponView.result(response);
            }
        },true);

    }


}
