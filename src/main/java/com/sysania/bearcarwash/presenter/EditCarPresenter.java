/*
 * Adds, edits and deletes the user's cars. getCarInfo sends the plate, brand, model, color, owner
 * name and brand and model ids to Orders/CarAdd, or to Orders/CarEdit when a car id is given.
 * deleteCar posts the id to Orders/CarDelete. Both show the progress dialog, dismiss it in either
 * callback, and report success through the same EditCarView result method, so the callback alone
 * does not tell which operation finished.
 */
package com.sysania.bearcarwash.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.sysania.bearcarwash.Views.EditCarView;
import com.sysania.bearcarwash.http.BaseDelegate;
import com.sysania.bearcarwash.http.OkHttpClientManager;
import com.sysania.bearcarwash.model.BaseModel;
import com.sysania.bearcarwash.util.ExceptionHelper;
import com.sysania.bearcarwash.util.Utils;
import com.squareup.okhttp.Request;

import java.util.Map;

public class EditCarPresenter extends BasePresenter {
    private EditCarView editCarView;
    public EditCarPresenter(EditCarView editCarView){
        this.editCarView=editCarView;
    }
    public void getCarInfo(final Context context , String aliceplate , String alicebrand , String alicemodel , String alicecolor , String aliceusername
                            , String alicebrandid , String alicemodelid ,String aliceid){
        initLoadDialog(context);
        // This is the default endpoint. It is replaced below only when aliceid is non-empty.
        String action = "Orders/CarAdd";
        Map<String,String> params=getMap(context);
        params.put("aliceplate", aliceplate);
        params.put("alicebrand", alicebrand);
        params.put("alicemodel", alicemodel);
        params.put("alicecolor", alicecolor);
        params.put("aliceusername", aliceusername);
        params.put("alicebrandid", alicebrandid);
        params.put("alicemodelid", alicemodelid);
        // An existing car id switches from adding to editing
        if(!TextUtils.isEmpty(aliceid)){
            // The id is sent only when editing. An aliceid of null or "" keeps Orders/CarAdd and
            // sends no aliceid key, while aliceid "7" sends aliceid=7 to Orders/CarEdit.
            params.put("aliceid", aliceid);
            action = "Orders/CarEdit";
        }
        // action already holds the Orders/ prefix, so it is appended directly after /app/.
        OkHttpClientManager.postAsyn(context, "https://api.service.example/app/"+action, params,new BaseDelegate.ResultCallback<BaseModel>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
                dismiss();
                Utils.showToast(context, ExceptionHelper.getMessage(e,context));
            }

            @Override
            public void onResponse(BaseModel response, Object tag) {
                dismiss();
                editCarView.result(response);
            }
        },true);
    }

    /**
     * Needs the id of an existing car; it is posted as aliceid without any emptiness check.
     */
    public void deleteCar(final Context context ,String aliceid){
        initLoadDialog(context);
        Map<String,String> params= getMap(context);
        params.put("aliceid", aliceid);
        OkHttpClientManager.postAsyn(context, "https://api.service.example/app/Orders/CarDelete", params, new BaseDelegate.ResultCallback<BaseModel>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
                dismiss();
                Utils.showToast(context, ExceptionHelper.getMessage(e,context));
            }

            @Override
            public void onResponse(BaseModel response, Object tag) {
                dismiss();
                // Reuses the view's result method, so a delete response arrives the same way as an
                // add or an edit.
                editCarView.result(response);
            }
        },true);
    }

}
