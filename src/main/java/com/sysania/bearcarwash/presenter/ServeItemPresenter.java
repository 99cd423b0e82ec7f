/*
 * Loads the list of service items. loadItem shows the progress dialog and posts the stored
 * credentials to Orders/OrderItems. It hands the ServeItemModel to a ServeItemView, or shows a
 * toast if the request fails.
 */
package com.sysania.bearcarwash.presenter;

import android.content.Context;

import com.sysania.bearcarwash.Views.ServeItemView;
import com.sysania.bearcarwash.http.BaseDelegate;
import com.sysania.bearcarwash.http.OkHttpClientManager;
import com.sysania.bearcarwash.model.ServeItemModel;
import com.sysania.bearcarwash.util.ExceptionHelper;
import com.sysania.bearcarwash.util.Utils;
import com.squareup.okhttp.Request;

public class ServeItemPresenter extends BasePresenter{
    private ServeItemView serveItemView;
    public ServeItemPresenter(ServeItemView serveItemView){
        this.serveItemView=serveItemView;
    }
    public void loadItem(final Context context){
        initLoadDialog(context);
        // dismiss runs first in both callbacks, so the dialog closes before the view or the toast
        // reacts.
        OkHttpClientManager.postAsyn(context, "https://api.service.example/app/Orders/OrderItems",getMap(context),new BaseDelegate.ResultCallback<ServeItemModel>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
                dismiss();
                Utils.showToast(context, ExceptionHelper.getMessage(e, context));
            }

            @Override
            public void onResponse(ServeItemModel response, Object tag) {
               dismiss();
               // On failure the view is not called, so it keeps whatever items it showed before.
               serveItemView.result(response);
            }
        },true);
    }
}
