/*
 * Stand-in for the Alipay SDK's PayTask (the SDK is not served here and billing is not rebuilt).
 * It never takes money: every payment answers unpaid, in the SDK's answer format. Only a test's
 * own call to setNextResultForTest may make the next answer another one.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String nextResult;

    public PayTask(Activity activity) {
    }

    /**
     * Called from a background thread; answers at once.
     */
    public String pay(String orderInfo) {
        synchronized (PayTask.class) {
            if (nextResult != null) {
                String result = nextResult;
                nextResult = null;
                return result;
            }
        }
        if (orderInfo == null || !orderInfo.contains("out_trade_no")) {
            return "resultStatus={4001};memo={订单参数错误};result={}";
        }
        return "resultStatus={6001};memo={支付未完成};result={}";
    }

    public static synchronized void setNextResultForTest(String result) {
        nextResult = result;
    }
}
