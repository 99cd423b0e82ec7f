/*
 * Shows one order's details: its number, a vertical timeline of the actions recorded on it, and
 * two photo grids filled from the order's PicBegin and PicAfter fields. The order id comes from
 * the "orderid" extra and is sent to OrderInfoPresenter at the end of initView, after all three
 * adapters are attached, so result() can fill them directly. result() reads the reply code like
 * the other screens: above zero is success except 2, which leads to login, while zero or below
 * shows the server message.
 */
package com.sysania.bearcarwash.activity;

import android.content.Context;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.Views.OrderInfoView;
import com.sysania.bearcarwash.adapter.BaseAdapterHelper;
import com.sysania.bearcarwash.adapter.QuickAdapter;
import com.sysania.bearcarwash.model.OrderInfoModel;
import com.sysania.bearcarwash.model.UserActions;
import com.sysania.bearcarwash.presenter.OrderInfoPresenter;
import com.sysania.bearcarwash.util.Utils;
import com.sysania.bearcarwash.view.ListViewForScrollView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class OrderInfoActivity extends BaseActivity implements View.OnClickListener, OrderInfoView {

    private Context context;
    private String orderId;
    private ListViewForScrollView listview;
    private GridView gridView1, gridView2;
    private TextView orderNumber;
    private OrderInfoPresenter orderInfoPresenter;
    private QuickAdapter<UserActions> quickAdapter;
    /**
     * Copy of the timeline rows; the row binder reads its size to find the last row, so it has to
     * hold the same items as quickAdapter.
     */
    private List<UserActions> infos = new ArrayList<>();
    private QuickAdapter<String> gAdapter1, gAdapter2;

    @Override
    protected void initTitle() {
        super.initTitle();
        this.setTitle("订单详情");
        this.getBack().setOnClickListener(this);
        orderId = getIntent().getStringExtra("orderid");
    }

    @Override
    protected void initView() {
        super.initView();
        this.setContentView(R.layout.activity_orderinfo);
        this.context = this;
        this.orderInfoPresenter = new OrderInfoPresenter(this);
        this.listview = (ListViewForScrollView) findViewById(R.id.step_listview);
        this.orderNumber = (TextView) findViewById(R.id.order_number);
        this.gridView1 = (GridView) findViewById(R.id.gridview1);
        this.gridView2 = (GridView) findViewById(R.id.gridview2);
        this.quickAdapter = new QuickAdapter<UserActions>(context, R.layout.view_route_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, UserActions item) {
                ImageView icon = helper.getView(R.id.iv_route_icon);
                View icon_top_line = helper.getView(R.id.icon_top_line);
                View icon_bottom_line = helper.getView(R.id.icon_bottom_line);
                LinearLayout ll_bottom_line = helper.getView(R.id.ll_bottom_line);
                TextView info = helper.getView(R.id.tv_route_info);
                // Linkify.ALL makes web addresses, email addresses, phone numbers and map
                // addresses in the description tappable.
                info.setAutoLinkMask(Linkify.ALL);
                TextView time = helper.getView(R.id.tv_route_time);
                // Row 0 gets the arrive icon, no line above it and the order_info colour; the last
                // row has no line below it; rows in between show lines on both sides. With a
                // single row the first branch wins, so its bottom line stays visible.
                if (helper.getPosition() == 0) {
                    icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.logistics_track_arrive));
                    icon_top_line.setVisibility(View.INVISIBLE);
                    icon_bottom_line.setVisibility(View.VISIBLE);
                    ll_bottom_line.setVisibility(View.VISIBLE);
                    info.setTextColor(getResources().getColor(R.color.order_info));
                    time.setTextColor(getResources().getColor(R.color.order_info));
                } else if (helper.getPosition() == infos.size() - 1) {
                    icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.logistics_track_point));
                    icon_bottom_line.setVisibility(View.INVISIBLE);
                    ll_bottom_line.setVisibility(View.INVISIBLE);
                    icon_top_line.setVisibility(View.VISIBLE);
                    info.setTextColor(getResources().getColor(android.R.color.black));
                    time.setTextColor(getResources().getColor(android.R.color.black));
                } else {
                    icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.logistics_track_point));
                    icon_top_line.setVisibility(View.VISIBLE);
                    icon_bottom_line.setVisibility(View.VISIBLE);
                    ll_bottom_line.setVisibility(View.VISIBLE);
                    info.setTextColor(getResources().getColor(android.R.color.black));
                    time.setTextColor(getResources().getColor(android.R.color.black));
                }
                info.setText(item.getActionDes());
                // The server time has a T between date and time; replacing it with a space gives a
                // readable timestamp.
                time.setText(item.getActionTime().replace("T", " "));
            }
        };
        this.listview.setAdapter(quickAdapter);
        this.gAdapter1 = new QuickAdapter<String>(context, R.layout.imageview) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                ImageView imageView = helper.getView(R.id.imageview);
                // Cells are square with side (screen width - 20) / 4, four per row; for example a
                // 1080 px wide screen gives (1080 - 20) / 4 = 265 px, using integer division.
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                        (Utils.getWidth(context) - 20) / 4, (Utils.getWidth(context) - 20) / 4);
                imageView.setLayoutParams(ll);
                // Each item is a path appended to a fixed server address; if the load fails the
                // launcher icon is shown instead.
                Picasso.with(context)
                        .load("http://www.washservice.example" + item)
                        .error(R.mipmap.ic_launcher)
                        .into(imageView);
            }
        };
        this.gridView1.setAdapter(gAdapter1);
        // Same square cells and image loading as gAdapter1, used for the PicAfter photos.
        this.gAdapter2 = new QuickAdapter<String>(context, R.layout.imageview) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                ImageView imageView = helper.getView(R.id.imageview);
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                        (Utils.getWidth(context) - 20) / 4, (Utils.getWidth(context) - 20) / 4);
                imageView.setLayoutParams(ll);
                Picasso.with(context)
                        .load("http://www.washservice.example" + item)
                        .error(R.mipmap.ic_launcher)
                        .into(imageView);
            }
        };
        this.gridView2.setAdapter(gAdapter2);
        // Requested last, after every adapter is attached, because result() writes into all of
        // them.
        orderInfoPresenter.loadInfo(context, orderId);
    }

    /**
     * Fills the order number and the timeline; a null action list leaves the timeline empty.
     */
    private void showInfo(OrderInfoModel.OrderInfo model) {
        this.orderNumber.setText(model.getOsn());
        if (model.getUserActionsList() != null) {
            // Rows go into infos before the adapter, so the last-row check in the binder sees the
            // same count the adapter shows.
            infos.addAll(model.getUserActionsList());
            quickAdapter.addAll(infos);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_view:
                this.finish();
                break;
        }
    }

    @Override
    public void result(OrderInfoModel model) {
        if (model != null) {
            if (model.getCode() > 0) {
                if (model.getCode() == 2) {
                    goLogin(context);
                } else {
                    showInfo(model.getData());
                    // The photo fields hold comma-separated paths, so "a.jpg,b.jpg" becomes two
                    // grid cells; a null or empty field leaves that grid empty.
                    if (!TextUtils.isEmpty(model.getData().getPicBegin())) {
                        String[] PicBegin = model.getData().getPicBegin().split(",");
                        List<String> list = new ArrayList<String>();
                        for (String item : PicBegin) {
                            list.add(item);
                        }
                        this.gAdapter1.addAll(list);
                    }
                    if (!TextUtils.isEmpty(model.getData().getPicAfter())) {
                        String[] PicAfter = model.getData().getPicAfter().split(",");
                        List<String> list = new ArrayList<String>();
                        for (String item : PicAfter) {
                            list.add(item);
                        }
                        this.gAdapter2.addAll(list);
                    }
                }
            } else {
                Utils.showToast(context, model.getMsg());
            }
        }
    }
}
