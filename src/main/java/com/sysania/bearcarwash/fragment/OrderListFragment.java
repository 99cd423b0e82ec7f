/*
 * Shows the user's orders as a paged list with pull-down refresh, pull-up or tap-to-load-more, and
 * per-order action buttons. onActivityCreated wires the views and an OrderListPresenter, and every
 * load then goes through initData, which asks the presenter for the current page with an empty
 * status argument. The presenter answers through result for list pages and through state for order
 * changes. The fields page and flag are shared by all listeners and callbacks: page picks which
 * page to fetch, and flag marks that the next list result replaces the adapter rows instead of
 * appending to them. A successful cancel or delete reported to state restarts the list from page
 * 1.
 */
package com.sysania.bearcarwash.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.Views.OrderListView;
import com.sysania.bearcarwash.activity.CommentActivity;
import com.sysania.bearcarwash.activity.OrderInfoActivity;
import com.sysania.bearcarwash.activity.SelectPayTypeActivity;
import com.sysania.bearcarwash.adapter.BaseAdapterHelper;
import com.sysania.bearcarwash.adapter.QuickAdapter;
import com.sysania.bearcarwash.model.BaseModel;
import com.sysania.bearcarwash.model.OrderListModel;
import com.sysania.bearcarwash.presenter.OrderListPresenter;
import com.sysania.bearcarwash.util.Utils;
import com.sysania.bearcarwash.view.RefreshLayout;

/**
 * 订单列表fragment
 */
public class OrderListFragment extends Fragment implements OrderListView, AdapterView.OnItemClickListener {
    private RefreshLayout refreshLayout;
    private ListView listView;
    private QuickAdapter<OrderListModel.Order> quickAdapter;
    private OrderListPresenter orderListPresenter;
    private View footerLayout;
    private TextView textMore;
    private ProgressBar progressBar;
    /**
     * Page currently requested, starting at 1; each load-more request raises it first, and a
     * failed answer in result lowers it again, so it points at the last page actually shown.
     */
    private int page = 1;
    /**
     * Set by pull-down refresh and by state before reloading page 1; result then clears the
     * adapter before adding the new rows, so a refresh replaces the list rather than appending to
     * it.
     */
    private boolean flag = false;
    /**
     * Empty-state view, shown only when page 1 comes back with zero orders.
     */
    private LinearLayout nullLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_orderlist, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The presenter must exist before initData is first called at the end of this method; it
        // reports back to this fragment through result and state.
        orderListPresenter = new OrderListPresenter(this);
        nullLayout = (LinearLayout) getView().findViewById(R.id.null_layout);
        listView = (ListView) getView().findViewById(R.id.order_listview);
        refreshLayout = (RefreshLayout) getView().findViewById(R.id.swipe_RefreshLayout);
        // Inflated with no parent, so the footer stays a standalone view until the list takes it
        // below.
        footerLayout = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
        textMore = (TextView) footerLayout.findViewById(R.id.text_more);
        textMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // progressBar is read only when the text is tapped, and by then it has been
                // assigned below.
                progressBar.setVisibility(View.VISIBLE);
                textMore.setVisibility(View.GONE);
                // Tapping the footer text fetches the next page, the same as a pull-up load.
                page++;
                initData();
            }
        });

        progressBar = (ProgressBar) footerLayout.findViewById(R.id.load_progress_bar);
        // The footer has to be added before setAdapter. Older Android versions throw
        // IllegalStateException if addFooterView comes after the adapter is set.
        // Not selectable: the footer holds no order, so a tap on it is no item click.
        listView.addFooterView(footerLayout, null, false);
        refreshLayout.setChildView(listView);
        quickAdapter = new QuickAdapter<OrderListModel.Order>(getActivity(), R.layout.order_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, final OrderListModel.Order item) {
                // The date string is shown with its T separator replaced by a space, so a value in
                // the form yyyy-MM-ddTHH:mm:ss reads as date and time.
                helper.setText(R.id.down_time, item.getCDate().replace("T", " "));
                helper.setText(R.id.item_name, item.getItemName());
                helper.setText(R.id.order_number, item.getOsn());
                final TextView textView=helper.getView(R.id.order_state);
                final TextView button1=helper.getView(R.id.button1);
                final TextView button2=helper.getView(R.id.button2);
                // The order state must be a decimal integer string, because Integer.parseInt
                // throws NumberFormatException otherwise; it is final so the click listeners below
                // can capture it.
                final int state=Integer.parseInt(item.getOrderState());
                // Row views are reused by the adapter, so each case sets the visibility of both
                // buttons for the row being bound. State 0 offers cancel and pay, 10 cancel, 30
                // and 50 details, 70 only review, and 90 delete.
                switch (state){
                    case 0:
                        textView.setText("待付款");
                        button1.setText("取消");
                        button2.setText("支付");
                        button1.setVisibility(View.VISIBLE);
                        button2.setVisibility(View.VISIBLE);
                        break;
                    case 10:
                        textView.setText("已付款");
                        button1.setText("取消");
                        button1.setVisibility(View.VISIBLE);
                        button2.setVisibility(View.GONE);
                        break;
                    case 30:
                        textView.setText("已派单");
                        button1.setText("详情");
                        button1.setVisibility(View.VISIBLE);
                        button2.setVisibility(View.GONE);
                        break;
                    case 50:
                        textView.setText("开始洗车");
                        button1.setText("详情");
                        button1.setVisibility(View.VISIBLE);
                        button2.setVisibility(View.GONE);
                        break;
                    case 70:
                        textView.setText("已完成");
                        button1.setVisibility(View.GONE);
                        button2.setVisibility(View.VISIBLE);
                        button2.setText("评价");
                        break;
                    case 90:
                        textView.setText("已取消");
                        button1.setText("删除");
                        button1.setVisibility(View.VISIBLE);
                        button2.setVisibility(View.GONE);
                        break;
                }
                // Listeners are set anew on every bind, so each tap acts on the item and state of
                // the row now shown, not on an earlier row that used the same views; the cases
                // mirror the labels set above.
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (state){
                            case 0:
                            case 10:
                                Utils.showDialog(getContext(), "提示", "确认取消订单吗？", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The presenter's answer arrives in state, which reloads
                                        // the list from page 1 on success.
                                        orderListPresenter.getChangeState(getContext(),item.getID(),"Cancel");
                                        dialog.dismiss();
                                    }
                                });
                                break;
                            case 90:
                                Utils.showDialog(getContext(), "提示", "确认删除订单吗？", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        orderListPresenter.getChangeState(getContext(),item.getID(),"OrderDel");
                                        dialog.dismiss();
                                    }
                                });
                                break;
                            case 30:
                            case 50:
                                Intent intent=new Intent(getContext(), OrderInfoActivity.class);
                                intent.putExtra("orderid",item.getID());
                                startActivity(intent);
                                break;
                        }
                    }
                });
                // button2 is visible only in states 0 and 70, so the else branch serves the review
                // action of state 70.
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        if(state==0){ //待付款
                            intent = new Intent(getContext(), SelectPayTypeActivity.class);
                            intent.putExtra("orderid",item.getID());
                            startActivity(intent);
                        }else{
                            intent=new Intent(getContext(), CommentActivity.class);
                            intent.putExtra("orderid",item.getID());
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        listView.setAdapter(quickAdapter);
        listView.setOnItemClickListener(this);

        //设置可刷新的几种颜色
        refreshLayout.setColorSchemeResources(
                R.color.google_blue,
                R.color.google_green,
                R.color.google_red,
                R.color.google_yellow
        );
        //设置下拉刷新事件
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                flag = true;
                page = 1;
                initData();
            }
        });
        //设置上拉加载事件
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                //加载更多，加载下一页或更多数据
                progressBar.setVisibility(View.VISIBLE);
                textMore.setVisibility(View.GONE);
                //加载下一页
                page++;
                initData();
            }
        });
        initData();
    }

    private void initData() {
        orderListPresenter.loadList(getActivity(), String.valueOf(page),"");
    }

    @Override
    public void result(OrderListModel model) {
        // Both the pull-down and pull-up indicators are stopped first, whatever the outcome, so
        // neither keeps spinning after a failure.
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
        listView.setVisibility(View.VISIBLE);
        // A positive code means success, except that code 2 only shows the server message and
        // leaves the list as it is.
        if (model != null && model.getCode() > 0) {
            if(model.getCode()==2){
                Utils.showToast(getContext(),model.getMsg());
            }else{
                if (model.getData() != null) {
                    // 10条以下，加载全部，显示文字
                    if (model.getData().size() < 10) {
                        textMore.setText("全部加载完成");
                    } else {
                        textMore.setText("加载更多");
                    }
                    // Clearing here rather than in onRefresh keeps the old rows on screen until
                    // the new page has arrived.
                    if (flag) {
                        quickAdapter.clear();
                        flag = false;
                    }
                    // Rows are appended after the old ones from page 2 onward; for example, pages
                    // of 10, 10 and 4 orders leave 24 rows, and the last page's size of 4 sets the
                    // all-loaded text.
                    quickAdapter.addAll(model.getData());

                    progressBar.setVisibility(View.GONE);
                    textMore.setVisibility(View.VISIBLE);
                    // Only an empty first page swaps in nullLayout; an empty later page just
                    // leaves the rows already shown.
                    if (page == 1 && model.getData().size() == 0) {
                        listView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.GONE);
                        nullLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    // When a successful answer carries no data list, a pending refresh still
                    // clears the rows.
                    if (flag) {
                        quickAdapter.clear();
                    }
                }
            }
        } else {
            // A null model carries no message, so only a non-null failure is toasted.
            if (model != null) {
                Utils.showToast(getContext(), model.getMsg());
            }
            if (page == 1) {
                listView.setVisibility(View.GONE);
            } else {
                // The page that failed is asked for again by the next load.
                page--;
            }
            progressBar.setVisibility(View.GONE);
            textMore.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void state(BaseModel model) {
        // A positive code means the cancel or delete went through; the list is then reloaded from
        // page 1 with flag set, so all rows are replaced with fresh ones.
        if (model != null && model.getCode() > 0) {
            flag = true;
            page = 1;
            initData();
        }else if (model != null){
            Utils.showToast(getContext(),model.getMsg());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions that reach this method belong to orders, so the cast to Order holds.
        OrderListModel.Order model=(OrderListModel.Order) parent.getItemAtPosition(position);
        // The whole row opens the same details screen as the details button of states 30 and 50.
        Intent intent=new Intent(getContext(), OrderInfoActivity.class);
        intent.putExtra("orderid",model.getID());
        startActivity(intent);
    }
}
