package com.dravedex.imageking.ui.question;

import android.os.Bundle;
import android.view.View;

import com.gyf.immersionbar.ImmersionBar;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;

/**
 * 常见问题页面,由首页问题入口打开(无参数)
 */
public class QuestionDetailActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);
        ImmersionBar.with(this).keyboardEnable(true).statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary).init();
        findViewById(R.id.back_ly).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_ly) {
            finish();
        }
    }
}
