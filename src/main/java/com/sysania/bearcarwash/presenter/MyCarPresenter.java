/*
 * Loads the user's saved cars. loadCarList shows the progress dialog and posts the stored
 * credentials. On success it dismisses the dialog and hands the MyCarModel to a MyCarView; on
 * failure it dismisses and shows a toast.
 */
package com.sysania.bearcarwash.presenter;

import android.content.Context;

import com.sysania.bearcarwash.Views.MyCarView;
import com.sysania.bearcarwash.http.BaseDelegate;
import com.sysania.bearcarwash.http.OkHttpClientManager;
import com.sysania.bearcarwash.model.MyCarModel;
import com.sysania.bearcarwash.util.ExceptionHelper;
import com.sysania.bearcarwash.util.Utils;
import com.squareup.okhttp.Request;

public class MyCarPresenter extends BasePresenter{

    private MyCarView myCarView;
    public MyCarPresenter(MyCarView myCarView){
        this.myCarView=myCarView;
    }
    public void loadCarList(final Context context){
      initLoadDialog(context);
        OkHttpClientManager.postAsyn(context,"https://api.service.example/app/Orders/GetCarList",getMap(context),new BaseDelegate.ResultCallback<MyCarModel>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
                dismiss();
                Utils.showToast(context, ExceptionHelper.getMessage(e,context));
            }

            @Override
            public void onResponse(MyCarModel response, Object tag) {
              dismiss();
              // The view gets the list only on success. After an error, getCarList is not called
              // at all.
              myCarView.getCarList(response);
            }
        },true);
    }
}
