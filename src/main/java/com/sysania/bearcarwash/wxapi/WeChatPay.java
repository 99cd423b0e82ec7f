/*
 * Builds a WeChat SDK pay request from the JSON trade data sent by the server and hands it to the
 * WeChat app. It shows a toast when the data is unusable or the request can't be sent.
 */
package com.sysania.bearcarwash.wxapi;

import android.app.Activity;

import com.sysania.bearcarwash.config.ConfigValue;
import com.sysania.bearcarwash.util.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付: turns the server's trade data into the WeChat SDK's pay request and sends it.
 */
public class WeChatPay {

    private Activity context;

    public WeChatPay(Activity context) {
        this.context = context;
    }

    public void pay(String payInfo) {
        try {
            JSONObject json = new JSONObject(payInfo);
            // Data without appid is treated as an error reply; its msg field is shown when
            // present, otherwise the generic text.
            if (!json.has("appid")) {
                Utils.showToast(context, json.optString("msg", "支付信息有误"));
                return;
            }
            ConfigValue.WeChatAppId = json.getString("appid");
            PayReq req = new PayReq();
            req.appId = ConfigValue.WeChatAppId;
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            // If any of these keys is missing, getString throws JSONException, which reaches the
            // catch below with the generic message.
            req.sign = json.getString("sign");
            IWXAPI api = WXAPIFactory.createWXAPI(context, ConfigValue.WeChatAppId);
            api.registerApp(ConfigValue.WeChatAppId);
            if (!api.sendReq(req)) {
                Utils.showToast(context, "未能打开微信支付");
            }
        } catch (JSONException e) {
            Utils.showToast(context, "支付信息有误");
        }
    }
}
