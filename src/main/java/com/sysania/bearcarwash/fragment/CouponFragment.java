/*
 * Lists the user's coupons. onActivityCreated attaches a QuickAdapter over CouponsList items and
 * asks CouponPresenter to load them. result then adds the returned list, or shows the server
 * message when the code is zero or negative.
 */
package com.sysania.bearcarwash.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.Views.CouponView;
import com.sysania.bearcarwash.adapter.BaseAdapterHelper;
import com.sysania.bearcarwash.adapter.QuickAdapter;
import com.sysania.bearcarwash.model.CouponModel;
import com.sysania.bearcarwash.model.CouponsList;
import com.sysania.bearcarwash.presenter.CouponPresenter;
import com.sysania.bearcarwash.util.Utils;

import org.jetbrains.annotations.Nullable;

/**
 * 我的--优惠券Fragment
 */
public class CouponFragment extends Fragment implements CouponView{

    private CouponPresenter couponPresenter;
    private QuickAdapter<CouponsList> quickAdapter;
    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listview,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        couponPresenter = new CouponPresenter(this);
        listView = (ListView) getView().findViewById(R.id.listview);
        listView.setDivider(null);
        quickAdapter = new QuickAdapter<CouponsList>
                (getContext(), R.layout.coupon_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, CouponsList item) {
                helper.setText(R.id.item_name,item.getTitle());
                helper.setText(R.id.Business,item.getBusiness());
                // Replaces the "T" separator in the end-date string with a space, so the date and
                // time read as one phrase.
                helper.setText(R.id.indate,item.getEndDate().replace("T"," "));
                // The coupon ID is what the row shows as its number.
                helper.setText(R.id.number,item.getID());
            }
        };
        listView.setAdapter(quickAdapter);
        // Loading starts only after the adapter is attached, because result adds straight into it.
        couponPresenter.loadCoupon(getContext());
    }

    @Override
    public void result(CouponModel model) {
        if (model != null) {
            if (model.getCode() > 0) {
                // A positive code with null data leaves the list unchanged and shows no message.
                if (model.getData() != null) {
                    quickAdapter.addAll(model.getData().getCouponsList());
                }
            } else {
                Utils.showToast(getContext(), model.getMsg());
            }
        }
    }
}
