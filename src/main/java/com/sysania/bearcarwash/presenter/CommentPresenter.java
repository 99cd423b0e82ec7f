/*
 * Submits a review for an order. getComment posts the order id, the comment text and three star
 * ratings together with the stored credentials. The progress dialog stays up until the request
 * ends, then the BaseModel goes to a CommentView or the error is toasted.
 */
package com.sysania.bearcarwash.presenter;

import android.content.Context;

import com.sysania.bearcarwash.Views.CommentView;
import com.sysania.bearcarwash.http.BaseDelegate;
import com.sysania.bearcarwash.http.OkHttpClientManager;
import com.sysania.bearcarwash.model.BaseModel;
import com.sysania.bearcarwash.util.ExceptionHelper;
import com.sysania.bearcarwash.util.Utils;
import com.squareup.okhttp.Request;

import java.util.Map;

public class CommentPresenter extends BasePresenter {
    private CommentView commentView;
    public CommentPresenter(CommentView commentView){
        this.commentView=commentView;
    }
    public void getComment(Context context,String oid,String comment,String attitude,String service,String speed){
        // Ratings are sent as strings under attitudestar, sevicestar and speedstar. The keys are
        // sent exactly as spelled here.
        Map<String,String> params=getMap(context);
        params.put("aliceoid",oid);
        params.put("alicecomment",comment);
        params.put("attitudestar",attitude);
        params.put("sevicestar",service);
        params.put("speedstar",speed);
        // The dialog is shown after the map is built, but still before the request starts, so both
        // callbacks have a dialog to dismiss.
        initLoadDialog(context);
        // Calls the postAsyn form without the trailing true argument that most of the other
        // presenters pass.
        OkHttpClientManager.postAsyn(context, "https://api.service.example/app/Orders/Reviews", params,new BaseDelegate.ResultCallback<BaseModel>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
                dismiss();
                Utils.showToast(context, ExceptionHelper.getMessage(e,context));
            }

            @Override
            public void onResponse(BaseModel response, Object tag) {
                dismiss();
                commentView.result(response);

            }
        });
    }
}
