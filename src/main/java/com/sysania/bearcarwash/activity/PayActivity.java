/*
 * Checkout screen for one order: it shows the car, appointment time, service and prices passed in
 * by the caller, lets the user pick wallet, Alipay or WeChat Pay, and starts the chosen payment on
 * confirm. Wallet payment goes through PaySucceePresenter and reports to result(). For Alipay and
 * WeChat the presenters first fetch a payment string from the server, which arrives in
 * alipayString() or weChatString() and is handed to the Alipay or WeChatPay helper. The activity
 * registers with AppManager so a successful wallet payment can close it together with the other
 * registered screens.
 */
package com.sysania.bearcarwash.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.Views.AlipayView;
import com.sysania.bearcarwash.Views.PaySucceeView;
import com.sysania.bearcarwash.Views.WeChatPayView;
import com.sysania.bearcarwash.alipay.Alipay;
import com.sysania.bearcarwash.config.ConfigValue;
import com.sysania.bearcarwash.model.BaseModel;
import com.sysania.bearcarwash.model.MyCarModel;
import com.sysania.bearcarwash.model.StringModel;
import com.sysania.bearcarwash.presenter.AlipayPresenter;
import com.sysania.bearcarwash.presenter.PaySucceePresenter;
import com.sysania.bearcarwash.presenter.WeChatPayPresenter;
import com.sysania.bearcarwash.util.AppManager;
import com.sysania.bearcarwash.util.Utils;
import com.sysania.bearcarwash.wxapi.WeChatPay;

public class PayActivity extends BaseActivity implements View.OnClickListener, PaySucceeView, AlipayView, WeChatPayView {

    private PaySucceePresenter paySucceePresenter;
    private AlipayPresenter alipayPresenter;
    private WeChatPayPresenter weChatPayPresenter;
    private Context context;
    private ImageView wallet, alipay, wechat;
    private int flag = 0;//0钱包，1支付宝，2微信
    private TextView plate, appointment, serve, price, balance, need;
    private MyCarModel.MyCar carinfo;
    /**
     * All read from the launching Intent in initTitle; needprice and serveprice are numeric
     * strings parsed with Double.parseDouble in initView and onClick.
     */
    private String itemname, time, needprice, serveprice, orderid;

    @Override
    protected void initTitle() {
        super.initTitle();
        this.setTitle("在线支付");
        this.getBack().setOnClickListener(this);
        this.itemname = getIntent().getStringExtra("itemname");
        this.carinfo = (MyCarModel.MyCar) getIntent().getSerializableExtra("carinfo");
        this.time = getIntent().getStringExtra("time");
        this.needprice = getIntent().getStringExtra("needprice");
        this.orderid = getIntent().getStringExtra("orderid");
        this.serveprice = getIntent().getStringExtra("serveprice");
    }

    @Override
    protected void initView() {
        super.initView();
        this.setContentView(R.layout.activity_pay);
        // Registered here so finishAllActivity() in result() also closes this screen.
        AppManager.getAppManager().addActivity(this);
        this.context = this;
        this.paySucceePresenter = new PaySucceePresenter(this);
        this.alipayPresenter = new AlipayPresenter(this);
        this.weChatPayPresenter = new WeChatPayPresenter(this);
        this.plate = (TextView) findViewById(R.id.chepai);
        this.appointment = (TextView) findViewById(R.id.yuyueshijian);
        this.serve = (TextView) findViewById(R.id.fuwuxiangmu);
        this.price = (TextView) findViewById(R.id.dingdanjine);
        this.need = (TextView) findViewById(R.id.needpay);
        // The amount due is parsed and reformatted by Utils.getDouble before display, with a
        // currency sign in front.
        this.need.setText("￥" + Utils.getDouble(Double.parseDouble(needprice)));
        this.plate.setText(carinfo.getPlate());
        this.appointment.setText(time);
        this.serve.setText(itemname);
        this.price.setText(Utils.getDouble(Double.parseDouble(serveprice)) + "元");
        this.balance = (TextView) findViewById(R.id.balance);
        // The balance comes from the cached user info, not from this order's extras.
        this.balance.setText("（余额￥" + ConfigValue.userInfo.getWalletMoney() + "）");
        this.wallet = (ImageView) findViewById(R.id.pay_check1);
        this.alipay = (ImageView) findViewById(R.id.pay_check2);
        this.wechat = (ImageView) findViewById(R.id.pay_check3);
        this.findViewById(R.id.qianbao).setOnClickListener(this);
        this.findViewById(R.id.zhifubao).setOnClickListener(this);
        this.findViewById(R.id.weixin).setOnClickListener(this);
        this.findViewById(R.id.ensure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qianbao:
                // Each option stores its code in flag and marks only its own check image as
                // selected.
                flag = 0;
                wallet.setImageResource(R.mipmap.pay_check_true);
                alipay.setImageResource(R.mipmap.pay_check_false);
                wechat.setImageResource(R.mipmap.pay_check_false);
                break;
            case R.id.zhifubao:
                flag = 1;
                wallet.setImageResource(R.mipmap.pay_check_false);
                alipay.setImageResource(R.mipmap.pay_check_true);
                wechat.setImageResource(R.mipmap.pay_check_false);
                break;
            case R.id.weixin:
                flag = 2;
                wallet.setImageResource(R.mipmap.pay_check_false);
                alipay.setImageResource(R.mipmap.pay_check_false);
                wechat.setImageResource(R.mipmap.pay_check_true);
                break;
            case R.id.ensure:
                // Confirm acts on the last option picked; wallet applies if none was tapped, since
                // flag starts at 0.
                switch (flag) {
                    case 0:
                        // Sent only when the amount due is no more than the cached balance; for
                        // example, 30 due against a balance of 25.5 shows the low-balance toast
                        // and sends nothing.
                        if (Double.parseDouble(needprice) <= Double.parseDouble(ConfigValue.userInfo.getWalletMoney())) {
                            paySucceePresenter.getPay(context, orderid, "10", "");
                        } else {
                            Utils.showToast(context, "钱包余额不足");
                        }
                        break;
                    case 1:
                        // Only the order id and a method name go to the server here; its reply
                        // comes back through alipayString().
                        alipayPresenter.getAlipay(context, orderid, "OrdersAlipay");
                        break;
                    case 2:
                        weChatPayPresenter.getWeChatPay(context, orderid, "OrderWeiXinPay");
                        break;
                }
                break;
            case R.id.title_left_view:
                this.finish();
                break;
        }
    }

    @Override
    public void result(BaseModel model) {
        if (model != null) {
            if (model.getCode() > 0) {
                // Any positive code counts as paid; unlike the other screens, code 2 is not routed
                // to login here.
                Intent intent = new Intent(context, SucceedActivity.class);
                startActivity(intent);
                // Opens the success screen first, then finishes every activity registered with
                // AppManager, this one included.
                AppManager.getAppManager().finishAllActivity();
            } else {
                Utils.showToast(context, model.getMsg());
            }
        }
    }

    @Override
    public void alipayString(StringModel model) {
        if (model != null && !TextUtils.isEmpty(model.getData())) {
            // The server's string is passed unchanged to Alipay; a null model or empty string
            // starts no payment and shows nothing.
            new Alipay(PayActivity.this, true).pay(model.getData());
        }
    }

    @Override
    public void weChatString(String model) {
        if (model != null && !TextUtils.isEmpty(model)) {
            // Same handling as alipayString: a non-empty string is handed to WeChatPay, anything
            // else is dropped.
            new WeChatPay(PayActivity.this).pay(model);
        }
    }
}
