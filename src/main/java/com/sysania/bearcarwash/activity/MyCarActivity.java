/*
 * Shows the user's cars in a list that is reloaded through MyCarPresenter on every onResume, so
 * returning from the add or edit screen refreshes it. Each row offers delete, which asks for
 * confirmation and goes through EditCarPresenter, and edit, which opens EditCarInfoActivity with
 * that row's car under "carinfo". When opened with a nonzero "washcar" extra, the screen works as
 * a picker, and tapping a row hands the car back to the caller instead of opening the editor. Both
 * presenter callbacks read the reply code the same way: above zero is success except 2, which
 * sends the user to login, and zero or below shows the server message.
 */
package com.sysania.bearcarwash.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.Views.EditCarView;
import com.sysania.bearcarwash.Views.MyCarView;
import com.sysania.bearcarwash.adapter.BaseAdapterHelper;
import com.sysania.bearcarwash.adapter.QuickAdapter;
import com.sysania.bearcarwash.model.BaseModel;
import com.sysania.bearcarwash.model.MyCarModel;
import com.sysania.bearcarwash.presenter.EditCarPresenter;
import com.sysania.bearcarwash.presenter.MyCarPresenter;
import com.sysania.bearcarwash.util.Utils;

public class MyCarActivity extends BaseActivity implements View.OnClickListener, MyCarView, AdapterView.OnItemClickListener, EditCarView {

    private ListView listView;
    private QuickAdapter<MyCarModel.MyCar> quickAdapter;
    private MyCarPresenter myCarPresenter;
    private EditCarPresenter editCarPresenter;
    private Context context;
    /**
     * Zero, also the default when the "washcar" extra is absent, means browse mode; any other
     * value means pick mode (see onItemClick).
     */
    private int flag = 0;

    @Override
    protected void initTitle() {
        super.initTitle();
        this.setTitle("我的爱车");
        this.getBack().setOnClickListener(this);
        this.getRight().setText("添加车辆");
        this.getRightView().setOnClickListener(this);
        flag = getIntent().getIntExtra("washcar",0);
    }

    @Override
    protected void initView() {
        super.initView();
        this.setContentView(R.layout.listview);
        this.context = this;
        this.myCarPresenter = new MyCarPresenter(this);
        this.editCarPresenter = new EditCarPresenter(this);
        this.listView = (ListView) this.findViewById(R.id.listview);
        // The listeners are set anew on every bind, so a recycled row view always acts on the car
        // it currently shows, which is why item is final and captured.
        this.quickAdapter = new QuickAdapter<MyCarModel.MyCar>(context, R.layout.mycar_item_new) {
            @Override
            protected void convert(BaseAdapterHelper helper, final MyCarModel.MyCar item) {
                helper.setText(R.id.Plate, item.getPlate());
                helper.setText(R.id.BrandShow, item.getBrandShow());
                helper.setText(R.id.Color, item.getColor());
                helper.getView(R.id.button1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion runs only after the dialog is confirmed; its outcome arrives
                        // later in result().
                        Utils.showDialog(context, "提示", "确定删除车辆吗？", new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                editCarPresenter.deleteCar(context, item.getID());
                                dialog.dismiss();
                            }
                        });
                    }
                });
                TextView bt = helper.getView(R.id.button2);
                bt.setText("编辑");
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,EditCarInfoActivity.class);
                        // The whole car is passed under "carinfo"; the title-bar add button opens
                        // the same screen without this extra.
                        intent.putExtra("carinfo",item);
                        startActivity(intent);
                    }
                });
            }
        };
        this.listView.setAdapter(quickAdapter);
        this.listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The back arrow closes the screen; the right title view opens EditCarInfoActivity with no
        // car, for adding one.
        switch (v.getId()) {
            case R.id.title_left_view:
                this.finish();
                break;
            case R.id.title_rigth_view:
                intent = new Intent(this,EditCarInfoActivity.class);
                startActivity(intent);
                break;

        }
    }

    @Override
    public void getCarList(MyCarModel model) {
        if (model != null) {
            if (model.getCode() > 0) {
                if (model.getCode() == 2) {
                    goLogin(context);
                } else {
                    // Clearing first makes each reload replace the rows instead of appending a
                    // second copy of every car.
                    quickAdapter.clear();
                    quickAdapter.addAll(model.getData());
                }
            } else {
                Utils.showToast(context, model.getMsg());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In pick mode the car goes back under "carinfo" with result code CARID, so the caller must
        // check for CARID.
        MyCarModel.MyCar model = (MyCarModel.MyCar) parent.getItemAtPosition(position);
        // Browse mode opens the editor for the tapped car, the same as the row's edit button.
        if (flag == 0){
            Intent intent = new Intent(context,EditCarInfoActivity.class);
            intent.putExtra("carinfo",model);
            startActivity(intent);
        }else{
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("carinfo",model);
            intent.putExtras(bundle);
            this.setResult(WashCarActivity.CARID, intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and again on every return, for example after EditCarInfoActivity
        // finishes, so changes made there show up.
        myCarPresenter.loadCarList(context);
    }

    @Override
    public void result(BaseModel model) {
        if (model != null) {
            if (model.getCode() > 0) {
                if (model.getCode() == 2) {
                    goLogin(context);
                } else {
                    // onResume is called directly to reuse its loadCarList call and fetch the list
                    // again after the deletion.
                    onResume();
                    Utils.showToast(context, "删除成功");
                }
            } else {
                Utils.showToast(context, model.getMsg());
            }
        }
    }
}
