/*
 * Profile screen that closes on a swipe from the left edge. It pre-fills the name and mobile from
 * the cached ConfigValue.userInfo. Saving sends the trimmed name to the presenter, and the result
 * callback writes it into the cache. Logging out clears the cached user and the stored
 * credentials, then broadcasts so other screens can react.
 */
package com.sysania.bearcarwash.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.Views.EditCarView;
import com.sysania.bearcarwash.config.ConfigValue;
import com.sysania.bearcarwash.model.BaseModel;
import com.sysania.bearcarwash.presenter.ChangeUserInfoPresenter;
import com.sysania.bearcarwash.swipebacklayout.SwipeBackLayout;
import com.sysania.bearcarwash.swipebacklayout.app.SwipeBackActivity;
import com.sysania.bearcarwash.util.SPUtils;
import com.sysania.bearcarwash.util.Utils;

public class UserInfoActivity extends SwipeBackActivity implements View.OnClickListener, EditCarView {

    private EditText name;
    private ChangeUserInfoPresenter changeUserInfoPresenter;
    private TextView phone;
    private SwipeBackLayout mSwipeBackLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        changeUserInfoPresenter = new ChangeUserInfoPresenter(this);
        mSwipeBackLayout = getSwipeBackLayout();
        // Only a drag starting at the left edge triggers the swipe-to-close gesture.
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        name = (EditText) findViewById(R.id.name_et);
        phone = (TextView) findViewById(R.id.number_et);
        // With no cached user both fields start empty.
        if (ConfigValue.userInfo != null) {
            name.setText(ConfigValue.userInfo.getUserName());
            phone.setText(ConfigValue.userInfo.getMobile());
        }
        findViewById(R.id.title_left_view).setOnClickListener(this);
        findViewById(R.id.title_rigth_view).setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_view:
                finish();
                break;
            case R.id.title_rigth_view:
                String n = name.getText().toString().trim();
                // Because of trim, a name of only spaces is rejected as empty.
                if (n.equals("")) {
                    Utils.showToast(this, "输入您的名字让我们认识一下吧");
                    return;
                } else {
                    changeUserInfoPresenter.getChange(this, n);
                }
                break;
            case R.id.quit:
                    // Logout overwrites the saved uid and password with empty strings, marks the
                    // user as logged out and broadcasts the action "MainActivity" for any receiver
                    // registered for it.
                    ConfigValue.userInfo = null;
                    SPUtils.put(this, "uid", "");
                    SPUtils.put(this, "encryptpassword", "");
                    ConfigValue.ISLOGIN = false;
                    Intent intent = new Intent();
                    intent.setAction("MainActivity");
                    sendBroadcast(intent);
                    finish();
                break;
        }
    }

    @Override
    public void result(BaseModel model) {
        // Code 2 shows the server message and keeps the screen open. Other positive codes save and
        // close, and zero or negative shows the message.
        if (model.getCode() > 0) {
            if (model.getCode() == 2) {
                Utils.showToast(UserInfoActivity.this, model.getMsg());
            } else {
                Utils.showToast(UserInfoActivity.this, "修改成功");
                // The cache takes the field's current text, trimmed the same way as the value that
                // was sent.
                ConfigValue.userInfo.setUserName(name.getText().toString().trim());
                finish();
            }
        } else {
            Utils.showToast(UserInfoActivity.this, model.getMsg());
        }
    }
}
