/*
 * Lets the user pay for one order, whose id comes from the launching intent, by wallet, Alipay or
 * WeChat. Each button hands the order id to its own presenter, and the presenter answers through
 * one of the view callbacks below. The Alipay and WeChat callbacks pass the server's payment
 * string to the matching payment helper. The wallet callback opens the success screen when the
 * returned code is positive.
 */
package com.sysania.bearcarwash.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.Views.AlipayView;
import com.sysania.bearcarwash.Views.PaySucceeView;
import com.sysania.bearcarwash.Views.WeChatPayView;
import com.sysania.bearcarwash.alipay.Alipay;
import com.sysania.bearcarwash.config.ConfigValue;
import com.sysania.bearcarwash.model.BaseModel;
import com.sysania.bearcarwash.model.StringModel;
import com.sysania.bearcarwash.presenter.AlipayPresenter;
import com.sysania.bearcarwash.presenter.PaySucceePresenter;
import com.sysania.bearcarwash.presenter.WeChatPayPresenter;
import com.sysania.bearcarwash.util.Utils;
import com.sysania.bearcarwash.wxapi.WeChatPay;

/**
 * @description:选择支付方式
 */
public class SelectPayTypeActivity extends BaseActivity implements View.OnClickListener, AlipayView, PaySucceeView, WeChatPayView {
    private Context context;
    private TextView balance;
    private String orderid;
    private String needprice;

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitle("选择支付方式");
        getBack().setOnClickListener(this);
        // If this is null or empty, initView shows a toast and closes the screen.
        orderid = getIntent().getStringExtra("orderid");
    }

    private AlipayPresenter alipayPresenter;
    private PaySucceePresenter paySucceePresenter;
    private WeChatPayPresenter weChatPayPresenter;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_selectpaytype);
        context = this;
        alipayPresenter = new AlipayPresenter(this);
        paySucceePresenter = new PaySucceePresenter(this);
        weChatPayPresenter = new WeChatPayPresenter(this);
        balance = (TextView) findViewById(R.id.balance);
        // The wallet amount is shown exactly as the cached user info returns it, with no
        // formatting.
        balance.setText("（余额￥" + ConfigValue.userInfo.getWalletMoney() + "）");
        findViewById(R.id.qianbao).setOnClickListener(this);
        findViewById(R.id.zhifubao).setOnClickListener(this);
        findViewById(R.id.weixin).setOnClickListener(this);
        // Every presenter call below sends orderid, so the screen is useless without it.
        if (TextUtils.isEmpty(orderid)) {
            Utils.showToast(context, "订单信息有误");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qianbao:
                // The wallet payment uses the same getPay arguments that WashCarActivity sends for
                // an order with nothing left to pay, and its reply arrives in result.
                paySucceePresenter.getPay(context, orderid, "10", "");
                break;
            case R.id.zhifubao:
                // The third argument is an operation name passed through to the presenter, and the
                // reply comes back in alipayString.
                alipayPresenter.getAlipay(context, orderid, "OrdersAlipay");
                break;
            case R.id.weixin:
                weChatPayPresenter.getWeChatPay(context, orderid, "OrderWeiXinPay");
                break;
            case R.id.title_left_view:
                finish();
                break;
        }
    }

    @Override
    public void alipayString(StringModel model) {
        // A null model or empty data does nothing and shows no message, so the user stays on this
        // screen.
        if (model != null && !TextUtils.isEmpty(model.getData())) {
            new Alipay(this, false).pay(model.getData());
        }
    }

    @Override
    public void result(BaseModel model) {
        if (model != null) {
            // A positive code counts as success. The screen finishes after opening
            // SucceedActivity, so Back does not return to a paid order. Zero or negative shows the
            // server's message.
            if (model.getCode() > 0) {
                Intent intent = new Intent(context, SucceedActivity.class);
                startActivity(intent);
                finish();
            } else {
                Utils.showToast(context, model.getMsg());
            }
        }
    }

    @Override
    public void weChatString(String model) {
        // TextUtils.isEmpty already covers null, so this test is simply "non-empty".
        if (model != null && !TextUtils.isEmpty(model)) {
            new WeChatPay(this).pay(model);
        }
    }
}
