/*
 * Runs an Alipay SDK payment on a background thread and reports the outcome on the handler's
 * thread. pay starts a new thread that calls PayTask.pay with the order string. It posts the raw
 * result string to mHandler as an SDK_PAY_FLAG message. The handler parses that string with
 * PayResult and shows a toast for the status. On status 9000 it also opens SucceedActivity and,
 * when the constructor flag is true, calls AppManager's finishAllActivity.
 */
package com.sysania.bearcarwash.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.sysania.bearcarwash.activity.SucceedActivity;
import com.sysania.bearcarwash.util.AppManager;

/**
 * 支付宝支付
 */
public class Alipay {

    private Activity context;
    /**
     * When true, a successful payment calls finishAllActivity right after starting
     * SucceedActivity. It is set once, in the constructor.
     */
    private boolean flag = false;

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * context is kept as an Activity because PayTask is built from it and the handler starts
     * SucceedActivity from it.
     */
    public Alipay(Activity context,boolean b) {
        this.context = context;
        flag = b;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, "支付成功",
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, SucceedActivity.class);
                        context.startActivity(intent);
                        if (flag) AppManager.getAppManager().finishAllActivity();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(context, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(context, "支付失败",
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(context, "检查结果为：" + msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * 支付宝
     */
    public void pay(final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(context);
                // PayTask.pay blocks until the SDK returns a result, which is why it runs on its
                // own thread instead of the caller's.
                final String result = alipay.pay(payInfo);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Passing the result through mHandler moves the toast and navigation work off this
                // worker thread.
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
