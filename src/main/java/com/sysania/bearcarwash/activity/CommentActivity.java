/*
 * Order review screen with three rating bars and a text box, submitted from the title's right
 * button through CommentPresenter. The order id comes from the "orderid" intent extra. Ratings are
 * sent as float strings, so 4.5 stars becomes "4.5". The result callback treats code 2 as needing
 * login, other positive codes as success that closes the screen, and zero or below as an error
 * that shows the server message.
 */
package com.sysania.bearcarwash.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.Views.CommentView;
import com.sysania.bearcarwash.model.BaseModel;
import com.sysania.bearcarwash.presenter.CommentPresenter;
import com.sysania.bearcarwash.util.Utils;

/**
 * 订单评价
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener,CommentView {
    private RatingBar tdRating, zlRating, sdRating;
    private EditText editText;
    private CommentPresenter commentPresenter;
    private String orderid;

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitle("订单评价");
        getBack().setOnClickListener(this);
        getRight().setText("提交");
        getRightView().setOnClickListener(this);
        // Read in initTitle, which runs before initView; this is null if the launching intent did
        // not include the extra.
        orderid = getIntent().getStringExtra("orderid");
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_comment);
        commentPresenter = new CommentPresenter(this);
        editText = (EditText) findViewById(R.id.comment);
        tdRating = (RatingBar) findViewById(R.id.fwtd);
        zlRating = (RatingBar) findViewById(R.id.fwzl);
        sdRating = (RatingBar) findViewById(R.id.fwsd);
        tdRating.setOnRatingBarChangeListener(ratingBarChangeListener);
        zlRating.setOnRatingBarChangeListener(ratingBarChangeListener);
        sdRating.setOnRatingBarChangeListener(ratingBarChangeListener);
    }

    private RatingBar.OnRatingBarChangeListener ratingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_view:
                finish();
                break;
            case R.id.title_rigth_view:
                // Ratings are read when submit is pressed, so the bars' latest positions are the
                // ones sent.
                float td = tdRating.getRating();
                float zl = zlRating.getRating();
                float sd = sdRating.getRating();
                String s = editText.getText().toString();
                // Only the text is required: an empty box shows a prompt and sends nothing, while
                // an untouched rating is still sent, as "0.0".
                if (TextUtils.isEmpty(s)){
                    Utils.showToast(this,"请提出一些您的看法吧");
                }else {
                    // Arguments go in this order: order id, text, then the three ratings as td, zl
                    // and sd.
                    commentPresenter.getComment(this,orderid,s,String.valueOf(td),
                            String.valueOf(zl),String.valueOf(sd));
                }
                break;
        }
    }

    @Override
    public void result(BaseModel baseModel) {
        // A null response does nothing and leaves the screen open, so the user can submit again.
        if (baseModel != null) {
            if (baseModel.getCode() > 0) {
                // Code 2 opens login but keeps this screen open behind it.
                if (baseModel.getCode() == 2) {
                    goLogin(CommentActivity.this);
                } else {
                    Utils.showToast(CommentActivity.this, "评价成功");
                    finish();
                }
            } else {
                Utils.showToast(CommentActivity.this, baseModel.getMsg());
            }
        }
    }
}
