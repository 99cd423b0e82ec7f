/*
 * Lets the user pick coupons from a list, with at most one coupon per business, and returns the
 * picks to the calling screen. On start it reuses the selection and the list cached in ConfigValue
 * when both are non-empty. Otherwise it asks CouponPresenter to load coupons, and result fills the
 * adapter and marks each loaded coupon unchecked. Each row tap rebuilds idList, nameList and
 * priceList from couponMap. The Done button stores couponMap back in ConfigValue and sends the ids
 * joined by commas, the names joined by "+", and the sum of the prices.
 */
package com.sysania.bearcarwash.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.Views.CouponView;
import com.sysania.bearcarwash.adapter.BaseAdapterHelper;
import com.sysania.bearcarwash.adapter.QuickAdapter;
import com.sysania.bearcarwash.config.ConfigValue;
import com.sysania.bearcarwash.model.CouponModel;
import com.sysania.bearcarwash.model.CouponsList;
import com.sysania.bearcarwash.presenter.CouponPresenter;
import com.sysania.bearcarwash.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠券
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener , AdapterView.OnItemClickListener , CouponView{
    private Context context;
    private ListView listView;
    private QuickAdapter<CouponsList> quickAdapter;
    private CouponPresenter couponPresenter;
    //用于记录已选的优惠券
    private Map<CouponsList,Boolean> couponMap = new HashMap<CouponsList,Boolean>();
    /**
     * Ids, titles and prices of the checked coupons, kept parallel: index i in each list refers to
     * the same coupon, and onClick relies on that when joining them.
     */
    private List<String> idList = new ArrayList<String>();
    private List<String> nameList = new ArrayList<String>();
    private List<Double> priceList = new ArrayList<Double>();
    @Override
    protected void initTitle() {
        super.initTitle();
        setTitle("优惠券");
        getBack().setOnClickListener(this);
        getRight().setText("完成");
        getRightView().setOnClickListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.listview);
        context = this;
        couponPresenter = new CouponPresenter(this);
        listView = (ListView) findViewById(R.id.listview);
        listView.setDivider(null);
        // The row's checkbox mirrors couponMap for the item, so each item put in the adapter needs
        // an entry in couponMap before the row is drawn.
        quickAdapter = new QuickAdapter<CouponsList>(context,R.layout.coupon_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, CouponsList item) {
                helper.setText(R.id.item_name , item.getTitle());
                helper.setText(R.id.Business , item.getBusiness());
                // The "T" between the date and time parts of the end date is shown as a space.
                helper.setText(R.id.indate , item.getEndDate().replace("T"," "));
                helper.setText(R.id.number , item.getID());
                CheckBox checkBox = helper.getView(R.id.checkbox);
                checkBox.setVisibility(View.VISIBLE);
                boolean check = couponMap.get(item);
                checkBox.setChecked(check);
            }
        };
        listView.setAdapter(quickAdapter);
        listView.setOnItemClickListener(this);
        // The cache is reused only when both the map and the coupon list are non-empty. The
        // checked lists are rebuilt from it, so pressing Done without new taps returns the same
        // coupons.
        if(ConfigValue.couponMap != null && ConfigValue.couponMap.size() > 0 && ConfigValue.couponsLists != null &&  ConfigValue.couponsLists.size()>0){
            couponMap = ConfigValue.couponMap;
            for(CouponsList cl : couponMap.keySet()){
                if(couponMap.get(cl)){
                    idList.add(cl.getID());
                    nameList.add(cl.getTitle());
                    // Prices are stored as strings and parsed here, so a price that is not a
                    // number throws NumberFormatException.
                    priceList.add(Double.parseDouble(cl.getPrice()));
                }
            }
            quickAdapter.addAll(ConfigValue.couponsLists);
        }else {
            couponPresenter.loadCoupon(context);
        }

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left_view:
                finish();
                break;
            case R.id.title_rigth_view:
                // The selection is written back even when nothing is checked, so the next opening
                // of this screen can restore it.
                ConfigValue.couponMap = couponMap;
                if(idList.size()>0){
                    StringBuilder sb = new StringBuilder();
                    StringBuilder sb2 = new StringBuilder();
                    Double total = 0.0;
                    // With ids A and B, named X and Y, priced 5 and 3, this builds "A,B", "X+Y"
                    // and a total of 8.0. The last entry gets no separator.
                    for(int i = 0 ;i < idList.size() ; i++){
                        if(i< idList.size()-1){
                            sb.append(idList.get(i)+",");
                            sb2.append(nameList.get(i)+"+");
                        }else {
                            sb.append(idList.get(i));
                            sb2.append(nameList.get(i));
                        }
                        total+=priceList.get(i);
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("couponid",sb.toString());
                    bundle.putString("couponname",sb2.toString());
                    // String.valueOf on the Double sends a decimal form such as "8.0".
                    bundle.putString("couponprice",String.valueOf(total));
                    intent.putExtras(bundle);
                    // The caller receives result code COUPON in both branches.
                    setResult(WashCarActivity.COUPON,intent);
                    finish();
                }else {
                    // With nothing checked, the caller still gets all three keys: an empty id, an
                    // empty name and price "0".
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("couponid","");
                    bundle.putString("couponname","");
                    bundle.putString("couponprice","0");
                    intent.putExtras(bundle);
                    setResult(WashCarActivity.COUPON,intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void result(CouponModel model) {
        if(model!=null){
            if(model.getCode() >0){
                if(model.getData()!=null){
                    // Loaded coupons are seeded as unchecked only when there is no cached
                    // selection. Otherwise the existing map entries and their checked states are
                    // kept.
                    if(couponMap == null || couponMap.size() == 0 || ConfigValue.couponsLists == null || ConfigValue.couponsLists.size() == 0){
                        for(CouponsList c : model.getData().getCouponsList()){
                            couponMap.put(c,false);
                        }
                    }
                    // The shared ConfigValue list is replaced with the fresh data so that the next
                    // initView can reuse it instead of reloading.
                    ConfigValue.couponsLists.clear();
                    ConfigValue.couponsLists.addAll(model.getData().getCouponsList());
                    quickAdapter.addAll(model.getData().getCouponsList());

                }
            }else {
                // A code of zero or below is a failure, and the server's message is shown.
                Utils.showToast(context,model.getMsg());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CouponsList model = (CouponsList) parent.getItemAtPosition(position);
        // The three lists are emptied here and rebuilt from couponMap below, so they never hold
        // stale picks.
        priceList.clear();
        nameList.clear();
        idList.clear();

        // Checking a coupon first unchecks every coupon of the same business, so at most one per
        // business stays checked. Example: with A1 checked, tapping A2 of the same business sets
        // A1 to false and A2 to true. Tapping a checked coupon only unchecks it.
        if(!couponMap.get(model)){
            for(CouponsList cl : couponMap.keySet()){
                if(cl.getBusiness().equals(model.getBusiness())){
                    couponMap.put(cl,false);
                }
            }
            couponMap.put(model,true);
        }else {
            couponMap.put(model,false);
        }
        // The rebuilt lists follow HashMap key order, not the order of the rows on screen.
        for(CouponsList cl : couponMap.keySet()){
            if(couponMap.get(cl)){
                idList.add(cl.getID());
                nameList.add(cl.getTitle());
                priceList.add(Double.parseDouble(cl.getPrice()));
            }
        }
        // Redraws the rows so each checkbox reflects the updated couponMap.
        quickAdapter.notifyDataSetChanged();
    }
}
