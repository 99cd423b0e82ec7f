/*
 * Shared base for the presenters. It holds one progress dialog, which subclasses show before a
 * request and dismiss in their callbacks. It also builds the stored login credentials (uid and
 * encryptpassword read through SPUtils), either as a parameter map or as a query string.
 */
package com.sysania.bearcarwash.presenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.sysania.bearcarwash.util.SPUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePresenter {
    protected ProgressDialog mLoadingDialog;
    /**
     * Each call replaces mLoadingDialog with a new dialog that cannot be cancelled, so dismiss
     * only reaches the most recently shown one.
     */
    protected void initLoadDialog(@NonNull Context context) {
       mLoadingDialog = new ProgressDialog(context);
       mLoadingDialog.setCancelable(false);
       mLoadingDialog.setCanceledOnTouchOutside(false);
       mLoadingDialog.setMessage("请等待···");
       mLoadingDialog.show();
    }
    /**
     * Returns a new mutable map on each call, so callers can add their own request keys to it.
     */
    protected Map<String,String> getMap(Context context){
        Map<String,String> params=new HashMap<>();
        params.put("uid",SPUtils.get(context, "uid","").toString());
        params.put("encryptpassword",SPUtils.get(context, "encryptpassword","").toString());
        return params;
    }

    /**
     * Builds the same two credentials as a query string. For example, uid 12 and encryptpassword h
     * give ?uid=12&encryptpassword=h.
     */
    protected String getJson(Context context){
        String json = "?uid=" + SPUtils.get(context, "uid", "").toString()+"&encryptpassword="+SPUtils.get(context, "encryptpassword", "").toString();
        return json;
    }

    protected void dismiss(){
        // The null check covers a presenter whose request never called initLoadDialog.
        if(mLoadingDialog != null){
            mLoadingDialog.dismiss();
        }
    }
}
