/*
 * Runs the login screen, which offers QQ, WeChat and QR-code sign-in, each allowed only after the
 * agreement checkbox is ticked (QR excepted), with the ticked state kept in the tag of hockIcon.
 * Each route ends in a Retrofit call that sends ChannelUtils.packageName plus a route-specific
 * code. A reply with status 1 and non-empty data is saved under "USER_INFO", may open a follow-up
 * screen chosen by inType, sets a result when action is "for_result", and finishes the activity.
 * QQ results come back through onActivityResult into qqLoginListener. WeChat codes and QR codes
 * come through EventBus, and QR codes also come from the scanner result. onCreate must register
 * EventBus and build the views before the protocol text is set up, and onDestroy unregisters.
 */
package com.dravedex.imageking.ui.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.MessageEvent;
import com.dravedex.imageking.dialog.PermissionTipsDialog;
import com.dravedex.imageking.net.ActionBean;
import com.dravedex.imageking.net.ApiService;
import com.dravedex.imageking.net.RetrofitWrapper;
import com.dravedex.imageking.ui.qrcode.SimpleCaptureActivity;
import com.dravedex.imageking.ui.vip.InviteCodeActivateActivity;
import com.dravedex.imageking.ui.vip.VipDetailActivity;
import com.dravedex.imageking.ui.web.PolicyBrowserActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.Logger;
import com.dravedex.imageking.utils.SpUtils;
import com.dravedex.imageking.utils.ToastUtils2;
import com.dravedex.imageking.wxapi.WxLoginHelper;
import com.yanzhenjie.permission.AndPermission;

import androidx.annotation.Nullable;

import loading.LoadingDialog;
import channel.ChannelUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click listener: onClick dispatches the back button, the agreement
 * checkbox, and the QQ and WeChat buttons by view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled from the "inType" extra in initParam and left "" when absent. After a successful
     * login, "VipDetailActivity" or "InviteCodeActivateActivity" opens that screen, and any other
     * value opens nothing.
     */
    private String inType = "";
    /**
     * Filled from the "action" extra. Only the exact value "for_result" makes a successful login
     * set RESULT_OK with a "result" extra of "success". Otherwise a toast is shown instead.
     */
    private String action = "";
    private TextView ruleTextView;
    /**
     * Its tag holds the agreement state: "hock" means agreed and "" means not. toggleAgreement
     * flips it, and startQqLogin and startWechatLogin refuse to proceed unless it is "hock".
     */
    private ImageView hockIcon;
    /**
     * Time in milliseconds of the last QR login request that passed both checks in
     * loginWithQrCode. It is used to reject a new request that comes less than 1000 ms later.
     */
    private long lastScanTime = 0;
    /**
     * Request code passed by startScanner and matched in onActivityResult to pick out the
     * scanner's result.
     */
    public static final int REQUEST_CODE_SCAN = 1;

    /**
     * Time of the last QQ auth completion that was acted on. qqLoginListener ignores any
     * completion less than 600 ms after it.
     */
    private long lastQqLoginTime = 0;

    /**
     * Static, so every LoginActivity shares one reference. initView replaces it each time an
     * instance is created, and applyQqToken, UserInfo and startQqLogin all use the current one.
     */
    public static Tencent mTencent;

    /**
     * Created once in initView. requestCameraPermission reuses it, overwriting its content and
     * listener on every call.
     */
    private PermissionTipsDialog permissionDialog;//权限申请提示对话框

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: initView assigns ruleTextView and permissionDialog, and
        // initLoginProtocolTv dereferences ruleTextView, so swapping them would throw inside its
        // try and leave the protocol text unset.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //订阅EventBus消息
        registerEventBus();
        //接收跳转参数
        initParam();
        //初始化界面
        initView();
        //初始化协议文字
        initLoginProtocolTv();
    }

    /**
     * Exceptions are swallowed, for example when the activity was never registered because
     * registerEventBus failed.
     */
    private void unregisterEventBus() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops onMoonEvent from being called on an activity that is being
        // destroyed.
        super.onDestroy();
        //取消EventBus订阅
        unregisterEventBus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Registration is what lets onMoonEvent receive WeChat and QR messages. EventBus throws if the
     * object is already registered, and that exception is caught and only printed.
     */
    private void registerEventBus() {
        try {
            /** 注册EventBus **/
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below API 23 the action runs at once. Otherwise the tips dialog is shown, and only after
     * confirming does AndPermission request CAMERA. The rationale step proceeds immediately, a
     * grant runs the action, and a denial runs nothing. Cancelling the dialog also runs nothing.
     */
    private void requestCameraPermission(Runnable runnable) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                runnable.run();
                return;
            }
            permissionDialog.setContent("使用该功能需要用到摄像头权限,是否申请?");
            permissionDialog.setListener(new PermissionTipsDialog.PermissionTipsListener() {
                @Override
                public void onConfirm() {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            AndPermission.with(LoginActivity.this).permission(Manifest.permission.CAMERA).rationale((context, data, executor) -> {
                                //执行授权
                                executor.execute();
                            }).onGranted(data -> {
                                runnable.run();
                            }).onDenied((data -> {
                                // True when the user chose not to be asked again. The system will
                                // then show no prompt, so the user is sent to the app's settings
                                // page instead, with request code 1118.
                                boolean hasAlwaysDeniedPermission = AndPermission.hasAlwaysDeniedPermission(LoginActivity.this, data);
                                if (hasAlwaysDeniedPermission) {
                                    ToastUtils2.show(AppAplication.getInstance(), "请先手动打开摄像头权限!");
                                    AndPermission.permissionSetting(LoginActivity.this).execute(1118);
                                }
                            })).start();
                        } else {
                            runnable.run();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            permissionDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks CAMERA through PackageManager for the package named by ChannelUtils.packageName and
     * runs the action directly when it is granted. When it is not granted, or the check throws,
     * the request path is used, and the action runs only if the user later grants.
     */
    private void runWithCameraPermission(Runnable runnable) {
        try {
            boolean hasCameraPermission = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //6.0才用动态权限
                int permissionResult = getPackageManager().checkPermission(Manifest.permission.CAMERA, ChannelUtils.packageName);
                hasCameraPermission = permissionResult == PackageManager.PERMISSION_GRANTED;
            } else {
                //6.0以前，默认有权限
                hasCameraPermission = true;
            }
            if (hasCameraPermission) {
                runnable.run();
            } else {
                //申请权限
                requestCameraPermission(new Runnable() {
                    @Override
                    public void run() {
                        runnable.run();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            //申请权限
            requestCameraPermission(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        }
    }

    /**
     * With no extras at all, both inType and action keep their "" defaults, so a successful login
     * simply finishes with a toast.
     */
    private void initParam() {
        //获取页面参数
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            inType = bundle.getString("inType", "");
            action = bundle.getString("action", "");
        }
    }

    /**
     * Sets up the bar, title, click listeners, permission dialog and QQ SDK instance. Every later
     * step that touches ruleTextView, hockIcon, permissionDialog or mTencent depends on this
     * running first.
     */
    private void initView() {
        //初始化ImmersionBar
        ImmersionBar.with(this).keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true).statusBarColor(R.color.colorPrimary).init();
        //返回事件
        findViewById(R.id.back_ly).setOnClickListener(this);
        //设置标题颜色
        findViewById(R.id.top_title_fy).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("");
        ImageView ivLeft = findViewById(R.id.ivLeft);
        ImageView ivLeftWhite = findViewById(R.id.ivLeftWhite);
        ivLeft.setVisibility(View.GONE);
        ivLeftWhite.setVisibility(View.VISIBLE);
        //设置标题文字颜色
        tvTitle.setTextColor(getResources().getColor(R.color.white));
        //显示协议
        ruleTextView = findViewById(R.id.rule_tv);
        //初始化同意按钮
        hockIcon = findViewById(R.id.hock_iv);
        // Starting with an empty tag means the agreement is unticked, so the first QQ or WeChat
        // tap shows the "please tick" toast until hock_ly is tapped.
        hockIcon.setTag("");
        findViewById(R.id.hock_ly).setOnClickListener(this);

        //初始化权限申请提示对话框
        permissionDialog = new PermissionTipsDialog(this);


        //登录按钮事件
        findViewById(R.id.qqLoginBtn).setOnClickListener(this);
        findViewById(R.id.wxLogBtn).setOnClickListener(this);

        /**
         * 初始化qq授权相关
         * 1:appid
         * 2:context
         * */
        mTencent = Tencent.createInstance("", getApplicationContext());
        // Set right after the SDK instance is created and before any login call, so the QQ SDK
        // treats its permission as granted when startQqLogin runs.
        Tencent.setIsPermissionGranted(true);
    }

    /**
     * Colours two ranges of the agreement text and makes each one open PolicyBrowserActivity when
     * tapped. Any failure is printed and leaves the text view as it was.
     */
    private void initLoginProtocolTv() {
        try {
            String ruleText = "《用户协议》和《隐私政策》";
            SpannableStringBuilder style = new SpannableStringBuilder(ruleText);
            // The text is 13 characters long. Range 0 to 6 covers the first bracketed title,
            // brackets included. The joining character at index 6 stays plain, and range 7 to 13
            // covers the second title; end indices are exclusive.
            style.setSpan(new ForegroundColorSpan(ruleTextView.getContext().getResources().getColor(R.color.colorPrimary)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(ruleTextView.getContext().getResources().getColor(R.color.colorPrimary)), 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            /**
             * 设置textView的监听事件
             */
            ruleTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // The LinkMovementMethod set just above is what routes taps on the text view to these
            // ClickableSpans, and without it the spans would not respond. Both spans are built
            // with the same type value, so both open the browser with the same extra.
            style.setSpan(new PolicySpan(""), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new PolicySpan(""), 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ruleTextView.setText(style);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 定义可点击的span
     */
    public class PolicySpan extends ClickableSpan {

        /**
         * Passed unchanged as the "type" extra to PolicyBrowserActivity.
         */
        private String type = "";

        public PolicySpan(String type) {
            this.type = type;
        }

        @Override
        public void onClick(View widget) {
            // Uses the tapped widget's own context to start the browser screen, so the span needs
            // no reference to the activity.
            Intent intent = new Intent(widget.getContext(), PolicyBrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            intent.putExtras(bundle);
            widget.getContext().startActivity(intent);
        }

        /**
         * Left empty on purpose. ClickableSpan's default would apply the link colour and an
         * underline, while this keeps the ForegroundColorSpan colour with no underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }


    /**
     * A QR result is read only when resultCode is RESULT_OK, data is non-null and the request code
     * is REQUEST_CODE_SCAN. It is then passed straight to loginWithQrCode through the
     * "SCAN_RESULT" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理二维码扫描结果
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_SCAN) {
                //处理扫描结果
                String scanResult = data.getStringExtra("SCAN_RESULT");
                //执行二维码登录操作
                loginWithQrCode(scanResult);
            }
        }
        // These two request codes are forwarded to the Tencent SDK whatever the resultCode or data
        // is, so qqLoginListener also gets the SDK's error and cancel callbacks.
        if (requestCode == 10102 ||
                requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
    }

    /**
     * Receives the QQ auth result. It stores the token, fetches the user's nickname and avatar,
     * and only then calls requestQqLogin, so the server sees the openid together with the profile
     * fields.
     */
    private IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Logger.log("jumm", "qq auth complete");
            // Drops a repeated completion. If one arrives 300 ms after an accepted one, 300 < 600
            // and it returns at once; one arriving 600 ms or more later is processed.
            if (System.currentTimeMillis() - lastQqLoginTime < 600) {
                return;
            }
            lastQqLoginTime = System.currentTimeMillis();
            //解析qq授权相关数据信息
            String qqCode = applyQqToken(o);
            //请求用户信息
            UserInfo userInfo = new UserInfo(LoginActivity.this.getApplicationContext(), mTencent.getQQToken());
            // Must follow applyQqToken, because the UserInfo request uses the openid and access
            // token just set on mTencent.
            userInfo.getUserInfo(new IUiListener() {
                // 用户登录
                @Override
                public void onComplete(Object obj) {
                    Logger.log("jumm-userinfo:", obj.toString());
                    JSONObject qqObject = (JSONObject) obj;
                    try {
                        // getString throws when a key is absent. The exception is caught and only
                        // printed, so no login request is sent and no message is shown.
                        String nickname = qqObject.getString("nickname");
                        String figureurl_qq_2 = qqObject.getString("figureurl_qq_2");
                        //请求qq登录
                        requestQqLogin(qqCode, nickname, figureurl_qq_2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    // Concatenating with "" turns the message into a String, with a null message
                    // becoming the text "null".
                    ToastUtils2.show(AppAplication.getInstance(), "" + uiError.errorMessage);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onWarning(int i) {

                }
            });
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtils2.show(AppAplication.getInstance(), "" + uiError.errorMessage);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onWarning(int i) {

        }
    };

    /**
     * Reads openid, access_token and expires_in from the auth JSON and stores them on mTencent. It
     * returns the openid as the code for the server, or "" if any key is missing, in which case
     * the token may be only partly set.
     */
    private String applyQqToken(Object o) {
        JSONObject jsonObject = (JSONObject) o;
        try {
            String openID = jsonObject.getString("openid");
            String accessToken = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            mTencent.setOpenId(openID);
            // expires_in is passed as the string read from the JSON, not as a number.
            mTencent.setAccessToken(accessToken, expires);
            return openID;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends the openid with the QQ nickname and avatar URL to qqLoginAuth. The reply is handled
     * exactly like the WeChat and QR routes: status 1 with non-empty data saves the user and
     * finishes, and anything else shows the server's message.
     */
    private void requestQqLogin(String qqCode, String userName, String userHead) {
        if (TextUtils.isEmpty(qqCode)) {
            ToastUtils2.show(this, "");
            return;
        }
        String packageName = ChannelUtils.packageName;

        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("package_name", packageName);
        params.put("qq_code", qqCode);
        params.put("user_name", userName);
        params.put("user_head", userHead);

        Call<ResponseBody> call = apiService.qqLoginAuth(params);
        // The loading dialog is shown before the call starts, and both callbacks dismiss it first
        // so it never outlives the request.
        LoadingDialog.show(this, "");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // t.getMessage() can be null. The toast is wrapped in a try so a failure there
                // cannot crash the callback.
                Logger.log("jumm", t.getMessage());
                LoadingDialog.dismiss();
                try {
                    ToastUtils2.show(LoginActivity.this, t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LoadingDialog.dismiss();
                try {
                    // For a non-success HTTP reply, body() is null, so this throws. The catch
                    // below then shows the exception's message as a toast.
                    String content = response.body().string();
                    Logger.log("jumm", content);
                    ActionBean actionBean = JSON.parseObject(content, ActionBean.class);
                    String data = actionBean.getData();
                    // Status 1 is treated as success. Any other status shows the server's message
                    // and keeps the screen open.
                    if (actionBean.getStatus() == 1) {
                        if (TextUtils.isEmpty(data)) {
                            ToastUtils2.show(LoginActivity.this, "获取用户信息失败!");
                            return;
                        }
                        // The raw data string is saved unchanged under "USER_INFO" before any
                        // navigation, so the follow-up screen can already read it.
                        SpUtils.put(AppAplication.getInstance(), "USER_INFO", data);
                        // The follow-up screen is started and this activity still finishes below,
                        // so the back stack returns past the login screen.
                        if ("VipDetailActivity".equals(inType)) {
                            Intent intent = new Intent(LoginActivity.this, VipDetailActivity.class);
                            startActivity(intent);
                        } else if ("InviteCodeActivateActivity".equals(inType)) {
                            Intent intent = new Intent(LoginActivity.this, InviteCodeActivateActivity.class);
                            startActivity(intent);
                        }
                        // The result is attached to the intent that launched this activity, with
                        // "result" set to "success". It reaches the caller only if the caller used
                        // startActivityForResult.
                        if (!TextUtils.isEmpty(action) && "for_result".equals(action)) {
                            Intent intent = getIntent();
                            Bundle bundle = new Bundle();
                            bundle.putString("result", "success");
                            intent.putExtras(bundle);
                            setResult(Activity.RESULT_OK, intent);
                        } else {
                            ToastUtils2.show(AppAplication.getInstance(), "");
                        }
                        // Reset to 0 on each successful route, just before finishing.
                        AppAplication.getInstance().setLastRunVipTime(0L);
                        finish();
                    } else {
                        ToastUtils2.show(LoginActivity.this, actionBean.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.show(LoginActivity.this, e.getMessage());
                }
            }
        });
    }

    /*
     * 监听EventBus发布的消息
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        // Runs on the main thread because of ThreadMode.MAIN, so the login calls and toasts it
        // triggers are on the UI thread. "wx_login" carries a WeChat auth code, "qrcode_login"
        // carries QR content, and any other action is ignored.
        try {
            if ("wx_login".equals(event.getAction())) {
                //微信登录
                loginWithWechat(event.getMessage());
            } else if ("qrcode_login".equals(event.getAction())) {
                //二维码登录
                loginWithQrCode(event.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        // The QQ and WeChat cases first ask DeviceInfoUtils.isRepeatAction about the view id and
        // do nothing when it reports a repeat, so a double tap starts one login.
        switch (view.getId()) {
            case R.id.back_ly://返回
                finish();
                break;
            case R.id.hock_ly:
                //同意/不同意用户协议
                toggleAgreement();
                break;
            case R.id.qqLoginBtn:
                if (DeviceInfoUtils.isRepeatAction(view.getId())) {
                    return;
                }
                startQqLogin();
                break;
            case R.id.wxLogBtn:
                if (DeviceInfoUtils.isRepeatAction(view.getId())) {
                    return;
                }
                startWechatLogin();
                break;
            default:
                break;
        }
    }

    /**
     * 启动QQ登录流程
     */
    private void startQqLogin() {
        //检查是否同意用户协议
        if (!"hock".equals(hockIcon.getTag())) {
            // A QQ login is started only when the tag is "hock"; otherwise the user is told to
            // tick the agreement first.
            ToastUtils2.show(this, "请先勾选已阅读并同意用户协议和隐私政策!");
            return;
        }
        // With no QQ app the SDK's login answers onError with the reason, which qqLoginListener
        // shows (the toast of a check made here had lost its text).
        mTencent.login(this, "all", qqLoginListener);
    }


    /**
     * 启动微信登录流程
     */
    private void startWechatLogin() {
        //检查是否同意用户协议
        if (!"hock".equals(hockIcon.getTag())) {
            ToastUtils2.show(this, "请先勾选已阅读并同意用户协议和隐私政策!");
            return;
        }
        // The WeChat result does not come back here. The auth code arrives later as a "wx_login"
        // EventBus message, handled by onMoonEvent and then loginWithWechat.
        WxLoginHelper.login(this);
    }

    /**
     * Sends the WeChat auth code as "wx_code" to loginAuth. An empty code stops before any request
     * is made.
     */
    private void loginWithWechat(String authCode) {
        if (TextUtils.isEmpty(authCode)) {
            ToastUtils2.show(this, "");
            return;
        }
        String packageName = ChannelUtils.packageName;

        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("package_name", packageName);
        params.put("wx_code", authCode);

        Call<ResponseBody> call = apiService.loginAuth(params);
        LoadingDialog.show(this, "");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.log("jumm", t.getMessage());
                LoadingDialog.dismiss();
                try {
                    ToastUtils2.show(LoginActivity.this, t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LoadingDialog.dismiss();
                try {
                    // Same handling as the QQ reply: a null body or unparsable JSON falls into the
                    // catch and is shown as a toast.
                    String content = response.body().string();
                    Logger.log("jumm", content);
                    ActionBean actionBean = JSON.parseObject(content, ActionBean.class);
                    String data = actionBean.getData();
                    if (actionBean.getStatus() == 1) {
                        if (TextUtils.isEmpty(data)) {
                            ToastUtils2.show(LoginActivity.this, "获取用户信息失败!");
                            return;
                        }
                        SpUtils.put(AppAplication.getInstance(), "USER_INFO", data);
                        if ("VipDetailActivity".equals(inType)) {
                            Intent intent = new Intent(LoginActivity.this, VipDetailActivity.class);
                            startActivity(intent);
                        } else if ("InviteCodeActivateActivity".equals(inType)) {
                            Intent intent = new Intent(LoginActivity.this, InviteCodeActivateActivity.class);
                            startActivity(intent);
                        }
                        if (!TextUtils.isEmpty(action) && "for_result".equals(action)) {
                            Intent intent = getIntent();
                            Bundle bundle = new Bundle();
                            bundle.putString("result", "success");
                            intent.putExtras(bundle);
                            setResult(Activity.RESULT_OK, intent);
                        } else {
                            ToastUtils2.show(AppAplication.getInstance(), "");
                        }
                        AppAplication.getInstance().setLastRunVipTime(0L);
                        finish();
                    } else {
                        ToastUtils2.show(LoginActivity.this, actionBean.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.show(LoginActivity.this, e.getMessage());
                }
            }
        });
    }


    /**
     * First throttles, then checks for empty input, and sends the QR content as "quick_code". The
     * response handling matches the other routes, except that an extra toast is shown when a
     * follow-up screen opens.
     */
    private void loginWithQrCode(String qrCodeInfo) {
        //过滤频繁操作
        if (System.currentTimeMillis() - lastScanTime < 1000) {
            // Example: an accepted scan at 5000 ms followed by one at 5600 ms gives 600 < 1000, so
            // the second is rejected. A scan at 6000 ms gives 1000, which is not below 1000, so it
            // passes.
            ToastUtils2.show(this, "操作太频繁,请等待个1秒后再试!");
            return;
        }
        // Checked after the throttle, and empty input does not update lastScanTime, so an empty
        // scan does not delay the next real one.
        if (TextUtils.isEmpty(qrCodeInfo)) {
            ToastUtils2.show(this, "二维码信息为空!");
            return;
        }
        //调用二维码登录接口
        Logger.log("jumm", "qrcode--" + qrCodeInfo);
        // Stamped when the request is sent, not when it returns, so the 1000 ms window counts from
        // sending.
        lastScanTime = System.currentTimeMillis();

        String packageName = ChannelUtils.packageName;

        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("package_name", packageName);
        params.put("quick_code", qrCodeInfo);

        Call<ResponseBody> call = apiService.quickCodeLogin(params);
        LoadingDialog.show(this, "");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.log("jumm", t.getMessage());
                LoadingDialog.dismiss();
                try {
                    ToastUtils2.show(LoginActivity.this, t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LoadingDialog.dismiss();
                try {
                    String content = response.body().string();
                    Logger.log("jumm", content);
                    ActionBean actionBean = JSON.parseObject(content, ActionBean.class);
                    String data = actionBean.getData();
                    if (actionBean.getStatus() == 1) {
                        if (TextUtils.isEmpty(data)) {
                            ToastUtils2.show(LoginActivity.this, "获取用户信息失败!");
                            return;
                        }
                        SpUtils.put(AppAplication.getInstance(), "USER_INFO", data);
                        if ("VipDetailActivity".equals(inType)) {
                            // Only the QR route shows a toast here before opening the follow-up
                            // screen.
                            ToastUtils2.show(AppAplication.getInstance(), "");
                            Intent intent = new Intent(LoginActivity.this, VipDetailActivity.class);
                            startActivity(intent);
                        } else if ("InviteCodeActivateActivity".equals(inType)) {
                            ToastUtils2.show(AppAplication.getInstance(), "");
                            Intent intent = new Intent(LoginActivity.this, InviteCodeActivateActivity.class);
                            startActivity(intent);
                        }
                        if (!TextUtils.isEmpty(action) && "for_result".equals(action)) {
                            Intent intent = getIntent();
                            Bundle bundle = new Bundle();
                            bundle.putString("result", "success");
                            intent.putExtras(bundle);
                            setResult(Activity.RESULT_OK, intent);
                        } else {
                            ToastUtils2.show(AppAplication.getInstance(), "");
                        }
                        AppAplication.getInstance().setLastRunVipTime(0L);
                        finish();
                    } else {
                        ToastUtils2.show(LoginActivity.this, actionBean.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.show(LoginActivity.this, e.getMessage());
                }
            }
        });
    }

    /**
     * Opens SimpleCaptureActivity for a result under REQUEST_CODE_SCAN with custom enter and exit
     * animations. The scanned text comes back in onActivityResult as "SCAN_RESULT".
     */
    private void startScanner() {
        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.in, R.anim.out);
        Intent intent = new Intent(this, SimpleCaptureActivity.class);
        intent.putExtra("key_title", "");
        ActivityCompat.startActivityForResult(this, intent, REQUEST_CODE_SCAN, optionsCompat.toBundle());

    }

    /**
     * Flips the checkbox image and the tag together, so the picture always matches the state that
     * the login methods check.
     */
    private void toggleAgreement() {
        if ("hock".equals(hockIcon.getTag())) {
            hockIcon.setImageResource(R.drawable.ic_login_agree_off);
            hockIcon.setTag("");
        } else {
            hockIcon.setImageResource(R.drawable.ic_login_agree_on);
            hockIcon.setTag("hock");

        }
    }
}
