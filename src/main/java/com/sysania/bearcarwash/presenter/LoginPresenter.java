/*
 * Drives login by verification code. getCode asks the server to send a code for a user name and
 * shows the server's message as a toast. getLogin posts the name and the received code, then
 * passes the UserInfoModel to a LoginView. Both calls use the inherited progress dialog field, so
 * the later call replaces the earlier dialog reference.
 */
package com.sysania.bearcarwash.presenter;

import android.content.Context;

import com.sysania.bearcarwash.Views.LoginView;
import com.sysania.bearcarwash.http.BaseDelegate;
import com.sysania.bearcarwash.http.OkHttpClientManager;
import com.sysania.bearcarwash.model.BaseModel;
import com.sysania.bearcarwash.model.UserInfoModel;
import com.sysania.bearcarwash.util.ExceptionHelper;
import com.sysania.bearcarwash.util.Utils;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class LoginPresenter extends BasePresenter {
   private  LoginView loginView;
    public LoginPresenter(LoginView loginView) {
        this.loginView= loginView;
    }
    public void getCode(final Context context,String aliceusername){
        initLoadDialog(context);
        // Only the user name is sent here. getMap's stored credentials are not attached.
        Map<String,String> map=new HashMap<>();
        map.put("aliceusername",aliceusername);
        // Uses the postAsyn form without the trailing true argument, unlike getLogin.
        OkHttpClientManager.postAsyn(context, "https://api.service.example/app/Account/SendMsg", map, new BaseDelegate.ResultCallback<BaseModel>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
               dismiss();
                Utils.showToast(context, ExceptionHelper.getMessage(e,context));
            }

            @Override
            public void onResponse(BaseModel response, Object tag) {
                dismiss();
                // Success shows only a toast of the response message. The LoginView is not
                // notified.
                Utils.showToast(context, response.getMsg());
            }
        });
    }
    public void getLogin(final Context context, String aliceusername, String alicecode){
        initLoadDialog(context);
        // getMap adds whatever uid and encryptpassword are stored, alongside the user name and
        // code.
        Map<String,String> params=getMap(context);
        params.put("aliceusername",aliceusername);
        params.put("alicecode",alicecode);
        OkHttpClientManager.postAsyn(context,"https://api.service.example/app/Account/Login" ,params ,new BaseDelegate.ResultCallback<UserInfoModel>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
               dismiss();
                Utils.showToast(context,ExceptionHelper.getMessage(e,context));
            }
            @Override
            public void onResponse(UserInfoModel response, Object tag) {
                dismiss();
                // The view receives the UserInfoModel only on success. An error ends with the
                // toast.
                loginView.result(response);
            }
        },true);
    }
}
