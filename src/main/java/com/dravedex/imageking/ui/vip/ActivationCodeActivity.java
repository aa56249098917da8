/*
 * Screen for redeeming a card code as VIP. activateCard checks the input and the login state, then
 * posts the token, package name and card number. On success it reloads user info through
 * UserService and closes the screen once that finishes. Actions that need a login open the login
 * screen with request code 201 or 202, and onActivityResult replays the same action when login
 * returns RESULT_OK with data. Both action taps are debounced per view id through
 * DeviceInfoUtils.isRepeatAction.
 */
package com.dravedex.imageking.ui.vip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.dravedex.imageking.utils.SpUtils;
import com.dravedex.imageking.utils.ToastUtils2;
import com.dravedex.imageking.wxapi.bean.UserInfo;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.login.UserManager;
import channel.ChannelUtils;
import loading.LoadingDialog;

//卡密激活
public class ActivationCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Source of the card code; activateCard reads it again each time, including when it is
     * replayed after login.
     */
    private EditText cardNumberInput;

    /**
     * Filled once at creation from the stored user JSON.
     */
    private TextView userNameText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_code);
        initView();
        initData();
    }

    private void initData() {
        showUserName();
    }

    //激活卡密
    private void activateCard() {
        // Trimming makes whitespace-only input count as empty, so no request is sent for it.
        String card = cardNumberInput.getText().toString().trim();
        if (TextUtils.isEmpty(card)) {
            ToastUtils2.show(this, "");
            return;
        }
        // A logged-out user gets a toast and the login screen; code 201 routes the login result
        // back to activateCard.
        if (!UserManager.isLoggedIn()) {
            ToastUtils2.show(AppAplication.getInstance(), "\u8bf7\u5148\u767b\u5f55\u518d\u64cd\u4f5c!");
            UserManager.openLoginForResult(this, 201);
            return;
        }
        // The token comes from UserManager here, while showUserName reads the USER_INFO preference
        // directly.
        String token = UserManager.getToken();
        String packgeName = ChannelUtils.packageName;
        ApiService api = RetrofitWrapper.getInstance().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("package_name", packgeName);
        params.put("card_number", card);
        Call<ResponseBody> call = api.activateCardVip(params);
        // On success the loader stays up through the user-info refresh and is dismissed in
        // onUserInfoLoaded.
        LoadingDialog.show(this, "");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    LoadingDialog.dismiss();
                    ToastUtils2.show(ActivationCodeActivity.this, t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for non-2xx responses, so string() throws and the
                    // catch block toasts the exception message.
                    String content = response.body().string();
                    ActionBean bean = JSON.parseObject(content, ActionBean.class);
                    if (bean.getStatus() == 1) {//激活成功
                        ToastUtils2.show(AppAplication.getInstance(), bean.getMessage());
                        // The user info is reloaded so the new VIP state is in place before the
                        // screen finishes; the screen closes only inside the callback.
                        UserService userService = new UserService();
                        userService.fetchUserInfo(ActivationCodeActivity.this, false, new UserService.UserInfoCallback() {
                            @Override
                            public void onUserInfoLoaded() {
                                try {
                                    LoadingDialog.dismiss();
                                    ActivationCodeActivity.this.finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {//激活失败
                        // When status is not 1, the loader is dismissed and the server's message
                        // is shown; the screen stays open for another try.
                        LoadingDialog.dismiss();
                        ToastUtils2.show(ActivationCodeActivity.this, bean.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.show(AppAplication.getInstance(), e.getMessage());
                }
            }
        });
    }

    //打开卡密列表
    private void openCardList() {
        // Same login gate as activateCard, with code 202 so that a completed login opens the list.
        if (!UserManager.isLoggedIn()) {
            ToastUtils2.show(AppAplication.getInstance(), "\u8bf7\u5148\u767b\u5f55\u518d\u64cd\u4f5c!");
            UserManager.openLoginForResult(this, 202);
            return;
        }
        startActivity(new Intent(ActivationCodeActivity.this, CardActiveListActivity.class));
    }

    private void showUserName() {
        try {
            // The nickname is shown only when stored JSON exists and has a non-empty token;
            // otherwise the field keeps its layout default.
            String userInfo = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");
            if (!TextUtils.isEmpty(userInfo)) {
                UserInfo info = JSON.parseObject(userInfo, UserInfo.class);
                if (!TextUtils.isEmpty(info.getToken())) {
                    // String concatenation turns a null nickname into the text "null".
                    userNameText.setText("" + info.getNickname());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // Status bar and title bar share color_d7b375, with white back icon and title.
        ImmersionBar.with(this).keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_d7b375)
                .init();

        FrameLayout topFy = findViewById(R.id.top_title_fy);
        topFy.setBackgroundColor(getResources().getColor(R.color.color_d7b375));

        TextView topTitle = findViewById(R.id.tvTitle);
        topTitle.setText("");

        ImageView leftBlack = findViewById(R.id.ivLeft);
        ImageView leftWhite = findViewById(R.id.ivLeftWhite);
        leftBlack.setVisibility(View.GONE);
        leftWhite.setVisibility(View.VISIBLE);
        topTitle.setTextColor(getResources().getColor(R.color.white));

        cardNumberInput = findViewById(R.id.input_et);

        findViewById(R.id.back_ly).setOnClickListener(this);
        findViewById(R.id.btn_ly).setOnClickListener(this);

        userNameText = findViewById(R.id.userName);

        // The right-hand title-bar area opens the activation record list.
        LinearLayout cardListFy = findViewById(R.id.righttx_ly);
        cardListFy.setVisibility(View.VISIBLE);
        cardListFy.setOnClickListener(this);
        TextView cardListText = findViewById(R.id.righttx_tv);
        cardListText.setText("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both RESULT_OK and a non-null Intent are required; a successful login result without
        // data does not resume the action.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                // The request code picks which interrupted action runs again; any other code is
                // ignored.
                if (requestCode == 201) {
                    activateCard();
                } else if (requestCode == 202) {
                    openCardList();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ly: {
                // A repeated tap on the same view id is dropped, so a double tap cannot send two
                // activation requests.
                if (DeviceInfoUtils.isRepeatAction(v.getId())) {
                    break;
                }
                activateCard();
                break;
            }
            case R.id.righttx_ly: {
                if (DeviceInfoUtils.isRepeatAction(v.getId())) {
                    break;
                }
                openCardList();
                break;
            }
            // Back needs no debounce and simply closes the screen.
            case R.id.back_ly: {
                finish();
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
}
