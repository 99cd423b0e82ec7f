/*
 * Shows a paged list of orders requested with status 70, each with a review button, using the same
 * loading flow as OrderListFragment. initData asks the OrderListPresenter for the current page,
 * and the presenter answers through result for list pages and through state for order changes. The
 * shared fields page and flag decide which page to fetch and whether the next result replaces or
 * extends the adapter rows. Pull-down refresh and a successful state change reset to page 1 with
 * flag set, while pull-up or a tap on the footer text moves to the next page.
 */
package com.sysania.bearcarwash.fragment;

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
import com.sysania.bearcarwash.adapter.BaseAdapterHelper;
import com.sysania.bearcarwash.adapter.QuickAdapter;
import com.sysania.bearcarwash.model.BaseModel;
import com.sysania.bearcarwash.model.OrderListModel;
import com.sysania.bearcarwash.presenter.OrderListPresenter;
import com.sysania.bearcarwash.util.Utils;
import com.sysania.bearcarwash.view.RefreshLayout;

/**
 * 订单列表fragment，已完成
 */
public class OrderListFragment2 extends Fragment implements OrderListView, AdapterView.OnItemClickListener {
    private RefreshLayout refreshLayout;
    private ListView listView;
    private QuickAdapter<OrderListModel.Order> quickAdapter;
    private OrderListPresenter orderListPresenter;
    private View footerLayout;
    private TextView textMore;
    private ProgressBar progressBar;
    /**
     * Page last requested; load-more raises it before the request, and a failed answer lowers it
     * again.
     */
    private int page = 1;
    /**
     * When set, the next successful result with data clears the adapter before adding rows, then
     * resets the flag.
     */
    private boolean flag = false;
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

        // Created before the first initData call at the end of this method, since every load goes
        // through the presenter.
        orderListPresenter = new OrderListPresenter(this);
        nullLayout = (LinearLayout) getView().findViewById(R.id.null_layout);
        listView = (ListView) getView().findViewById(R.id.order_listview);
        refreshLayout = (RefreshLayout) getView().findViewById(R.id.swipe_RefreshLayout);
        footerLayout = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
        textMore = (TextView) footerLayout.findViewById(R.id.text_more);
        textMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // progressBar is assigned below, before any tap can reach this listener.
                progressBar.setVisibility(View.VISIBLE);
                textMore.setVisibility(View.GONE);
                page++;
                initData();
            }
        });

        progressBar = (ProgressBar) footerLayout.findViewById(R.id.load_progress_bar);
        // The footer must be added before setAdapter, or older Android versions throw
        // IllegalStateException.
        // Not selectable: the footer holds no order, so a tap on it is no item click.
        listView.addFooterView(footerLayout, null, false);
        refreshLayout.setChildView(listView);

        quickAdapter = new QuickAdapter<OrderListModel.Order>(getActivity(), R.layout.order_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, final OrderListModel.Order item) {
                // The T separator in the date string is replaced by a space, so
                // yyyy-MM-ddTHH:mm:ss reads as date and time.
                helper.setText(R.id.down_time, item.getCDate().replace("T", " "));
                helper.setText(R.id.item_name, item.getItemName());
                helper.setText(R.id.order_number, item.getOsn());
                TextView textView=helper.getView(R.id.order_state);
                TextView button1=helper.getView(R.id.button1);
                final TextView button2=helper.getView(R.id.button2);
                // The order state field is not read here; every row gets the same completed label
                // and only the review button, because initData requests status 70.
                textView.setText("已完成");
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.VISIBLE);
                button2.setText("评价");
                // Rebound on each bind, so a reused row opens the review screen for the item it
                // now shows.
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(getContext(), CommentActivity.class);
                        intent.putExtra("orderid",item.getID());
                        startActivity(intent);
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
        // The third argument, 70, is the same state value that OrderListFragment maps to its
        // completed label.
        orderListPresenter.loadList(getActivity(), String.valueOf(page),"70");
    }

    @Override
    public void result(OrderListModel model) {
        // Both loading indicators stop first, so neither stays on after any outcome.
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
        listView.setVisibility(View.VISIBLE);
        if (model != null && model.getCode() > 0) {
            // Code 2 only shows the server message and keeps the current rows.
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
                    // Clearing only once the new page is in hand keeps the old rows visible during
                    // a refresh.
                    if (flag) {
                        quickAdapter.clear();
                        flag = false;
                    }
                    quickAdapter.addAll(model.getData());

                    progressBar.setVisibility(View.GONE);
                    textMore.setVisibility(View.VISIBLE);
                    // Only an empty page 1 replaces the list and the refresh layout with
                    // nullLayout.
                    if (page == 1 && model.getData().size() == 0) {
                        listView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.GONE);
                        nullLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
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
        // Only a positive code reloads from page 1; any other answer changes nothing here.
        if (model != null && model.getCode() > 0) {
            flag = true;
            page = 1;
            initData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the row opens the order details screen for that order's ID.
        OrderListModel.Order model=(OrderListModel.Order) parent.getItemAtPosition(position);
        Intent intent=new Intent(getContext(), OrderInfoActivity.class);
        intent.putExtra("orderid",model.getID());
        startActivity(intent);
    }
}
