/*
 * Lists the user's top-up records, each row showing amount, payment method, time and order number,
 * loaded once through RecordPresenter at the end of initView. The back arrow is the only view
 * given a click listener, so onClick finishes the screen without checking which view was tapped.
 */
package com.sysania.bearcarwash.activity;

import android.view.View;
import android.widget.ListView;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.Views.RecordView;
import com.sysania.bearcarwash.adapter.BaseAdapterHelper;
import com.sysania.bearcarwash.adapter.QuickAdapter;
import com.sysania.bearcarwash.model.PayRecordModel;
import com.sysania.bearcarwash.presenter.RecordPresenter;

public class PayRecordActivity extends BaseActivity implements View.OnClickListener, RecordView {

    private ListView listView;
    private QuickAdapter<PayRecordModel.PayRecord> quickAdapter;
    private RecordPresenter recordPresenter;

    @Override
    protected void initTitle() {
        super.initTitle();
        this.setTitle("充值记录");
        this.getBack().setOnClickListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        this.setContentView(R.layout.listview);
        this.recordPresenter = new RecordPresenter(this);
        this.listView = (ListView) this.findViewById(R.id.listview);
        this.quickAdapter = new QuickAdapter<PayRecordModel.PayRecord>(this,R.layout.pay_record_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, PayRecordModel.PayRecord item) {
                helper.setText(R.id.pay_price,item.getOrderAmount());
                helper.setText(R.id.pay_way,item.getPayName());
                // The server time has a T between date and time, replaced by a space for display.
                helper.setText(R.id.pay_time,item.getPayTime().replace("T"," "));
                helper.setText(R.id.number,item.getOsn());
            }
        };
        this.listView.setAdapter(quickAdapter);
        // Loaded only here, so the list is not refreshed when the screen resumes.
        this.recordPresenter.getRecord(this);
    }

    @Override
    public void onClick(View v) {
        this.finish();
    }

    @Override
    public void result(PayRecordModel model) {
        // A code of zero or below is dropped with no message, unlike the other screens; code 2
        // sends the user to login.
        if (model != null && model.getCode() > 0){
            if (model.getCode() == 2){
                goLogin(PayRecordActivity.this);
            }else{
                quickAdapter.addAll(model.getData());
            }
        }
    }
}
