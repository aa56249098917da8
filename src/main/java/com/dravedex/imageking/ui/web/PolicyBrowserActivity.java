package com.dravedex.imageking.ui.web;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;

/**
 * 协议/说明页: titled by the "type" its caller starts it with; back closes it.
 */
public class PolicyBrowserActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_browser);

        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();

        TextView titleView = findViewById(R.id.tvTitle);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            titleView.setText(bundle.getString("type", ""));
        }
        findViewById(R.id.back_ly).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_ly) {
            finish();
        }
    }
}
