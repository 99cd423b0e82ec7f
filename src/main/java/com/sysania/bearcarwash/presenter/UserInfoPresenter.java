/*
 * Requests the logged-in user's details with getMap's parameters and passes the parsed
 * UserInfoModel to the view; no loading dialog is opened.
 */
package com.sysania.bearcarwash.presenter;

import android.content.Context;

import com.sysania.bearcarwash.Views.LoginView;
import com.sysania.bearcarwash.http.BaseDelegate;
import com.sysania.bearcarwash.http.OkHttpClientManager;
import com.sysania.bearcarwash.model.UserInfoModel;
import com.squareup.okhttp.Request;

public class UserInfoPresenter extends BasePresenter {
    private LoginView loginView;
    public UserInfoPresenter(LoginView loginView){
        this.loginView=loginView;
    }
    public void loadUserInfo(Context context){
        // A failed request calls neither the view nor a toast.
        OkHttpClientManager.postAsyn(context, "https://api.service.example/app/Users/GetUserInfo", getMap(context), new BaseDelegate.ResultCallback<UserInfoModel>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
            }

            @Override
            public void onResponse(UserInfoModel response, Object tag) {
                // Runs on the main thread; the view checks the reply's code itself.
                loginView.result(response);
            }
        },true);
    }
}
