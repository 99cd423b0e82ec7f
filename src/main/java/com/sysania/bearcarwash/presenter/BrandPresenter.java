/*
 * Fetches the car brand and model list with the stored credentials and reports it to a BrandView.
 * No progress dialog is shown for this request. A failure goes to the view's error method as a
 * message, not to a toast.
 */
package com.sysania.bearcarwash.presenter;

import android.content.Context;

import com.sysania.bearcarwash.Views.BrandView;
import com.sysania.bearcarwash.http.BaseDelegate;
import com.sysania.bearcarwash.http.OkHttpClientManager;
import com.sysania.bearcarwash.model.BrandModel;
import com.sysania.bearcarwash.util.ExceptionHelper;
import com.squareup.okhttp.Request;

public class BrandPresenter extends BasePresenter {
    private BrandView brandView;
    public BrandPresenter(BrandView brandView){
        this.brandView=brandView;
    }
    public void getBrand(final Context context){
        OkHttpClientManager.postAsyn(context, "https://api.service.example/app/Orders/GetCarModelList" ,getMap(context), new BaseDelegate.ResultCallback<BrandModel>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
                // The message from ExceptionHelper goes to the view, which decides how to show it.
                // Nothing is toasted here.
                brandView.error(ExceptionHelper.getMessage(e,context));
            }

            @Override
            public void onResponse(BrandModel response, Object tag) {
                brandView.result(response);
            }
        },true);
    }
}
