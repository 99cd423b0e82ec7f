/*
 * Form for adding a car or editing an existing one, with three rows: plate, model and color.
 * initTitle reads the "carinfo" extra and sets flag and myCar, and initView relies on both to
 * prefill the fields and rows. The plate and color come from popup windows, while the brand and
 * model come from BrandSelectActivity through onActivityResult. The Done button validates the
 * fields and passes them to EditCarPresenter. result closes the screen on success or sends the
 * user to login on code 2.
 */
package com.sysania.bearcarwash.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.Views.EditCarView;
import com.sysania.bearcarwash.adapter.BaseAdapterHelper;
import com.sysania.bearcarwash.adapter.QuickAdapter;
import com.sysania.bearcarwash.config.ConfigValue;
import com.sysania.bearcarwash.model.BaseModel;
import com.sysania.bearcarwash.model.MenuItem;
import com.sysania.bearcarwash.model.MyCarModel;
import com.sysania.bearcarwash.popupwindow.EditColorWindow;
import com.sysania.bearcarwash.popupwindow.EditPlateWindow;
import com.sysania.bearcarwash.presenter.EditCarPresenter;
import com.sysania.bearcarwash.util.Utils;

import java.util.ArrayList;

/**
 * 编辑汽车信息
 */
public class EditCarInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,EditCarView {
    private Context context;
    private ListView listView;
    private View parent;
    /**
     * icon and text are indexed by row (0 plate, 1 model, 2 color). The rows in list follow the
     * same order, which the list.get(0), list.get(1) and list.get(2) calls and onItemClick depend
     * on.
     */
    private int []icon = {R.mipmap.paizhao, R.mipmap.chexing, R.mipmap.yanse};
    private String []text = {"编辑车牌号","编辑车型","编辑颜色"};
    private ArrayList<MenuItem> list = new ArrayList<MenuItem>();
    private QuickAdapter<MenuItem> quickAdapter;
    private EditPlateWindow plateWindow;
    private EditColorWindow colorWindow;
    private EditCarPresenter editCarPresenter;
    /**
     * True when a car was passed in, meaning the screen edits it rather than adding a new one.
     */
    private boolean flag = false;
    private MyCarModel.MyCar myCar;
    /**
     * The plate and color to submit. In add mode they stay null until chosen, which getCarInfo
     * rejects.
     */
    private String carNumber ,color;
    //用于保存车型信息
    private String alicebrand = "",alicemodel = "",alicebrandid = "", alicemodelid = "";
    /**
     * Request code for BrandSelectActivity, which onActivityResult also compares against the
     * result code.
     */
    public static final int CARINFO = 1;
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.listview_view);
        context = this;
        editCarPresenter = new EditCarPresenter(this);
        parent = findViewById(R.id.main_view);
        listView = (ListView) findViewById(R.id.listview);
        quickAdapter = new QuickAdapter<MenuItem>(this,R.layout.mycar_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, MenuItem item) {
                helper.setImageResource(R.id.imageview, item.getImg());
                helper.setText(R.id.Plate, item.getText());
            }
        };
        listView.setAdapter(quickAdapter);
        listView.setOnItemClickListener(this);
        // Choosing a color updates row 2 and closes the popup.
        colorWindow = new EditColorWindow(context, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                color = (String) parent.getItemAtPosition(position);
                list.get(2).setText(color);
                quickAdapter.notifyDataSetChanged();
                colorWindow.dismiss();
            }
        });

        plateWindow = new EditPlateWindow(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carNumber = plateWindow.getPlate();
                // An empty plate keeps the popup open and leaves the row unchanged.
                if(!carNumber.equals("")){
                    list.get(0).setText(carNumber);
                    quickAdapter.notifyDataSetChanged();
                    plateWindow.dismiss();
                }
            }
        });
        if(flag){
            if(!TextUtils.isEmpty(myCar.getBrandShow())){
                // BrandShow is taken as "brand model" split on a space, so "A B" gives brand "A"
                // and model "B"; a brand alone ("A") gives an empty model.
                String[] strings = myCar.getBrandShow().trim().split(" ");
                alicebrand = strings[0];
                alicemodel = strings.length > 1 ? strings[1] : "";
            }
            if(!TextUtils.isEmpty(myCar.getBrandID())){
                alicebrandid = myCar.getBrandID();
            }
            if(!TextUtils.isEmpty(myCar.getModelID())){
                alicemodelid = myCar.getModelID();
            }



            // Prefilling the color and plate lets an unchanged car pass validation in edit mode.
            color = myCar.getColor();
            carNumber = myCar.getPlate();
        }
        // Runs after the fields above are set, and builds the three rows using flag.
        initData();

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        myCar = (MyCarModel.MyCar) getIntent().getSerializableExtra("carinfo");
        if(myCar!= null){
            setTitle("修改车辆信息");
            flag = true;
        }else {
            setTitle("添加车辆");
        }
        getRight().setText("完成");
        getRightView().setOnClickListener(this);
        getBack().setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left_view:
                finish();
                break;
            case R.id.title_rigth_view:
                getCarInfo();
                break;
        }
    }

    /**
     * In edit mode the rows show the car's plate, model text and color. In add mode they show the
     * prompt strings from text.
     */
    private void initData(){
        for(int i = 0 ; i < icon.length ; i++){
            MenuItem mi = new MenuItem();
            mi.setImg(icon[i]);
            if(flag){
                switch (i){
                    case 0:
                        mi.setText(myCar.getPlate());
                        break;
                    case 1:
                        mi.setText(myCar.getBrandShow());
                        break;
                    case 2:
                        mi.setText(myCar.getColor());
                        break;
                }

            }else {
                mi.setText(text[i]);

            }
            list.add(mi);

        }
        quickAdapter.addAll(list);
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (position){
            case 0:
                // Row 0 opens the plate popup, row 1 starts the brand picker for a result, and row
                // 2 opens the color popup.
                plateWindow.showAtLocation(parent, Gravity.BOTTOM,0,0);
                break;
            case 1:
                //选择车型
                Intent intent = new Intent(this, BrandSelectActivity.class);
                startActivityForResult(intent,CARINFO);
                break;
            case 2:
                colorWindow.showAtLocation(parent,Gravity.BOTTOM,0,0);
                break;
        }
    }

    /**
     * 校验并提交车辆信息
     */
    private void getCarInfo(){

        // Comparing against the prompt strings rejects rows left untouched in add mode. A brand is
        // required, but the model may be empty.
        if(TextUtils.isEmpty(carNumber) || carNumber.equals(text[0]) || TextUtils.isEmpty(color) || color.equals(text[2]) || TextUtils.isEmpty(alicebrand)){
            Utils.showToast(context,"车辆信息不完整");
        }else {
            String carId = "";
            if(flag){
                // carId stays empty when adding and is the car's ID when editing.
                carId = myCar.getID();
            }

            // The user name is read from ConfigValue.userInfo, which LoginActivity sets after a
            // successful login.
            editCarPresenter.getCarInfo(context, carNumber, alicebrand, alicemodel, color, ConfigValue.userInfo.getUserName(), alicebrandid, alicemodelid, carId);
        }
    }

    @Override
    public void result(BaseModel model) {
        if(model!= null){
            if(model.getCode() > 0){
                // Any positive code other than 2 counts as success.
                if(model.getCode() == 2){
                    goLogin(context);
                }else {
                    finish();
                    Utils.showToast(context,"操作成功");
                }
            }else {
                Utils.showToast(context,model.getMsg());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK){

        }else if(resultCode ==CARINFO ){

            Bundle b = data.getExtras();
            alicebrand = b.getString("alicebrand");
            alicebrandid = b.getString("alicebrandid");
            alicemodel = b.getString("alicemodel");
            alicemodelid = b.getString("alicemodelid");
            // The model row shows the brand and model joined by a space, for example "A B".
            list.get(1).setText(alicebrand+" "+alicemodel);
            quickAdapter.notifyDataSetChanged();
        }
    }
}
