/*
 * Recharge screen where the user either picks a preset package from a list or types a custom
 * amount, can target another phone number, and pays with Alipay or WeChat. Payment runs as a
 * chain. A pay button records the channel in flag and asks CZPresenter for a recharge order.
 * getOid then passes the order ID to AlipayPresenter or WeChatPayPresenter depending on flag, and
 * alipayString or weChatString hands the returned data to the matching SDK wrapper. Selection
 * state lives in map (package ID to checked), bID and price, while type records which input mode
 * is active.
 */
package com.sysania.bearcarwash.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.Views.AlipayView;
import com.sysania.bearcarwash.Views.CZView;
import com.sysania.bearcarwash.Views.PackageView;
import com.sysania.bearcarwash.Views.WeChatPayView;
import com.sysania.bearcarwash.activity.LoginActivity;
import com.sysania.bearcarwash.activity.PayRecordActivity;
import com.sysania.bearcarwash.adapter.BaseAdapterHelper;
import com.sysania.bearcarwash.adapter.QuickAdapter;
import com.sysania.bearcarwash.alipay.Alipay;
import com.sysania.bearcarwash.config.ConfigValue;
import com.sysania.bearcarwash.model.PackageModel;
import com.sysania.bearcarwash.model.StringModel;
import com.sysania.bearcarwash.presenter.AlipayPresenter;
import com.sysania.bearcarwash.presenter.CZPresenter;
import com.sysania.bearcarwash.presenter.PackagePresenter;
import com.sysania.bearcarwash.presenter.WeChatPayPresenter;
import com.sysania.bearcarwash.util.Utils;
import com.sysania.bearcarwash.view.ListViewForScrollView;
import com.sysania.bearcarwash.wxapi.WeChatPay;

import java.util.HashMap;
import java.util.Map;

/**
 * 填写充值金额Fragment
 */
public class BalanceFragment extends Fragment implements PackageView, View.OnClickListener, AlipayView, CZView, WeChatPayView, AdapterView.OnItemClickListener {

    private ListViewForScrollView listView;
    private QuickAdapter<PackageModel.PackageItem> quickAdapter;
    private PackagePresenter packagePresenter;
    private AlipayPresenter alipayPresenter;
    private WeChatPayPresenter weChatPayPresenter;
    private CZPresenter czPresenter;
    private Activity activity;
    private EditText phone, edit_price;
    private String number;
    private TextView select, renyi, balance;
    private LinearLayout edit_ll;
    public static final int REQUEST_CONTACT = 1;
    /**
     * bID is the chosen package ID, or "999" for a custom amount, and price is its amount. An
     * empty bID together with an empty amount field blocks payment.
     */
    private String bID = "", price = "";
    private int flag = 0;//(0:支付宝,1:微信支付)
    private int type = 0;//(0:充值套餐,1:任意金额)
    /**
     * Check state per package ID. getPackage fills it and the list's convert reads it. onItemClick
     * and the custom-amount button leave at most one entry true.
     */
    private Map<String, Boolean> map = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_balance, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        czPresenter = new CZPresenter(this);
        alipayPresenter = new AlipayPresenter(this);
        weChatPayPresenter = new WeChatPayPresenter(this);
        select = (TextView) getView().findViewById(R.id.select);
        renyi = (TextView) getView().findViewById(R.id.renyi);
        edit_price = (EditText) getView().findViewById(R.id.edit_price);
        edit_ll = (LinearLayout) getView().findViewById(R.id.edit_ll);
        phone = (EditText) getView().findViewById(R.id.phone);
        balance = (TextView) getView().findViewById(R.id.balance);
        // Shows the wallet balance truncated to whole yuan, so "12.80" shows as 12元.
        // ConfigValue.userInfo must already be loaded at this point.
        balance.setText((int) Double.parseDouble(ConfigValue.userInfo.getWalletMoney()) + "元");
        listView = (ListViewForScrollView) getView().findViewById(R.id.listview);
        quickAdapter = new QuickAdapter<PackageModel.PackageItem>
                (getContext(), R.layout.serve_item_view) {
            @Override
            protected void convert(BaseAdapterHelper helper, PackageModel.PackageItem item) {
                helper.setText(R.id.itemname, item.getPrice() + "元");
                // A positive gift amount is shown in place of the remark. Otherwise the remark is
                // shown, or blank when the remark is empty.
                Double d = Double.parseDouble(item.getGivePrice());
                if (d > 0) {
                    helper.setText(R.id.itemmoney, "赠送：" + item.getGivePrice());
                } else {
                    if (!item.getRemark().equals("")) {
                        helper.setText(R.id.itemmoney, item.getRemark());
                    } else {
                        helper.setText(R.id.itemmoney, "");
                    }
                }
                CheckBox checkbox = helper.getView(R.id.checkbox);
                // map.get returns a Boolean that is auto-unboxed, so every listed item needs an
                // entry in map. getPackage adds these entries before addAll.
                checkbox.setChecked(map.get(item.getID()));
            }
        };
        listView.setAdapter(quickAdapter);
        listView.setOnItemClickListener(this);
        getView().findViewById(R.id.select_contacts).setOnClickListener(this);
        getView().findViewById(R.id.alipay).setOnClickListener(this);
        getView().findViewById(R.id.record).setOnClickListener(this);
        getView().findViewById(R.id.wechat).setOnClickListener(this);
        getView().findViewById(R.id.select).setOnClickListener(this);
        getView().findViewById(R.id.renyi).setOnClickListener(this);
        // The adapter and map must exist before loadPackage, because its result lands in
        // getPackage, which fills both.
        packagePresenter = new PackagePresenter(this);
        packagePresenter.loadPackage(getContext());
    }

    @Override
    public void getPackage(PackageModel model) {
        if (model != null) {
            if (model.getCode() > 0) {
                // Code 2 opens LoginActivity instead of showing packages. Any other positive code
                // fills the list, and a zero or negative code shows the server message.
                if (model.getCode() == 2) {
                    goLogin();
                } else {
                    // Every package starts unchecked, and the entries go into map before addAll so
                    // that convert can unbox them.
                    for (PackageModel.PackageItem s : model.getData()) {
                        map.put(s.getID(), false);
                    }
                    quickAdapter.addAll(model.getData());
                }
            } else {
                Utils.showToast(getContext(), model.getMsg());
            }
        }
    }

    private void goLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_contacts:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setData(ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, REQUEST_CONTACT);
                break;
            case R.id.record:
                Intent intent1 = new Intent(getContext(), PayRecordActivity.class);
                startActivity(intent1);
                break;
            case R.id.select:
                // Package mode clears the selected ID and the typed amount, shows the list and
                // hides the amount input.
                type = 0;
                bID = "";
                edit_price.setText("");
                listView.setVisibility(View.VISIBLE);
                edit_ll.setVisibility(View.GONE);
                select.setTextColor(getResources().getColor(R.color.google_yellow));
                renyi.setTextColor(getResources().getColor(R.color.divider_list));
                break;
            case R.id.renyi:
                // Custom-amount mode unchecks every package and clears bID and price, so an
                // earlier package choice is not sent.
                type = 1;
                for (String s : map.keySet()) {
                    map.put(s, false);
                }
                bID = "";
                price = "";
                quickAdapter.notifyDataSetChanged();
                edit_ll.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                renyi.setTextColor(getResources().getColor(R.color.google_yellow));
                select.setTextColor(getResources().getColor(R.color.divider_list));
                break;
            case R.id.wechat:
                // flag is set before validation so that getOid later knows which channel to use.
                // Validation passes if either a package is chosen or an amount is typed.
                flag = 1;
                if (TextUtils.isEmpty(bID) && TextUtils.isEmpty(edit_price.getText().toString())) {
                    Utils.showToast(getContext(), "请选择或输入要充值的金额");
                    return;
                }
                if (type == 1) {
                    // In custom mode the order uses the fixed ID "999" with the typed amount, so
                    // typing 50 sends bID "999" and price "50".
                    bID = "999";
                    price = edit_price.getText().toString();
                }
                String p = phone.getText().toString();
                // An empty phone field recharges the logged-in user's own mobile number.
                if (TextUtils.isEmpty(p)) {
                    p = ConfigValue.userInfo.getMobile();
                }
                czPresenter.setCzView(getContext(), bID, price, "微信", p);
                break;
            case R.id.alipay:
                // Same flow as the WeChat button, but flag 0 makes getOid route the order ID to
                // AlipayPresenter.
                flag = 0;
                if (TextUtils.isEmpty(bID) && TextUtils.isEmpty(edit_price.getText().toString())) {
                    Utils.showToast(getContext(), "请选择或输入要充值的金额");
                    return;
                }
                if (type == 1) {
                    bID = "999";
                    price = edit_price.getText().toString();
                }
                String p1 = phone.getText().toString();
                if (TextUtils.isEmpty(p1)) {
                    p1 = ConfigValue.userInfo.getMobile();
                }
                czPresenter.setCzView(getContext(), bID, price, "支付宝", p1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the picker is cancelled. Any returned Intent carrying data is read as
        // a contact URI, whatever requestCode is.
        if (data != null) {
            Uri result = data.getData();
            // managedQuery ties the cursor to the activity's lifecycle, which is why c is not
            // closed here, unlike phones below.
            Cursor c = getActivity().managedQuery(result, null, null, null, null);
            if (c.moveToFirst()) {
                String contactId = c.getString(c
                        .getColumnIndex(ContactsContract.Contacts._ID));
                String hasPhone = c.getString(c
                        .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // HAS_PHONE_NUMBER is stored as "1" or "0" and is mapped to "true" or "false" so
                // that Boolean.parseBoolean can test it.
                if (hasPhone.equalsIgnoreCase("1")) {
                    hasPhone = "true";
                } else {
                    hasPhone = "false";
                }
                if (Boolean.parseBoolean(hasPhone)) {
                    Cursor phones = getActivity()
                            .getContentResolver()
                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                            + " = ?", new String[]{contactId}, null);
                    // For a contact with several numbers, the last row read stays in number.
                    while (phones.moveToNext()) {
                        number = phones
                                .getString(phones
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    phones.close();
                }

            }
            // Also runs when no number was found, so the field then shows the value left from an
            // earlier pick, or is blank if number was never set.
            phone.setText(number);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the payment wrappers, since Alipay's constructor takes an Activity rather than
        // a Context.
        activity = (Activity) context;
    }

    /**
     * 得到支付宝支付的数据
     *
     * @param model
     */
    @Override
    public void alipayString(StringModel model) {
        if (model != null && !TextUtils.isEmpty(model.getData())) {
            // flag false means that after a successful payment SucceedActivity opens and the other
            // activities stay open.
            new Alipay(activity, false).pay(model.getData());
        }
    }

    /**
     * 得到充值订单的id
     *
     * @param model
     */
    @Override
    public void getOid(StringModel model) {
        if (model != null && !TextUtils.isEmpty(model.getData())) {
            // flag holds the last payment button clicked, so the order ID goes to the matching
            // presenter together with its channel name.
            if (flag == 0) {
                alipayPresenter.getAlipay(getContext(), model.getData(), "Alipay");
            } else {
                weChatPayPresenter.getWeChatPay(getContext(), model.getData(), "WeiXinPay");
            }
        }
    }

    /**
     * 得到微信支付的数据
     *
     * @param model
     */
    @Override
    public void weChatString(String model) {
        // Non-empty payment data starts a WeChat payment through WeChatPay, using the host
        // activity.
        if (model != null && !TextUtils.isEmpty(model)) {
            new WeChatPay(activity).pay(model);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PackageModel.PackageItem model = (PackageModel.PackageItem) parent.getItemAtPosition(position);
        // Tapping the checked package unchecks it and clears the selection. Tapping any other
        // package clears every entry, checks that package and copies its ID and price.
        if (map.get(model.getID())) {
            map.put(model.getID(), false);
            bID = "";
            price = "";
        } else {
            for (String s : map.keySet()) {
                map.put(s, false);
            }
            map.put(model.getID(), true);
            bID = model.getID();
            price = model.getPrice();
        }
        quickAdapter.notifyDataSetChanged();
    }
}
