/*
 * Creates a charge order from a chosen package. setCzView shows the progress dialog and posts the
 * credentials plus the package id, price, payment name and phone number. On success it passes the
 * returned StringModel to the CZView; on failure it closes the dialog and shows a toast.
 */
package com.sysania.bearcarwash.presenter;

import android.content.Context;

import com.sysania.bearcarwash.Views.CZView;
import com.sysania.bearcarwash.http.BaseDelegate;
import com.sysania.bearcarwash.http.OkHttpClientManager;
import com.sysania.bearcarwash.model.StringModel;
import com.sysania.bearcarwash.util.ExceptionHelper;
import com.sysania.bearcarwash.util.Utils;
import com.squareup.okhttp.Request;

import java.util.Map;

public class CZPresenter extends BasePresenter {

    private CZView czView;
    public CZPresenter(CZView czView){
        this.czView=czView;
    }
    /**
     * Despite its name, this method sends a request. The view itself is set only in the
     * constructor.
     */
    public void setCzView(Context context,String id,String price,String type,String phone){
        initLoadDialog(context);
        // The package fields are added on top of getMap's uid and encryptpassword, using the
        // alice-prefixed keys.
        Map<String,String> params=getMap(context);
        params.put("alicetypeid",id);
        params.put("aliceprice",price);
        params.put("alicepayname",type);
        params.put("alicemobile",phone);
        OkHttpClientManager.postAsyn(context, "https://api.service.example/app/Orders/AddChargeOrder", params,new BaseDelegate.ResultCallback<StringModel>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
                dismiss();
                Utils.showToast(context, ExceptionHelper.getMessage(e,context));
            }

            @Override
            public void onResponse(StringModel response, Object tag) {
                dismiss();
                // The StringModel is passed unchanged to the view's getOid method.
                czView.getOid(response);
            }
        },true);
    }
}
