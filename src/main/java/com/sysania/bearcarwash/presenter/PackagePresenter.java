/*
 * Loads the list of charge packages. loadPackage shows the progress dialog and posts the stored
 * credentials to Orders/ChargeTypeList. It gives the PackageModel to a PackageView's getPackage
 * method, or shows a toast if the request fails.
 */
package com.sysania.bearcarwash.presenter;

import android.content.Context;

import com.sysania.bearcarwash.Views.PackageView;
import com.sysania.bearcarwash.http.BaseDelegate;
import com.sysania.bearcarwash.http.OkHttpClientManager;
import com.sysania.bearcarwash.model.PackageModel;
import com.sysania.bearcarwash.util.ExceptionHelper;
import com.sysania.bearcarwash.util.Utils;
import com.squareup.okhttp.Request;

public class PackagePresenter extends BasePresenter {
    private PackageView packageView;
    public PackagePresenter(PackageView packageView){
        this.packageView=packageView;
    }
    public void loadPackage(final Context context){
        initLoadDialog(context);
        // The request carries only getMap's uid and encryptpassword; there are no filter keys.
        OkHttpClientManager.postAsyn(context,"https://api.service.example/app/Orders/ChargeTypeList",getMap(context),new BaseDelegate.ResultCallback<PackageModel>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
                dismiss();
                Utils.showToast(context, ExceptionHelper.getMessage(e,context));
            }

            @Override
            public void onResponse(PackageModel response, Object tag) {
                dismiss();
                // getPackage receives the model only on success; it is never called with null
                // here.
                packageView.getPackage(response);
            }
        },true);

    }

}
