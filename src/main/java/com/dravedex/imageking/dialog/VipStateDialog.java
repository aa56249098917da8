/*
 * Shows a centered membership dialog whose login hint depends on a user token stored under
 * USER_INFO. A title change can be requested with showVipText before or after creation. Two flags
 * link the public methods to onCreate: calls made before the views exist are either skipped
 * (refreshLoginTips) or recorded and replayed (showVipText). Buttons dismiss and report onConfirm
 * or onGetFee. The login link either shows a toast when a token is already stored or opens
 * LoginActivity.
 */
package com.dravedex.imageking.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.R;
import com.dravedex.imageking.ui.user.LoginActivity;
import com.dravedex.imageking.utils.SpUtils;
import com.dravedex.imageking.utils.ToastUtils2;
import com.dravedex.imageking.wxapi.bean.UserInfo;

public class VipStateDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private VipStateListener listener;
    /**
     * created marks that onCreate has run and the views can be found. titleRequested remembers a
     * showVipText call made before that point, and onCreate replays it.
     */
    private boolean created = false;
    private boolean titleRequested = false;

    public VipStateDialog(Context con) {
        super(con, R.style.MyCustomDialog);
        this.context = con;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_vip_state_tips);

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = 4 * (display.getWidth()) / 5;

        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);
        LinearLayout cancelView = findViewById(R.id.cancel_ly);
        LinearLayout confirmView = findViewById(R.id.ok_ly);
        LinearLayout closeView = findViewById(R.id.close);

        TextView getFeeTv = findViewById(R.id.getFeeTipsTv);
        getFeeTv.setOnClickListener(this);

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        // Set before the refresh and the replay, otherwise both would return early.
        created = true;
        refreshLoginTips();
        if(titleRequested){
            showVipText();
        }
        View centerLine = findViewById(R.id.btn_center_line_v);
        // The cancel button and divider are hidden on every creation, while the cancel listener
        // stays attached.
        cancelView.setVisibility(View.GONE);
        centerLine.setVisibility(View.GONE);
    }

    // 刷新界面
    public void refreshLoginTips(){
        // Before onCreate this returns at once. Afterwards it can be called again to re-read the
        // stored login state.
        try {
            if(!created){
                return;
            }
            TextView loginTipsTv = findViewById(R.id.loginTips_tv);
            TextView toLoginTv = findViewById(R.id.toLoginTv);
            toLoginTv.setOnClickListener(this);

            // The login hint and link are hidden only when the stored JSON parses to a UserInfo
            // with a non-empty token. An empty string, an empty token or a parse exception leaves
            // both visible.
            String userInfoJson = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");
            if(!TextUtils.isEmpty(userInfoJson)) {
                UserInfo userInfo = JSON.parseObject(userInfoJson, UserInfo.class);
                if(TextUtils.isEmpty(userInfo.getToken()))
                    return;
                if(!TextUtils.isEmpty(userInfo.getToken())){
                    loginTipsTv.setVisibility(View.GONE);
                    toLoginTv.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showVipText(){
        try {
            // Recording the request first means a call made before creation still takes effect
            // when onCreate runs.
            titleRequested = true;
            if(!created){
                return;
            }
            TextView topTitleTv = findViewById(R.id.topTitleTv);
            topTitleTv.setText("该功能只对VIP会员开放!");

            TextView mdTextTv = findViewById(R.id.mdTextTv);
            mdTextTv.setText("1、升级VIP享受VIP特权.");

            TextView threeTextTv = findViewById(R.id.threeTextTv);

            threeTextTv.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setListener(VipStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Every branch except toLoginTv dismisses before notifying the listener. close sends no
        // callback, and toLoginTv leaves any dismissal to gotoLogin.
        switch (view.getId()) {
            case R.id.cancel_ly:
                dismiss();
                if (this.listener != null) {
                    this.listener.onCancel();
                }
                break;
            case R.id.close:
                dismiss();
                break;
            case R.id.getFeeTipsTv:
                dismiss();
                if (this.listener != null) {
                    this.listener.onGetFee();
                }
                break;
            case R.id.ok_ly:
                dismiss();
                if (this.listener != null) {
                    this.listener.onConfirm();
                }
                break;
            case R.id.toLoginTv:
                gotoLogin();
                break;
        }
    }

    private void gotoLogin() {
        try {
            // The token is read again from storage rather than taken from the hint's visibility.
            // With a token present, only a toast is shown and the dialog stays open. Without one,
            // the dialog dismisses and LoginActivity is started from the dialog's context.
            String token = "";
            String userInfoJson = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");
            if(!TextUtils.isEmpty(userInfoJson)) {
                UserInfo userInfo = JSON.parseObject(userInfoJson, UserInfo.class);
                if(!TextUtils.isEmpty(userInfo.getToken()))
                    token = userInfo.getToken();
            }
            if (!TextUtils.isEmpty(token)) {
                ToastUtils2.show(AppAplication.getInstance(), "您已登录,无需再登录!");
                return;
            } else {
                dismiss();
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface VipStateListener {
        void onGetFee();
        void onCancel();
        void onConfirm();
    }
}
