/*
 * Loads the user's payment records. getRecord shows the progress dialog and posts the stored
 * credentials to Users/AdminOrdersList. It passes the PayRecordModel to a RecordView, or dismisses
 * the dialog and shows a toast on failure.
 */
package com.sysania.bearcarwash.presenter;

import android.content.Context;

import com.sysania.bearcarwash.Views.RecordView;
import com.sysania.bearcarwash.http.BaseDelegate;
import com.sysania.bearcarwash.http.OkHttpClientManager;
import com.sysania.bearcarwash.model.PayRecordModel;
import com.sysania.bearcarwash.util.ExceptionHelper;
import com.sysania.bearcarwash.util.Utils;
import com.squareup.okhttp.Request;

public class RecordPresenter extends BasePresenter{

    private RecordView recordView;
    public RecordPresenter(RecordView recordView){
        this.recordView=recordView;
    }
    public void getRecord(final Context context){
        initLoadDialog(context);
        // Only getMap's uid and encryptpassword are sent. There is no page parameter, unlike
        // OrderListPresenter.loadList, so one response carries the whole record list.
        OkHttpClientManager.postAsyn(context,"https://api.service.example/app/Users/AdminOrdersList",getMap(context),new BaseDelegate.ResultCallback<PayRecordModel>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
                dismiss();
                Utils.showToast(context, ExceptionHelper.getMessage(e,context));
            }

            @Override
            public void onResponse(PayRecordModel response, Object tag) {
               dismiss();
                recordView.result(response);
            }
        },true);
    }
}
