/*
 * Side-drawer menu. The header shows the user's name or mobile, the wallet balance and the coupon
 * count, and below it a fixed five-row list opens orders, cars or web articles. Each onResume asks
 * UserInfoPresenter for fresh user info. A successful result replaces ConfigValue.userInfo, saves
 * the uid and encrypted password with SPUtils, sets the login flag and redraws the header. The
 * rows come from the parallel img and text arrays, and onItemClick maps row positions to
 * destinations, so the arrays' order and that switch must stay in step.
 */
package com.sysania.bearcarwash.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.Views.LoginView;
import com.sysania.bearcarwash.activity.AccountActivity;
import com.sysania.bearcarwash.activity.MainActivity;
import com.sysania.bearcarwash.activity.MyCarActivity;
import com.sysania.bearcarwash.activity.OrderListActivity;
import com.sysania.bearcarwash.activity.UserInfoActivity;
import com.sysania.bearcarwash.activity.WebViewActivity;
import com.sysania.bearcarwash.adapter.BaseAdapterHelper;
import com.sysania.bearcarwash.adapter.QuickAdapter;
import com.sysania.bearcarwash.config.ConfigValue;
import com.sysania.bearcarwash.model.MenuItem;
import com.sysania.bearcarwash.model.UserInfoModel;
import com.sysania.bearcarwash.presenter.UserInfoPresenter;
import com.sysania.bearcarwash.util.SPUtils;

import java.util.ArrayList;

/**
 * 抽屉MenuLeftFragment
 * leftMenu中的Fragment
 */
public class MenuLeftFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, LoginView {

    private ArrayList<MenuItem> list = new ArrayList<>();
    private QuickAdapter<MenuItem> quickAdapter;
    private ListView listView;
    private MainActivity activity;
    private TextView phone, surplus, coupon;
    private UserInfoPresenter userInfoPresenter;

    //菜单图标资源
    private int[] img = {R.mipmap.ic_order, R.mipmap.ic_mycar, R.mipmap.ic_question, R.mipmap.ic_mycar, R.mipmap.ic_about};
    /**
     * Must match img in order and be at least as long, because initData pairs the two arrays by
     * index.
     */
    private String[] text = {"我的订单", "我的爱车", "常见问题", "服务车型", "关于我们"};


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leftmenu, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userInfoPresenter = new UserInfoPresenter(this);
        phone = (TextView) getView().findViewById(R.id.me_username);
        surplus = (TextView) getView().findViewById(R.id.surplus);
        coupon = (TextView) getView().findViewById(R.id.coupon);
        //默认数据
        listView = (ListView) getView().findViewById(R.id.menu_listview);
        quickAdapter = new QuickAdapter<MenuItem>
                (getContext(), R.layout.left_menu_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, MenuItem item) {
                helper.setText(R.id.textView, item.getText());
                ImageView img = helper.getView(R.id.imgeView);
                img.setImageResource(item.getImg());
            }
        };
        listView.setAdapter(quickAdapter);
        listView.setOnItemClickListener(this);
        // initData fills the adapter only after it is attached to the list view.
        initData();
        getView().findViewById(R.id.me_liearLayout).setOnClickListener(this);
        getView().findViewById(R.id.surplus_ll).setOnClickListener(this);
        getView().findViewById(R.id.coupon_ll).setOnClickListener(this);
    }

    /**
     * 默认数据赋值
     */
    private void initData() {
        // The loop bound is img.length and text is indexed with the same i, so a shorter text
        // array would throw.
        for (int i = 0; i < img.length; i++) {
            MenuItem mi = new MenuItem();
            mi.setImg(img[i]);
            mi.setText(text[i]);
            list.add(mi);
        }
        quickAdapter.addAll(list);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.me_liearLayout://用户信息
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.surplus_ll://余额
            // The balance and coupon rows fall through to the same AccountActivity.
            case R.id.coupon_ll://优惠券
                Intent intent1 = new Intent(getContext(), AccountActivity.class);
                startActivity(intent1);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        // Positions follow the text array: 0 opens orders, 1 opens cars, and 2 to 4 open articles
        // 1 to 3 with an activity extra of 1 to 3.
        switch (position) {
            case 0:
                intent = new Intent(getContext(), OrderListActivity.class);
                break;
            case 1:
                intent = new Intent(getContext(), MyCarActivity.class);
                break;
            case 2:
                intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("activity", 1);
                intent.putExtra("url", "http://www.service.example/app/Account/ShowArticle/1");
                break;
            case 3:
                intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("activity", 2);
                intent.putExtra("url", "http://www.service.example/app/Account/ShowArticle/2");
                break;
            case 4:
                intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("activity", 3);
                intent.putExtra("url", "http://www.service.example/app/Account/ShowArticle/3");
                break;
        }
        // Only positions 0 to 4 assign intent, matching the five rows that initData adds.
        startActivity(intent);
    }

    private void showView() {
        // An empty user name falls back to the mobile number.
        if (ConfigValue.userInfo.getUserName().equals("")) {
            phone.setText(ConfigValue.userInfo.getMobile());
        } else {
            phone.setText(ConfigValue.userInfo.getUserName());
        }
        // The balance is truncated to an integer, so "35.5" shows as 35.
        surplus.setText((int) Double.parseDouble(ConfigValue.userInfo.getWalletMoney()) + "");
        coupon.setText(ConfigValue.userInfo.getCouponCount());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume lets the header refresh each time the fragment returns to the
        // foreground.
        userInfoPresenter.loadUserInfo(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment can only attach to MainActivity, and any other host throws
        // ClassCastException.
        activity = (MainActivity) context;
    }

    @Override
    public void result(UserInfoModel model) {
        if (model != null && model.getCode() > 0) {
            // Code 2 is skipped, which leaves the header, the stored profile and the saved
            // credentials untouched. Any other positive code stores the new profile.
            if (model.getCode() != 2) {
                ConfigValue.userInfo = model.getData();
                // The uid and encrypted password are persisted under the ConfigValue keys.
                SPUtils.put(getContext(), ConfigValue.UID, model.getData().getUid());
                SPUtils.put(getContext(), ConfigValue.ENCRYPTPASSWORD, model.getData().getEncryptPassword());
                ConfigValue.ISLOGIN = true;
                showView();
            }
        }
    }
}
