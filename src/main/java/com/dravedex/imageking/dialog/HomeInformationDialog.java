/*
 * Shows a notice dialog driven by an UpdateTipsInfo. An "update" type shows version text with
 * close and update buttons; a "showTips" type shows a tip with an optional details button.
 * setUpdateInfo must be called before the first show, because bindInfo copies the info into the
 * views only from onCreate. Ok opens the jump URL in a browser, or as a mini program when a
 * mini-program name is present. Cancel dismisses and, for a forced update, ends the app.
 */
package com.dravedex.imageking.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.UpdateTipsInfo;
import com.dravedex.imageking.wxapi.WxConstants;
import channel.ChannelUtils;

public class HomeInformationDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Read by bindInfo, onClick, forceExit and jumpToUrl. When it is null, cancel only dismisses
     * and ok does nothing.
     */
    private UpdateTipsInfo updateInfo;
    private ItemClickListener listener;
    private TextView titleText;
    private TextView contentText;
    private LinearLayout cancelButton;
    private TextView cancelText;
    private LinearLayout okButton;
    private TextView okText;
    private View centerLine;

    public HomeInformationDialog(Context context) {
        super(context, R.style.MyCustomDialog);
        this.context = context;
    }

    /**
     * Exits only for an "update" info with force_update 1: it finishes the Activity and ends the
     * process with System.exit(0). Any other combination returns after the dismiss the caller has
     * already done.
     */
    private void forceExit() {
        if (this.updateInfo == null) return;
        try {
            if ("update".equals(this.updateInfo.getType())) {
                if (this.updateInfo.getForce_update() == 1) {
                    ((Activity)this.context).finish();
                    System.exit(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jumpToUrl() {
        if (this.updateInfo == null) return;
        try {
            // An empty jump URL opens nothing.
            if (TextUtils.isEmpty(this.updateInfo.getJump_url())) return;
            this.openLink(this.updateInfo.getMini_name(), this.updateInfo.getJump_url());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        this.titleText = this.findViewById(R.id.title_tv);
        this.contentText = this.findViewById(R.id.content_tv);
        this.cancelButton = this.findViewById(R.id.cancel_ly);
        this.cancelText = this.findViewById(R.id.cancel_text_tv);
        this.okButton = this.findViewById(R.id.ok_ly);
        this.okText = this.findViewById(R.id.ok_text_tv);
        this.centerLine = this.findViewById(R.id.btn_center_line_v);

        this.cancelButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
    }

    private void openLink(String miniName, String url) {
        // An empty mini-program name selects the browser; otherwise url is used as the
        // mini-program page path.
        if (TextUtils.isEmpty(miniName)) {
            this.openBrowser(url);
        } else {
            this.openMiniProgram(miniName, url);
        }
    }

    private void bindInfo() {
        // Returns before the views exist, since titleText is null until initViews has run.
        if (this.updateInfo == null || this.titleText == null) return;

        // Any type other than "update" or "showTips" leaves the layout's default texts and
        // visibilities unchanged.
        if ("update".equals(this.updateInfo.getType())) {
            this.okButton.setVisibility(View.VISIBLE);
            this.cancelButton.setVisibility(View.VISIBLE);
            this.centerLine.setVisibility(View.VISIBLE);
            this.titleText.setText("发现新版本啦!");

            String content = "";
            if (!TextUtils.isEmpty(this.updateInfo.getDesc())) {
                // Turns each literal backslash-n pair into a real line break, e.g. the four
                // characters a, backslash, n, b become two lines a and b.
                content = this.updateInfo.getDesc().replace("\\n", "\n");
            }
            this.contentText.setText(content);
            // Lets long descriptions scroll inside the content view.
            this.contentText.setMovementMethod(ScrollingMovementMethod.getInstance());

            if (this.updateInfo.getForce_update() == 1) {
                this.cancelText.setText("关闭App");
                // With a forced update, neither an outside touch nor back can close the dialog;
                // only cancel, which exits the app.
                this.setCanceledOnTouchOutside(false);
                this.setCancelable(false);
            } else {
                this.cancelText.setText("关闭");
            }

            // A jump URL starting with "market" gets the store label; any other or empty URL gets
            // the download label.
            if (!TextUtils.isEmpty(this.updateInfo.getJump_url()) && this.updateInfo.getJump_url().startsWith("market")) {
                this.okText.setText("去市场更新");
            } else {
                this.okText.setText("去下载安装");
            }
        } else if ("showTips".equals(this.updateInfo.getType())) {
            this.okButton.setVisibility(View.VISIBLE);
            this.cancelButton.setVisibility(View.VISIBLE);
            this.centerLine.setVisibility(View.VISIBLE);
            this.titleText.setText("发现新Tips啦!");
            this.cancelText.setText("关闭");

            String content = "";
            if (!TextUtils.isEmpty(this.updateInfo.getDesc())) {
                content = this.updateInfo.getDesc().replace("\\n", "\n");
            }
            this.contentText.setText(content);
            this.contentText.setMovementMethod(ScrollingMovementMethod.getInstance());

            // With no link, the ok button and its divider are hidden, leaving only close.
            if (TextUtils.isEmpty(this.updateInfo.getJump_url())) {
                this.okButton.setVisibility(View.GONE);
                this.centerLine.setVisibility(View.GONE);
            } else {
                this.okText.setText("查看详情");
            }
        }
    }

    private void openMarket(Context context) {
        try {
            Uri uri = Uri.parse("market://details?id=" + ChannelUtils.packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(goToMarket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openBrowser(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openMiniProgram(String miniName, String miniPath) {
        try {
            String wxPackageName = "com.tencent.mm";

            // 打开微信app
            Intent wxLaunchIntent = context.getPackageManager().getLaunchIntentForPackage(wxPackageName);
            // wxLaunchIntent is null when the package has no launch activity. getComponent then
            // throws, and the catch skips the SDK request as well.
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.setComponent(wxLaunchIntent.getComponent());
            context.startActivity(launchIntent);

            // With the app brought forward, the SDK request asks it to open the release build of
            // the mini program named miniName at path miniPath.
            IWXAPI api = WXAPIFactory.createWXAPI(context, WxConstants.appId);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = miniName; //小程序原始ID
            req.path = miniPath;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUpdateInfo(UpdateTipsInfo info) {
        this.updateInfo = info;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ly:
                this.dismiss();
                // dismiss runs first, so for a forced update the dialog closes just before the
                // Activity finishes.
                this.forceExit();
                break;
            case R.id.ok_ly:
                if (this.updateInfo != null) {
                    // A forced update keeps the dialog showing while the link opens.
                    if (this.updateInfo.getForce_update() != 1) {
                        this.dismiss();
                    }
                }
                this.jumpToUrl();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_home_information);
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Four fifths of the display width, e.g. 1440 px gives 1152.
        lp.width = display.getWidth() * 4 / 5;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        this.initViews();
        // bindInfo must follow initViews, which fills the view fields it writes to.
        this.bindInfo();
    }

    public static interface ItemClickListener {
        void onItemClick(HomeInformationDialog dialog, View v);
    }
}
