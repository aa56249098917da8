/*
 * Lets the user redeem a typed code of one of two kinds, chosen from two radio-style rows, by
 * posting it to the server through activateInviteVip or activateActivityVip. A tap on submit
 * checks the input first. If no user is logged in, it opens the login screen for a result, and
 * onActivityResult uses the request code to resume either the submission or the invite-list
 * navigation. Each request keeps a loading dialog up while waiting. On status 1 it refetches the
 * user info before closing the screen. selectedType is the state shared between the selection rows
 * and submitCode.
 */
package com.dravedex.imageking.ui.vip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.net.ActionBean;
import com.dravedex.imageking.net.ApiService;
import com.dravedex.imageking.net.RetrofitWrapper;
import com.dravedex.imageking.service.UserService;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.ToastUtils2;

import app.login.UserManager;

import androidx.annotation.Nullable;

import loading.LoadingDialog;

import channel.ChannelUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteCodeActivateActivity extends BaseActivity implements View.OnClickListener {

    // 1 = invite code, 2 = activity code
    private int selectedType = 1;

    /**
     * Holds the typed code; submitCode trims it before the emptiness check, so input of only
     * spaces counts as empty.
     */
    private EditText inputEt;

    /**
     * Indicator and label views for the two code kinds. selectType always repaints all four
     * together.
     */
    private ImageView inviteIv;
    private ImageView activityIv;
    private TextView inviteTv;
    private TextView activityTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_code_activate);
        // initView must run first because selectType writes to the views it looks up. The screen
        // then opens with the activity-code option (type 2) selected, replacing the field's
        // initial value of 1.
        initView();
        selectActivityType();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return resumes anything, so a cancelled login leaves the screen
        // unchanged. A null Intent is also ignored, which means the login screen must return data
        // with RESULT_OK for the pending action to run.
        if (resultCode == RESULT_OK) {
            if (data == null) return;

            // request codes passed to the login screen: 201 resumes submitting, 202 opens the invite list
            switch (requestCode) {
                // Re-runs submission with whatever is still in the input field and the type that
                // was selected before login.
                case 201:
                    submitCode();
                    break;
                case 202:
                    openInviteList();
                    break;
            }
        }
    }

    /**
     * Any value other than 1 is treated as 2, so selectedType only ever holds 1 or 2. The chosen
     * row gets the "on" icon and primary color, and the other row gets the "off" icon and grey.
     */
    private void selectType(int type){
        if (type == 1){
            inviteIv.setImageResource(R.drawable.ic_single_oval_on);
            inviteTv.setTextColor(getResources().getColor(R.color.colorPrimary));

            activityIv.setImageResource(R.drawable.ic_single_oval_off);
            activityTv.setTextColor(getResources().getColor(R.color.color_999999));

            selectedType = 1;
        }else {
            activityIv.setImageResource(R.drawable.ic_single_oval_on);
            activityTv.setTextColor(getResources().getColor(R.color.colorPrimary));

            inviteIv.setImageResource(R.drawable.ic_single_oval_off);
            inviteTv.setTextColor(getResources().getColor(R.color.color_999999));

            selectedType = 2;
        }
    }

    private void selectActivityType(){
        selectType(2);
    }

    /**
     * Checks run in a fixed order. Empty input shows a prompt that depends on the type and stops.
     * A missing login opens the login screen with request code 201, so onActivityResult can call
     * this method again. Only after both checks pass is the token read and the request sent.
     */
    private void submitCode(){
        String code = inputEt.getText().toString().trim();
        if (TextUtils.isEmpty(code)){
            if (selectedType == 1){
                ToastUtils2.show(this, "");
            }else {
                ToastUtils2.show(this, "\u8bf7\u8f93\u5165\u6d3b\u52a8\u7801");
            }
            return;
        }

        if (!UserManager.isLoggedIn()) {
            ToastUtils2.show(AppAplication.getInstance(), "\u8bf7\u5148\u767b\u5f55\u518d\u64cd\u4f5c!");
            UserManager.openLoginForResult(InviteCodeActivateActivity.this,
                    201);
            return;
        }

        String token = UserManager.getToken();

        // Type 1 goes to the invite endpoint; anything else goes to the activity-code endpoint.
        if (selectedType == 1){
            activateInviteCode(token, code);
        }else {
            activateActivityCode(token, code);
        }
    }

    /**
     * Uses request code 202 rather than 201, so after login onActivityResult opens the list
     * instead of submitting.
     */
    private void openInviteList(){
        if (!UserManager.isLoggedIn()) {
            ToastUtils2.show(AppAplication.getInstance(), "\u8bf7\u5148\u767b\u5f55\u518d\u64cd\u4f5c!");
            UserManager.openLoginForResult(InviteCodeActivateActivity.this,
                    202);
            return;
        }

        startActivity(new Intent(this, InviteActivityListActivity.class));
    }

    /**
     * Posts the token, the channel package name and the code as a form map. The loading dialog
     * shown before enqueueing is dismissed on a network failure, on a non-1 status, on an
     * exception while handling the response, or once fetchUserInfo reports the user info loaded.
     */
    private void activateActivityCode(String token, String activityCode) {
        String pkgName = ChannelUtils.packageName;

        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("package_name", pkgName);
        params.put("activity_code", activityCode);


        Call<ResponseBody> callInfo = apiService.activateActivityVip(params);

        LoadingDialog.show(InviteCodeActivateActivity.this, "");
        callInfo.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable
                    throwable) {
                try {
                    LoadingDialog.dismiss();
                    // The try block keeps an error raised while showing the toast from escaping
                    // the callback.
                    ToastUtils2.show(InviteCodeActivateActivity.this, throwable.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // Retrofit gives a null body for a non-2xx response, so an HTTP error throws
                    // here and ends in the catch block, which dismisses the dialog and shows the
                    // exception message.
                    String result = response.body().string();
                    ActionBean actionBean = JSON.parseObject(result, ActionBean.class);
                    // Status 1 counts as success. The server message is toasted with the
                    // application context, which stays valid after finish(). The screen closes
                    // only after fetchUserInfo calls back, so the dialog stays up until then.
                    if (actionBean.getStatus() == 1) {
                        ToastUtils2.show(AppAplication.getInstance(), actionBean.getMessage());

                        UserService userService = new UserService();
                        userService.fetchUserInfo(InviteCodeActivateActivity.this,
                                false, new UserService.UserInfoCallback() {
                                    @Override
                                    public void onUserInfoLoaded() {

                                        try {
                                            LoadingDialog.dismiss();
                                            finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    } else {
                        LoadingDialog.dismiss();
                        ToastUtils2.show(InviteCodeActivateActivity.this, actionBean.getMessage());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LoadingDialog.dismiss();
                    ToastUtils2.show(AppAplication.getInstance(), e.getMessage());
                }
            }
        });
    }

    /**
     * Same flow as activateActivityCode, except that it sends invite_code to activateInviteVip.
     */
    private void activateInviteCode(String token, String inviteCode) {
        String pkgName = ChannelUtils.packageName;

        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("package_name", pkgName);
        params.put("invite_code", inviteCode);


        Call<ResponseBody> callInfo = apiService.activateInviteVip(params);

        LoadingDialog.show(InviteCodeActivateActivity.this, "");
        callInfo.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable
                    throwable) {
                try {
                    LoadingDialog.dismiss();
                    ToastUtils2.show(InviteCodeActivateActivity.this, throwable.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // As in the other request, a null body on an unsuccessful HTTP response throws
                    // into the catch block below.
                    String result = response.body().string();
                    ActionBean actionBean = JSON.parseObject(result, ActionBean.class);
                    // On success the screen finishes only after the refetched user info arrives;
                    // any other status keeps it open with the server's message.
                    if (actionBean.getStatus() == 1) {
                        ToastUtils2.show(AppAplication.getInstance(), actionBean.getMessage());

                        UserService userService = new UserService();
                        userService.fetchUserInfo(InviteCodeActivateActivity.this,
                                false, new UserService.UserInfoCallback() {
                                    @Override
                                    public void onUserInfoLoaded() {

                                        try {
                                            LoadingDialog.dismiss();
                                            finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    } else {
                        LoadingDialog.dismiss();
                        ToastUtils2.show(InviteCodeActivateActivity.this, actionBean.getMessage());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LoadingDialog.dismiss();
                    ToastUtils2.show(AppAplication.getInstance(), e.getMessage());
                }
            }
        });
    }

    /**
     * Sets up the status bar in the primary color with keyboard-aware insets and swaps the back
     * arrow to its white variant. It also assigns the view fields that selectType depends on and
     * routes clicks from the back, submit, both type rows and the top-right link to onClick.
     */
    private void initView() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();

        TextView titleTv = findViewById(R.id.tvTitle);

        titleTv.setText("");
        findViewById(R.id.top_title_fy).setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        ImageView leftIv = findViewById(R.id.ivLeft);
        ImageView leftWhiteIv = findViewById(R.id.ivLeftWhite);
        leftIv.setVisibility(View.GONE);
        leftWhiteIv.setVisibility(View.VISIBLE);
        titleTv.setTextColor(getResources().getColor(R.color.white));

        inputEt = findViewById(R.id.input_et);

        findViewById(R.id.back_ly).setOnClickListener(this);
        findViewById(R.id.btn_ly).setOnClickListener(this);

        findViewById(R.id.invite_ly).setOnClickListener(this);
        findViewById(R.id.activity_ly).setOnClickListener(this);

        inviteIv = findViewById(R.id.invite_iv);
        activityIv = findViewById(R.id.activity_iv);
        inviteTv = findViewById(R.id.invite_tv);
        activityTv = findViewById(R.id.activity_tv);

        // The top-right text link leads to the invite list through openInviteList, which applies
        // the same login check.
        LinearLayout rightTxLy = findViewById(R.id.righttx_ly);
        rightTxLy.setVisibility(View.VISIBLE);
        rightTxLy.setOnClickListener(this);
        TextView rightTx = findViewById(R.id.righttx_tv);
        rightTx.setText("");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_ly:
                finish();
                break;

            case R.id.invite_ly:
                selectType(1);
                break;

            case R.id.activity_ly:
                selectType(2);
                break;

            case R.id.btn_ly:
                // Taps that DeviceInfoUtils.isRepeatAction reports as repeats for this view id are
                // dropped before any check or request.
                if (DeviceInfoUtils.isRepeatAction(view.getId())) {
                    return;
                }

                submitCode();
                break;

            case R.id.righttx_ly:
                openInviteList();
                break;
        }
    }
}
