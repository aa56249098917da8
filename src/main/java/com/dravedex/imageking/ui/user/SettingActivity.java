/*
 * Settings screen that shows the signed-in user's token and nickname, lets the user log out, and
 * reads and changes an account-cancellation state on the server. On create it binds the views,
 * fills the user fields from the JSON stored under USER_INFO, and asks the server for the current
 * cancellation state. That state is shown as the text of the right-hand title-bar label. The
 * label's text is also the only record of that state: tapping it either submits at once or opens a
 * confirmation dialog that also submits, and the text at that moment decides which state is sent.
 * Logging out blanks USER_INFO and closes the screen.
 */
package com.dravedex.imageking.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.RqCancelAccountState;
import com.dravedex.imageking.dialog.CancelAccountDialog;
import com.dravedex.imageking.net.ActionBean;
import com.dravedex.imageking.net.ApiService;
import com.dravedex.imageking.net.RetrofitWrapper;
import com.dravedex.imageking.utils.SpUtils;
import com.dravedex.imageking.utils.ToastUtils2;
import com.dravedex.imageking.wxapi.bean.UserInfo;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import channel.ChannelUtils;
import loading.LoadingDialog;

/**
 * Handles its own clicks; onClick dispatches by view id for the back area, the right-hand label
 * area and the logout row.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView userIdText;

    private TextView userNameText;

    /**
     * Acts as state as well as UI: handleRightClick and submitCancelState read its trimmed text to
     * pick the next action, and both network callbacks rewrite it.
     */
    private TextView rightTextView;

    /**
     * Built once in initView and reused; handleRightClick depends on it having been created there.
     */
    private CancelAccountDialog confirmDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // initView must run before loadData, because showUserInfo and the query callback write
        // into views that are bound here.
        initView();
        loadData();
    }

    private void loadData() {
        showUserInfo();
        // The query is asynchronous, so the label keeps its initView text until the server
        // answers.
        queryCancelState();
    }

    //提交注销状态
    private void submitCancelState() {
        String token = "";
        // Any failure in reading or parsing the stored user leaves token empty, so the check below
        // stops the method before any request is built.
        try {
            String userInfo = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");
            if (!TextUtils.isEmpty(userInfo)) {
                UserInfo info = JSON.parseObject(userInfo, UserInfo.class);
                if (!TextUtils.isEmpty(info.getToken())) {
                    token = info.getToken();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a token no request is sent; the user only sees a toast.
        if (TextUtils.isEmpty(token)) {
            ToastUtils2.show(SettingActivity.this, "");
            return;
        }
        String packageName = ChannelUtils.packageName;
        String cancelState = "";
        // The label text picks the state sent: "cancel" only when the trimmed text equals this
        // literal, otherwise the initial value of cancelState.
        if ("".equals(rightTextView.getText().toString().trim())) {
            cancelState = "cancel";
        }
        ApiService api = RetrofitWrapper.getInstance().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("package_name", packageName);
        params.put("state", cancelState);
        Call<ResponseBody> call = api.updateCancelState(params);
        // An effectively final copy is needed so the anonymous callback can see which state was
        // sent.
        String finalCancelState = cancelState;
        // The loader is shown before enqueue, and each callback path dismisses it.
        LoadingDialog.show(SettingActivity.this, "");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    LoadingDialog.dismiss();
                    ToastUtils2.show(SettingActivity.this, t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadingDialog.dismiss();
                    // Retrofit gives a null body for non-2xx responses, so string() throws there
                    // and the catch block reports the exception message.
                    String content = response.body().string();
                    ActionBean bean = JSON.parseObject(content, ActionBean.class);
                    // Status 1 means the server accepted the change; the label is then rewritten
                    // according to the state that was sent, otherwise the server's message is
                    // toasted.
                    if (bean.getStatus() == 1) {
                        if (!"".equals(finalCancelState)) {
                            rightTextView.setText("");
                        } else {
                            rightTextView.setText("");
                        }
                    } else {
                        ToastUtils2.show(SettingActivity.this, bean.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.show(AppAplication.getInstance(), e.getMessage());
                    // This dismiss has its own guard, so an error here is only logged and cannot
                    // escape the callback.
                    try {
                        LoadingDialog.dismiss();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
    }

    //查询是否注销
    private void queryCancelState() {
        // Same token lookup as submitCancelState; without a token the label keeps the text set in
        // initView.
        String token = "";
        try {
            String userInfo = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");
            if (!TextUtils.isEmpty(userInfo)) {
                UserInfo info = JSON.parseObject(userInfo, UserInfo.class);
                if (!TextUtils.isEmpty(info.getToken())) {
                    token = info.getToken();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(token)) {
            ToastUtils2.show(SettingActivity.this, "");
            return;
        }
        String packageName = ChannelUtils.packageName;
        ApiService api = RetrofitWrapper.getInstance().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("package_name", packageName);
        // This query shows no loader, so neither callback has one to dismiss.
        Call<ResponseBody> call = api.getCancelState(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    ToastUtils2.show(SettingActivity.this, t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String content = response.body().string();
                    ActionBean bean = JSON.parseObject(content, ActionBean.class);
                    if (bean.getStatus() == 1) {
                        // The data field holds nested JSON and is parsed a second time; a null
                        // result falls through to the else branch.
                        RqCancelAccountState state = JSON.parseObject(bean.getData(), RqCancelAccountState.class);
                        // Only an exact "cancel" state selects the first label text; any other
                        // value or a missing state selects the second.
                        if (state != null && "cancel".equals(state.getState())) {
                            rightTextView.setText("");
                        } else {
                            rightTextView.setText("");
                        }
                    } else {
                        ToastUtils2.show(SettingActivity.this, bean.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.show(AppAplication.getInstance(), e.getMessage());
                }
            }
        });
    }

    private void logout() {
        // Overwriting USER_INFO makes every token lookup on these screens find nothing, so later
        // server calls stop at their empty-token check.
        SpUtils.put(AppAplication.getInstance(), "USER_INFO", "");
        finish();
    }

    private void handleRightClick() {
        try {
            // When the label text matches the literal, the request is sent at once with no
            // confirmation; any other text opens the dialog, whose onConfirm calls
            // submitCancelState.
            if ("".equals(rightTextView.getText().toString().trim())) {
                submitCancelState();
            } else {
                confirmDialog.showDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // Status bar uses the primary color with light icons and fits the system windows.
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();
        findViewById(R.id.back_ly).setOnClickListener(this);
        TextView topTitle = findViewById(R.id.tvTitle);
        topTitle.setText("");

        findViewById(R.id.top_title_fy).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        ImageView leftBlack = findViewById(R.id.ivLeft);
        ImageView leftWhite = findViewById(R.id.ivLeftWhite);
        leftBlack.setVisibility(View.GONE);
        leftWhite.setVisibility(View.VISIBLE);
        topTitle.setTextColor(getResources().getColor(R.color.white));

        // The right-hand label is made visible and clickable here; queryCancelState replaces its
        // text once the server answers.
        findViewById(R.id.righttx_ly).setVisibility(View.VISIBLE);
        findViewById(R.id.righttx_ly).setOnClickListener(this);
        rightTextView = findViewById(R.id.righttx_tv);
        rightTextView.setText("");

        userIdText = findViewById(R.id.userId);
        userNameText = findViewById(R.id.userName);
        findViewById(R.id.logout_ly).setOnClickListener(this);

        confirmDialog = new CancelAccountDialog(SettingActivity.this);
        // Only confirmation triggers a submit; the empty cancel callback leaves the state
        // unchanged.
        confirmDialog.setClickListener(new CancelAccountDialog.ClickListener() {
            @Override
            public void onConfirm() {
                submitCancelState();
            }

            @Override
            public void cancel() {

            }
        });
    }

    private void showUserInfo() {
        try {
            // Fills the fields only when stored JSON exists and has a non-empty token; otherwise
            // they keep their layout defaults.
            String userInfo = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");
            if (!TextUtils.isEmpty(userInfo)) {
                UserInfo info = JSON.parseObject(userInfo, UserInfo.class);
                if (!TextUtils.isEmpty(info.getToken())) {
                    // String concatenation turns a null value into the text "null" rather than
                    // throwing.
                    userIdText.setText("" + info.getToken());
                    userNameText.setText("" + info.getNickname());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.back_ly: {
                finish();
                break;
            }
            case R.id.righttx_ly: {
                handleRightClick();
                break;
            }
            case R.id.logout_ly: {
                logout();
                break;
            }
        }
    }

    @Override
    public void onResume() {
        // These lifecycle overrides only delegate to the superclass.
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
