/*
 * Shows the About screen: the app version, a site address that opens on tap, a contact row and a
 * channel row that starts hidden. onCreate inflates activity_about and then initView finds the
 * views and wires the listeners, so onClick can only handle back and site taps after that. A long
 * press on the contact row copies a fixed id string to the clipboard and shows a toast. A long
 * press on the logo reveals the channel row, which initView has already filled from ChannelUtils
 * when the channel is non-empty.
 */
package com.dravedex.imageking.ui.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.ui.web.PolicyBrowserActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.ToastUtils2;

import channel.ChannelUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as a field because openSiteUrl reads the address from this view's displayed text at tap
     * time, so whatever the layout shows is what gets opened.
     */
    private TextView siteTv;
    

    /**
     * 打开官网地址
     */
    private void openSiteUrl() {
        // If no installed app can handle the intent, startActivity throws; that is printed and the
        // tap does nothing.
        try {
            //注意使用隐式意图
            Intent intent=new Intent();
            //设置动作
            intent.setAction("android.intent.action.VIEW");
            //设置内容
            Uri url = Uri.parse(siteTv.getText().toString().trim());
            intent.setData(url);
            //启动
            this.startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void openPolicyPage() {
        Intent it = new Intent(this, PolicyBrowserActivity.class);
        Bundle extras = new Bundle();
        extras.putString("type", "");
        it.putExtras(extras);
        startActivity(it);
    }

    private void openServicePage() {
        Intent it = new Intent(this, PolicyBrowserActivity.class);
        Bundle extras = new Bundle();
        extras.putString("type", "");
        it.putExtras(extras);
        startActivity(it);
    }


    private void initView() {
        // Gives the status bar the primary color with light icons and makes the content fit below
        // the system bars.
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("");
        TextView versionTv = findViewById(R.id.ver_tv);
        // String concatenation turns a null version name into the text "null" instead of passing
        // null to setText.
        versionTv.setText(""+ DeviceInfoUtils.getVersionName(this));
        siteTv = findViewById(R.id.site_tv);
        siteTv.setOnClickListener(this);
        View backLy = findViewById(R.id.back_ly);
        backLy.setOnClickListener(this);
        LinearLayout wxLy = findViewById(R.id.wx_ly);
        wxLy.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ToastUtils2.show(AppAplication.getInstance(), "微信号复制成功"); // 显示消息
                DeviceInfoUtils.copyToClipboard(AppAplication.getInstance(), "sample_wx_id"); // 复制到剪切板
                // Returning false leaves the long press unhandled, so the view plays no haptic
                // feedback for it.
                return false;
            }
        });
        LinearLayout channelLy = findViewById(R.id.channel_ly);
        ImageView logoIv = findViewById(R.id.logoIv);
        logoIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Once shown, the row stays visible until the activity is recreated; nothing hides
                // it again.
                channelLy.setVisibility(View.VISIBLE);
                return false;
            }
        });
        TextView channelTv = findViewById(R.id.channel_tv);
        // The channel text replaces the layout's default only when it is non-empty.
        if(!TextUtils.isEmpty(ChannelUtils.getChannel())) {
            channelTv.setText(ChannelUtils.getChannel());
        }
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids without a case fall through and do nothing.
        switch (id) {
            case R.id.back_ly:
                finish();
                break;
            case R.id.site_tv:
                openSiteUrl();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there depends on it.
        setContentView(R.layout.activity_about);
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
