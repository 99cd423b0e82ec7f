/*
 * Updates the user's name on the server. getChange shows the progress dialog and posts the stored
 * credentials plus aliceusername. It reports the BaseModel result to an EditCarView, the same view
 * type EditCarPresenter reports to; an error closes the dialog and shows a toast.
 */
package com.sysania.bearcarwash.presenter;

import android.content.Context;

import com.sysania.bearcarwash.Views.EditCarView;
import com.sysania.bearcarwash.http.BaseDelegate;
import com.sysania.bearcarwash.http.OkHttpClientManager;
import com.sysania.bearcarwash.model.BaseModel;
import com.sysania.bearcarwash.util.ExceptionHelper;
import com.sysania.bearcarwash.util.Utils;
import com.squareup.okhttp.Request;

import java.util.Map;

public class ChangeUserInfoPresenter extends BasePresenter {
    private EditCarView editCarView;
    public ChangeUserInfoPresenter(EditCarView editCarView){
        this.editCarView=editCarView;
    }
    public void getChange(Context context,String username){
        initLoadDialog(context);
        // The credentials come from getMap first, and aliceusername is added to that same map.
        Map<String,String> params=getMap(context);
        params.put("aliceusername",username);
        OkHttpClientManager.postAsyn(context, "https://api.service.example/app/Users/EditUserInfo", params,new BaseDelegate.ResultCallback<BaseModel>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
                dismiss();
                Utils.showToast(context, ExceptionHelper.getMessage(e,context));
            }

            @Override
            public void onResponse(BaseModel response, Object tag) {
                dismiss();
                // The view gets a plain BaseModel, so it has to read the outcome from the server's
                // response fields.
                editCarView.result(response);
            }
        },true);
    }
}
