/*
 * Collects feedback text and posts it through Retrofit's ApiService.submitFeekback, together with
 * the stored user id, device brand and model, OS version, app version and package name. A loading
 * dialog is shown while the asynchronous call runs, and both callbacks dismiss it. A successful
 * body is parsed into an ActionBean with fastjson. A status of 1 shows the server message and
 * closes the screen; any other status only shows the message, so the text stays in the field for
 * another try.
 */
package com.dravedex.imageking.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.net.ActionBean;
import com.dravedex.imageking.net.ApiService;
import com.dravedex.imageking.net.RetrofitWrapper;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.SpUtils;
import com.dravedex.imageking.utils.ToastUtils2;

import loading.LoadingDialog;

import channel.ChannelUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeekbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read only when the submit button is tapped; initView assigns it.
     */
    private EditText inputEdit;

    private void submitFeedback() {
        // Trimming makes input of only whitespace count as empty, so it is rejected before any
        // request is built.
        String content = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils2.show(this, "内容不能为空");
            return;
        }
        // SpUtils returns an Object, so the value is cast; when no id is stored it defaults to "".
        String uName = (String) SpUtils.get(this, "master_id", ""); // 用户ID
        // For example, brand "acme" and model "X1" give "acme_X1".
        String brand = DeviceInfoUtils.getBrand() + "_" + DeviceInfoUtils.getModel(); // 手机品牌
        String osVersion = "Android " + DeviceInfoUtils.getOsVersion(); // 系统版本
        String versionName = DeviceInfoUtils.getVersionName(this); // app版本号
        String packageName = ChannelUtils.packageName;
        // A new service proxy is created on every submit from RetrofitWrapper.getInstance().
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("uName", uName);
        params.put("brand", brand);
        params.put("", osVersion);
        params.put("", versionName);
        params.put("content", content);
        params.put("packageName", packageName);
        Call<ResponseBody> call = apiService.submitFeekback(params);
        // The dialog opens right before the call is queued; each callback path dismisses it first,
        // so it cannot stay on screen.
        LoadingDialog.show(this, "");
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so toasts and finish can be called directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadingDialog.dismiss();
                // Covers network and I/O failures; the message may be null.
                ToastUtils2.show(FeekbackActivity.this, t.getMessage());
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LoadingDialog.dismiss();
                try {
                    // For a non-2xx response body() returns null, so this throws and the catch
                    // below shows the exception message; string() reads the whole body.
                    String body = response.body().string();
                    ActionBean resultBean = JSON.parseObject(body, ActionBean.class);
                    // Only status 1 closes the screen; status 0, for example, just shows the
                    // message and keeps the form open.
                    if (resultBean.getStatus() == 1) {
                        ToastUtils2.show(FeekbackActivity.this, resultBean.getMessage());
                        FeekbackActivity.this.finish();
                    } else {
                        ToastUtils2.show(FeekbackActivity.this, resultBean.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The message of a NullPointerException can be null, in which case the toast
                    // has no useful text.
                    ToastUtils2.show(FeekbackActivity.this, e.getMessage());
                }
            }
        });
    }

    private void initView() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("");
        inputEdit = findViewById(R.id.input_et);
        View backLy = findViewById(R.id.back_ly);
        backLy.setOnClickListener(this);
        View btnLy = findViewById(R.id.btn_ly);
        btnLy.setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids without a case are ignored.
        switch (id) {
            case R.id.back_ly:
                finish();
                break;
            case R.id.btn_ly:
                submitFeedback();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before initView looks up the input field and buttons.
        setContentView(R.layout.activity_feekback);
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
