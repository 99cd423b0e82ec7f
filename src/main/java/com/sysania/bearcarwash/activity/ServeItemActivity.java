/*
 * Loads the service items through a presenter and lets the user tick several rows. Ticked items
 * are tracked in three lists: ids, display labels and prices. The "完成" button joins them into a
 * comma-separated id string, a "+"-joined label string and a summed price. It returns them to the
 * caller under result code WashCarActivity.SERVE.
 */
package com.sysania.bearcarwash.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.Views.ServeItemView;
import com.sysania.bearcarwash.adapter.BaseAdapterHelper;
import com.sysania.bearcarwash.adapter.QuickAdapter;
import com.sysania.bearcarwash.model.ServeItemModel;
import com.sysania.bearcarwash.presenter.ServeItemPresenter;
import com.sysania.bearcarwash.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description:服务项目
 */
public class ServeItemActivity extends BaseActivity implements View.OnClickListener, ServeItemView {

    private Context context;
    private ServeItemPresenter serveItemPresenter;
    private ListView listView;
    private QuickAdapter<ServeItemModel.ServeItem> quickAdapter;
    /**
     * Each row click adds to or removes from all three lists together, so they grow in ticking
     * order.
     */
    private List<String> idList = new ArrayList<>();
    private List<String> nameList = new ArrayList<>();
    private List<Double> priceList = new ArrayList<>();

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitle("服务项目");
        getRight().setText("完成");
        getBack().setOnClickListener(this);
        getRightView().setOnClickListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.listview);
        context = this;
        serveItemPresenter = new ServeItemPresenter(this);
        listView = (ListView) findViewById(R.id.listview);
        quickAdapter = new QuickAdapter<ServeItemModel.ServeItem>(context, R.layout.serve_item_view) {
            @Override
            protected void convert(BaseAdapterHelper helper, final ServeItemModel.ServeItem item) {
                helper.setText(R.id.itemname, item.getTitle());
                helper.setText(R.id.itemmoney, item.getPrice());
                final CheckBox checkBox = helper.getView(R.id.checkbox);
                // The box ignores direct taps, so a tap on the row is the only way to change it
                // and the lists cannot drift from what is shown.
                checkBox.setClickable(false);
                // A reused row shows this item's selection, not the one it showed before.
                checkBox.setChecked(idList.contains(item.getID()));
                helper.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            // Removal is by value: each list drops its first equal entry. The
                            // parsed double is boxed, so remove(Object) is used, not remove(int).
                            idList.remove(item.getID());
                            nameList.remove(item.getTitle() + "（￥" + item.getPrice() + "）");
                            // A price string that is not numeric makes parseDouble throw
                            // NumberFormatException.
                            priceList.remove(Double.parseDouble(item.getPrice()));
                        } else {
                            checkBox.setChecked(true);
                            idList.add(item.getID());
                            nameList.add(item.getTitle() + "（￥" + item.getPrice() + "）");
                            priceList.add(Double.parseDouble(item.getPrice()));
                        }
                    }
                });
            }
        };
        listView.setAdapter(quickAdapter);
        serveItemPresenter.loadItem(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_view:
                finish();
                break;
            case R.id.title_rigth_view:
                // With nothing ticked the button does nothing and the screen stays open.
                if (idList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    StringBuilder sb2 = new StringBuilder();
                    Double total = new Double(0);
                    // For example, ids "3","7", labels "洗车（￥20）","打蜡（￥15）" and prices 20.0,15.0
                    // give serveid "3,7", servename "洗车（￥20）+打蜡（￥15）" and a total of 35.0. Only
                    // the last element gets no separator.
                    for (int i = 0; i < idList.size(); i++) {
                        if (i < idList.size() - 1) {
                            sb.append(idList.get(i) + ",");
                            sb2.append(nameList.get(i) + "+");
                        } else {
                            sb.append(idList.get(i));
                            sb2.append(nameList.get(i));
                        }
                        total = priceList.get(i) + total;
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("serveid", sb.toString());
                    bundle.putString("servename", sb2.toString());
                    bundle.putString("serveprice", String.valueOf(total));
                    intent.putExtras(bundle);
                    // WashCarActivity switches on the SERVE result code.
                    // The price travels as String.valueOf, for example "35.0".
                    setResult(WashCarActivity.SERVE, intent);
                    finish();
                }
                break;
        }

    }

    @Override
    public void result(ServeItemModel model) {
        if (model != null) {
            if (model.getCode() > 0) {
                // Code 2 sends the user to log in, other positive codes append the items, and zero
                // or negative shows the server message.
                if (model.getCode() == 2) {
                    goLogin(context);
                } else {
                    quickAdapter.addAll(model.getData());
                }
            } else {
                Utils.showToast(context, model.getMsg());
            }

        }
    }
}
