/*
 * Two-step picker for car brand and then model. initView requests brands from BrandPresenter
 * behind a progress dialog the user cannot cancel; result sorts them, gives each an index letter
 * and shows them in an indexed list with a side letter bar. Tapping a brand stores its name and
 * id, loads its models into a list inside a right drawer and opens the drawer. Tapping a model
 * closes the screen and returns all four name and id strings under result code CARINFO. The drawer
 * stays locked closed except while it is open, so users cannot swipe it open without first picking
 * a brand.
 */
package com.sysania.bearcarwash.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.Views.BrandView;
import com.sysania.bearcarwash.adapter.BaseAdapterHelper;
import com.sysania.bearcarwash.adapter.IndexAdapter.IndexAdapter;
import com.sysania.bearcarwash.adapter.QuickAdapter;
import com.sysania.bearcarwash.model.BrandModel;
import com.sysania.bearcarwash.presenter.BrandPresenter;
import com.sysania.bearcarwash.util.Utils;
import com.sysania.bearcarwash.view.HanziToPinyin;
import com.sysania.bearcarwash.view.QuickIndexBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择品牌
 */
public class BrandSelectActivity extends BaseActivity implements BrandView, View.OnClickListener {
    private DrawerLayout drawerLayout;
    private RelativeLayout relativeLayout;
    private ListView listView, listView2;
    private QuickIndexBar sideBar;
    private IndexAdapter adapter;
    private QuickAdapter<BrandModel.Brand> quickAdapter;

    private Context context;
    private BrandPresenter brandPresenter;
    /**
     * Backing list shared with IndexAdapter; result appends into this same instance and then
     * notifies the adapter, so the reference must not be replaced.
     */
    private List<BrandModel.Brand> barandList = new ArrayList<>();

    private ProgressDialog mLoadingDialog;
    /**
     * Brand fields are set on the first tap and model fields on the second; all four are returned
     * together in one Bundle.
     */
    private String alicebrand, alicebrandid, alicemodel, alicemodelid;

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitle("选择品牌");
        getBack().setOnClickListener(this);

    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_brandselect);
        context = this;
        brandPresenter = new BrandPresenter(this);
        mLoadingDialog = new ProgressDialog(context);
        // The user cannot dismiss the dialog, so result and error must close it, and each of their
        // paths does so.
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setMessage("请等待···");

        listView = (ListView) findViewById(R.id.list);
        sideBar = (QuickIndexBar) findViewById(R.id.sidebar);
        adapter = new IndexAdapter(context, R.layout.brand_item, barandList);
        listView.setAdapter(adapter);
        sideBar.setListView(listView);

        listView.setOnItemClickListener(itemClickListener);
        initRightLayout();
        // Shown before the request so the dialog covers the whole wait.
        mLoadingDialog.show();
        brandPresenter.getBrand(context);
    }

    /**
     * 初始化侧滑视图
     */
    public void initRightLayout() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed so edge swipes do nothing; openRightLayout still opens it
        // programmatically, and the drawer listener unlocks it while it is open.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerListener(drawerListener);

        relativeLayout = (RelativeLayout) findViewById(R.id.main_right_drawer_layout);
        // Inflated without a parent, so MATCH_PARENT params are set explicitly before the view is
        // added to the drawer container.
        View view = getLayoutInflater().inflate(R.layout.brand_menu_view, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        listView2 = (ListView) view.findViewById(R.id.cartype_list);
        // Model rows reuse the brand row layout and show only the name, because models share the
        // Brand type.
        quickAdapter = new QuickAdapter<BrandModel.Brand>(context, R.layout.brand_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, BrandModel.Brand item) {
                helper.setText(R.id.people_name, item.getName());
            }
        };
        listView2.setAdapter(quickAdapter);
        listView2.setOnItemClickListener(itemClickListener2);
        relativeLayout.addView(view);

    }

    /**
     * ListView监听事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BrandModel.Brand model = (BrandModel.Brand) parent.getItemAtPosition(position);
            alicebrand = model.getName();
            alicebrandid = model.getId();
            // Clears the previous brand's models so the drawer lists only the models of the brand
            // just tapped.
            quickAdapter.clear();
            quickAdapter.addAll(model.getModels());
            // The drawer is closed when a brand row can be tapped, so this toggle opens it here.
            openRightLayout();

        }
    };
    private AdapterView.OnItemClickListener itemClickListener2 = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped row is a model, but it uses the Brand type; its name and id become the
            // model fields.
            BrandModel.Brand model = (BrandModel.Brand) parent.getItemAtPosition(position);
            alicemodel = model.getName();
            alicemodelid = model.getId();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("alicebrand",alicebrand);
            bundle.putString("alicebrandid",alicebrandid);
            bundle.putString("alicemodel",alicemodel);
            bundle.putString("alicemodelid",alicemodelid);
            intent.putExtras(bundle);
            // Result code is CARINFO (1), not RESULT_OK (-1), so callers must check for CARINFO.
            BrandSelectActivity.this.setResult(EditCarInfoActivity.CARINFO,intent);
            finish();

        }
    };

    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View view, float v) {

        }

        @Override
        public void onDrawerOpened(View view) {
            // Unlocked while open so the user can swipe it shut; onDrawerClosed locks it again.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        @Override
        public void onDrawerClosed(View view) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        @Override
        public void onDrawerStateChanged(int i) {

        }
    };

    public void openRightLayout() {
        if (drawerLayout.isDrawerOpen(relativeLayout)) {
            drawerLayout.closeDrawer(relativeLayout);
        } else {
            drawerLayout.openDrawer(relativeLayout);
        }
    }

    /**
     * Sets the index letter for one brand. A name starting with a digit gets "#"; otherwise it
     * takes the uppercased first letter of the pinyin target of the name's first character, and
     * falls back to "#" when that letter is outside a to z. For example, a name starting with "3"
     * gets "#". The name must be non-empty, because charAt(0) is read.
     */
    private void setUserHeader(String s, BrandModel.Brand header) {
        String headerName = header.getName();
        System.out.println("headerName:" + headerName);

        if (Character.isDigit(headerName.charAt(0))) {
            header.setHeader("#");
        } else {
            ArrayList<HanziToPinyin.Token> headerPinyinList = HanziToPinyin.getInstance().get(headerName.substring(0, 1));
            // Uses the first character of the first token's target, uppercased; for example, a
            // target of "bao" gives "B".
            header.setHeader(headerPinyinList.get(0).target.substring(0, 1).toUpperCase());
            // Lowercased again for the range test, so "B" passes as "b" while a symbol or
            // non-Latin character falls back to "#".
            char header1 = header.getHeader().toLowerCase().charAt(0);

            // 非字母的首字母归入"#"
            if (header1 < 'a' || header1 > 'z') {
                header.setHeader("#");
            }
        }
    }

    /**
     * 方法作用：设置品牌列表的索引首字母
     */
    private void setBarandList() {
        // Runs after sorting, so the letters label rows that are already in order; the sort itself
        // does not depend on them.
        for (int i = 0; i < barandList.size(); i++) {
            BrandModel.Brand user = barandList.get(i);
            String username = user.getName();
            user.setName(username);
            setUserHeader(username, user);
        }
    }

    /**
     * Code 2 opens login, dismisses the dialog and returns. Any other positive code loads the data.
     * Zero or a negative code shows the server message. A null model only dismisses the dialog.
     */
    @Override
    public void result(BrandModel brandModel) {
        if (brandModel != null) {
            if (brandModel.getCode() > 0) {
                if (brandModel.getCode() == 2) {
                    goLogin(context);
                    mLoadingDialog.dismiss();
                    return;
                } else {
                    // An empty list leaves the display unchanged; new brands are appended to any
                    // already loaded, then sorted with Brand's own comparison before the index
                    // letters are set.
                    if (brandModel.getData().size()>0){
                        barandList.addAll(brandModel.getData());
                        Collections.sort(barandList);
                        setBarandList();
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                Utils.showToast(context, brandModel.getMsg());
            }
        }
        mLoadingDialog.dismiss();
    }

    @Override
    public void error(String s) {
        Utils.showToast(context, s);
        mLoadingDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Only the title back area registers this listener, so any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.title_left_view:
                finish();
                break;
        }
    }
}
