/*
 * Phone-number login with a verification code. getCode checks the number and asks LoginPresenter
 * to send a code. A single TextWatcher enables the login button only while both fields are
 * non-empty. result stores the returned user in ConfigValue and persists its uid and encrypted
 * password with SPUtils.
 */
package com.sysania.bearcarwash.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.Views.LoginView;
import com.sysania.bearcarwash.config.ConfigValue;
import com.sysania.bearcarwash.model.UserInfoModel;
import com.sysania.bearcarwash.presenter.LoginPresenter;
import com.sysania.bearcarwash.util.CheckUtil;
import com.sysania.bearcarwash.util.SPUtils;
import com.sysania.bearcarwash.util.Utils;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginView {
    //手机号
    private EditText number_et;
    //验证码
    private EditText code_et;
    //获取验证码
    private TextView code_bt;
    //登录按钮
    private TextView login_bt;

    private Context context;

    private LoginPresenter loginPresenter;

    /**
     * Trimmed copies of the two fields, kept current by textWatcher. getCode and the login call
     * read these rather than the fields.
     */
    private String number;
    private String code;

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitle("用户登录");
        getBack().setOnClickListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_login);
        context = this;
        loginPresenter = new LoginPresenter(this);
        number_et = (EditText) findViewById(R.id.number_et);
        code_et = (EditText) findViewById(R.id.code_et);
        code_bt = (TextView) findViewById(R.id.code_bt);
        login_bt = (TextView) findViewById(R.id.login_bt);
        number_et.addTextChangedListener(textWatcher);
        code_et.addTextChangedListener(textWatcher);
        code_bt.setOnClickListener(this);
    }

    private void getCode(){
        // number stays null until the first text change, so both null and empty count as missing.
        if(number == null || number.equals("")){
            Utils.showToast(context,"请输入手机号");
        }else {
            // The code is requested only when CheckUtil.isMobileNO accepts the number's format.
            if(!CheckUtil.isMobileNO(number)){
                Utils.showToast(context,"请输入正确的手机号码");
            }
            else {
                //发送验证码
                loginPresenter.getCode(context,number);
            }
        }
    }


    /**
     * Both fields share this watcher, so a change in either one re-reads both fields.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            number = number_et.getText().toString().trim();
            code = code_et.getText().toString().trim();

            if(number.equals("") || code.equals("")){
                login_bt.setTextColor(getResources().getColor(android.R.color.black));
                login_bt.setBackgroundResource(R.mipmap.login_bt_off_bg);
                // The login button gets its click listener only here, once both fields have text;
                // initView does not register it.
                login_bt.setClickable(false);
            }else {
                login_bt.setTextColor(getResources().getColor(android.R.color.white));
                login_bt.setBackgroundResource(R.mipmap.login_bt_on_bg);
                login_bt.setClickable(true);
                login_bt.setOnClickListener(LoginActivity.this);
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.code_bt:
                //获取验证码
                getCode();
                break;
            case R.id.login_bt:
                //登录操作
                loginPresenter.getLogin(context,number,code);
                break;
            case R.id.title_left_view:
                finish();
                break;
        }
    }


    @Override
    public void result(UserInfoModel model) {
        if(model!= null ){
            if(model.getCode() > 0){
                // A positive code means success, and the returned user becomes the shared
                // ConfigValue.userInfo.
                ConfigValue.userInfo = model.getData();

                // The uid and encrypted password are saved under the keys "uid" and
                // "encryptpassword".
                SPUtils.put(context,"uid",model.getData().getUid());
                SPUtils.put(context,"encryptpassword",model.getData().getEncryptPassword());
                ConfigValue.ISLOGIN = true;
                finish();
            }else {
                Utils.showToast(context,model.getMsg());
            }
        }
    }
}
