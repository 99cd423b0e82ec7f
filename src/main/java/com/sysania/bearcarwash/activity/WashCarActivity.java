/*
 * Builds and submits a car-wash order. Contact details come from the cached user, and the location
 * comes from intent extras. Each select button opens a picker with startActivityForResult, and
 * onActivityResult handles the contacts picker by request code and the app's own pickers by the
 * result code they set. getCount combines the service and coupon prices into needprice. After a
 * successful submit, submitResult opens PayActivity when something is owed, or pays at once
 * through PaySucceePresenter, whose result opens SucceedActivity.
 */
package com.sysania.bearcarwash.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.Views.PaySucceeView;
import com.sysania.bearcarwash.Views.SubmitOrderView;
import com.sysania.bearcarwash.config.ConfigValue;
import com.sysania.bearcarwash.model.BaseModel;
import com.sysania.bearcarwash.model.MyCarModel;
import com.sysania.bearcarwash.model.StringModel;
import com.sysania.bearcarwash.presenter.PaySucceePresenter;
import com.sysania.bearcarwash.presenter.SubmitOrderPresenter;
import com.sysania.bearcarwash.util.AppManager;
import com.sysania.bearcarwash.util.Utils;

public class WashCarActivity extends BaseActivity implements View.OnClickListener, SubmitOrderView, PaySucceeView {

    private TextView needpay, coupon, itemname, time, carinfo,location;
    private EditText contacts, mobile, describe;
    private Context context;

    /**
     * REQUEST_CONTACT is the request code for every picker. The other four are result codes the
     * pickers set, for example SERVE from ServeItemActivity.
     */
    public static final int REQUEST_CONTACT = 1;
    public static final int CARID = 2;
    public static final int SERVE = 3;
    public static final int COUPON =4;
    public static final int TIME=5;
    private SubmitOrderPresenter submitOrderPresenter;
    private PaySucceePresenter paySucceePresenter;
    /**
     * Empty strings mean nothing chosen. submitData rejects an empty serveid, but an empty
     * couponid is submitted as is.
     */
    private String serveid = "", couponid = "";
    private Double couponprice = 0.0;
    private Double serveprice = 0.0;
    private Double needprice = 0.0;
    /**
     * These come from the launching intent and may be null. Latitude and longitude go to the order
     * unchanged.
     */
    private String textLocation,editLocation,latitude,longitude;

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitle("我要洗车");
        getBack().setOnClickListener(this);
        textLocation = getIntent().getStringExtra("textlocation");
        editLocation = getIntent().getStringExtra("editlocation");
        latitude = getIntent().getStringExtra("latitude");
        longitude = getIntent().getStringExtra("longitude");
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_washcar);
        // The activity is registered with AppManager, and both the back button and a successful
        // payment close it through AppManager.
        AppManager.getAppManager().addActivity(this);
        context = this;
        submitOrderPresenter = new SubmitOrderPresenter(this);
        paySucceePresenter = new PaySucceePresenter(this);
        contacts = (EditText) findViewById(R.id.contacts);
        mobile = (EditText) findViewById(R.id.mobile);
        describe = (EditText) findViewById(R.id.miaoshu);
        carinfo = (TextView) findViewById(R.id.carinfo);
        location = (TextView) findViewById(R.id.nowlocation);
        time = (TextView) findViewById(R.id.time);
        itemname = (TextView) findViewById(R.id.itemname);
        coupon = (TextView) findViewById(R.id.coupon);
        needpay = (TextView) findViewById(R.id.needpay);
        findViewById(R.id.sure).setOnClickListener(this);
        findViewById(R.id.select_contacts).setOnClickListener(this);
        findViewById(R.id.select_car).setOnClickListener(this);
        findViewById(R.id.select_itemname).setOnClickListener(this);
        findViewById(R.id.select_coupon).setOnClickListener(this);
        findViewById(R.id.select_time).setOnClickListener(this);
        if (ConfigValue.userInfo != null) {
            contacts.setText(ConfigValue.userInfo.getUserName());
            mobile.setText(ConfigValue.userInfo.getMobile());
        }
        // The label and description keep their layout defaults unless the matching extra is
        // present.
        if(!TextUtils.isEmpty(textLocation)){
            location.setText(textLocation);
        }
        if(!TextUtils.isEmpty(editLocation)){
            describe.setText(editLocation);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_view:
                AppManager.getAppManager().finishActivity(this);
                break;
            case R.id.sure:
                submitData();
                break;
            case R.id.select_contacts:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setData(ContactsContract.Contacts.CONTENT_URI);
                // The system contacts picker replies with RESULT_OK, which is the only case
                // onActivityResult handles by request code.
                startActivityForResult(intent, REQUEST_CONTACT);
                break;
            case R.id.select_car:
                Intent intentCar = new Intent(context, MyCarActivity.class);
                intentCar.putExtra("washcar",1);
                // The app's pickers share REQUEST_CONTACT. onActivityResult tells them apart by
                // the result code each one returns.
                startActivityForResult(intentCar, REQUEST_CONTACT);
                break;
            case R.id.select_time:
                Intent intentTime = new Intent(context, EditTimeActivity.class);
                startActivityForResult(intentTime, REQUEST_CONTACT);
                break;
            case R.id.select_itemname:
                Intent intentItem = new Intent(context, ServeItemActivity.class);
                startActivityForResult(intentItem, REQUEST_CONTACT);
                break;
            case R.id.select_coupon:
                Intent intentC = new Intent(context, CouponActivity.class);
                startActivityForResult(intentC, REQUEST_CONTACT);
                break;
        }
    }

    private MyCarModel.MyCar selectCar;

    /**
     * The checks run in order and only the first failing one shows a toast. Either the location
     * label or the description is enough. The address sent is the two joined with no separator.
     */
    private void submitData() {
        if (contacts.getText().toString().equals("")) {
            Utils.showToast(context, "请填写联系人");
        } else if (mobile.getText().toString().equals("")) {
            Utils.showToast(context, "请填写联系人电话");
        } else if (selectCar == null) {
            Utils.showToast(context, "请选择车辆");
        }else if(location.getText().toString().equals("")&&describe.getText().toString().equals("")){
            Utils.showToast(context, "请填写车辆的停放地点");
        } else if (TextUtils.isEmpty(time.getText().toString())) {
            Utils.showToast(context, "请选择服务时间");
        } else if (serveid.equals("")) {
            Utils.showToast(context, "请至少选择一个服务");
        } else {
            submitOrderPresenter.submitOrder(context, serveid, couponid, latitude, longitude,
                    mobile.getText().toString(), contacts.getText().toString(),
                    location.getText().toString()+describe.getText().toString(), selectCar.getID(), time.getText().toString());
        }
    }

    /**
     * For example, serveprice 35.0 and couponprice 10.0 give needprice 25.0. With a 40.0 coupon,
     * needprice is -5.0: the label shows "￥0.00", but the field stays negative, and submitResult
     * treats that as nothing to pay.
     */
    private void getCount() {
        needprice = serveprice - couponprice;
        if (needprice > 0) {
            needpay.setText("￥" + Utils.getDouble(needprice));
        } else {
            needpay.setText("￥0.00");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The RESULT_OK branch handles only the contacts picker.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CONTACT:
                    String consignee = "";
                    String number = "";
                    if (data != null) {
                        Uri result = data.getData();
                        // Only the first row of the picked contact is read.
                        Cursor c = managedQuery(result, null, null, null, null);
                        if (c.moveToFirst()) {
                            String contactId = c.getString(c
                                    .getColumnIndex(ContactsContract.Contacts._ID));
                            consignee = c
                                    .getString(c
                                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                            String hasPhone = c
                                    .getString(c
                                            .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                            // HAS_PHONE_NUMBER comes back as "1" when the contact has a number.
                            // The "true"/"false" conversion below amounts to comparing with "1".
                            if (hasPhone.equalsIgnoreCase("1")) {
                                hasPhone = "true";
                            } else {
                                hasPhone = "false";
                            }

                            if (Boolean.parseBoolean(hasPhone)) {
                                Cursor phones = getContentResolver()
                                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                null,
                                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                                new String[]{contactId}, null);

                                // The loop overwrites number on every row, so a contact with
                                // several numbers fills in the last one.
                                while (phones.moveToNext()) {
                                    number = phones
                                            .getString(
                                                    phones.getColumnIndex(
                                                            ContactsContract.CommonDataKinds.Phone.NUMBER));
                                }
                                phones.close();
                            }
                        }
                        // If the cursor has no row, both fields are cleared to empty strings.
                        contacts.setText(consignee);
                        mobile.setText(number);
                    }
                    break;
            }
        } else {
            // Here resultCode identifies which picker replied. A result code matching none of the
            // cases, or a null data intent, changes nothing.
            if (data != null) {
                Bundle b = data.getExtras();
                switch (resultCode) {
                    case CARID:
                        // The car arrives as a Serializable extra and is kept, because submitData
                        // and submitResult both need it.
                        selectCar = (MyCarModel.MyCar) b.getSerializable("carinfo");
                        carinfo.setText(selectCar.getPlate());
                        break;
                    case SERVE:
                        // ServeItemActivity sends the total as String.valueOf text, which is
                        // parsed back here. A new pick replaces the previous services entirely.
                        serveprice = Double.parseDouble(b.getString("serveprice"));
                        serveid = b.getString("serveid");
                        itemname.setText(b.getString("servename"));
                        getCount();
                        break;
                    case COUPON:
                        // A new coupon replaces the previous one, and the payable amount is
                        // recomputed.
                        couponprice = Double.parseDouble(b.getString("couponprice"));
                        couponid = b.getString("couponid");
                        coupon.setText(b.getString("couponname"));
                        getCount();
                        break;
                    case TIME:
                        time.setText(b.getString("servetime"));
                        break;
                }
            }
        }
    }


    @Override
    public void submitResult(StringModel model) {
        if (model != null) {
            if (model.getCode() > 0) {
                // needprice is whatever getCount last produced, so with no service or coupon
                // change since then it matches the displayed amount.
                if (needprice > 0) {
                    Intent intent = new Intent(context, PayActivity.class);
                    intent.putExtra("itemname", itemname.getText().toString());
                    intent.putExtra("carinfo", selectCar);
                    intent.putExtra("time", time.getText().toString());
                    // Prices travel as String.valueOf text, for example "25.0".
                    intent.putExtra("needprice", String.valueOf(needprice));
                    intent.putExtra("orderid", model.getData());
                    intent.putExtra("serveprice", String.valueOf(serveprice));
                    startActivity(intent);
                } else {
                    // The order id from the submit reply is paid straight away with the same
                    // arguments the wallet button uses in SelectPayTypeActivity.
                    paySucceePresenter.getPay(context, model.getData(), "10", "");
                }
                // The coupon caches are cleared after any successful submit, before the payment
                // outcome is known.
                ConfigValue.couponMap.clear();
                ConfigValue.couponsLists.clear();
            } else {
                Utils.showToast(context, model.getMsg());
            }
        }

    }

    @Override
    public void result(BaseModel model) {
        if (model != null) {
            if (model.getCode() > 0) {
                Intent intent = new Intent(context, SucceedActivity.class);
                startActivity(intent);
                AppManager.getAppManager().finishActivity(this);
            } else {
                Utils.showToast(context, model.getMsg());
            }
        }
    }
}
