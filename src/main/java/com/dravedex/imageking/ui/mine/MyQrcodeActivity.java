/*
 * Shows the signed-in user's avatar and nickname, plus a QR code built from a key fetched from the
 * server, and lets the user reset that key or save the page as an image. On create, initView finds
 * the views and builds both dialogs, then initData fills the avatar from the cached user JSON and
 * requests the current key. The reset button opens a confirm dialog whose confirm calls
 * resetQrCode, which sends the same token and package name to the reset endpoint and redraws the
 * code from the new key. Saving first passes through runWithStoragePermission, which may show the
 * tips dialog and an AndPermission request before saveQrCodeToGallery captures bodyBox and writes
 * a JPEG on an io thread.
 */
package com.dravedex.imageking.ui.mine;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.RqQrcode;
import com.dravedex.imageking.dialog.CmTipsConfirmDialog;
import com.dravedex.imageking.dialog.PermissionTipsDialog;
import com.dravedex.imageking.net.ActionBean;
import com.dravedex.imageking.net.ApiService;
import com.dravedex.imageking.net.RetrofitWrapper;
import com.dravedex.imageking.utils.DensityUtils;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.ImageUtils;
import com.dravedex.imageking.utils.SpUtils;
import com.dravedex.imageking.utils.ToastUtils2;
import com.dravedex.imageking.wxapi.bean.UserInfo;
import com.yanzhenjie.permission.AndPermission;

import channel.ChannelUtils;
import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import loading.LoadingDialog;
import okhttp3.ResponseBody;

import qrcode.QrCodeEncoder;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fields hold views found in initView and two dialogs created there once, so they stay null
 * until onCreate has run initView; every handler depends on that order.
 */
public class MyQrcodeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView qrCodeView;
    private CircleImageView userHeadView;
    private TextView userNameView;
    private LinearLayout bodyBox;
    /**
     * Reused for every permission prompt; requestStoragePermission replaces its content and
     * listener before each show.
     */
    private PermissionTipsDialog storagePermissionDialog;
    /**
     * Built once with fixed texts; in the code shown, its confirm callback is the only caller of
     * resetQrCode.
     */
    private CmTipsConfirmDialog resetQrCodeDialog;

    /**
     * Runs r at once when both storage permissions are already granted, or below API 23 where they
     * are granted at install. Otherwise it hands r to requestStoragePermission, so r runs only
     * after the user agrees and the system grants. r may therefore run synchronously or later,
     * from a dialog or permission callback.
     */
    private void runWithStoragePermission(Runnable r) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PackageManager pm = this.getPackageManager();
                // Read and write must both be granted; if either is missing, the request path
                // runs. The check is made against ChannelUtils.packageName rather than this
                // context's own package name.
                boolean permission = (pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, ChannelUtils.packageName) == PackageManager.PERMISSION_GRANTED)
                        && (pm.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, ChannelUtils.packageName) == PackageManager.PERMISSION_GRANTED);
                if (permission) {
                    r.run();
                    return;
                } else {
                    requestStoragePermission(new Runnable() {
                        @Override
                        public void run() {
                            r.run();
                        }
                    });
                }
            } else {
                r.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
            //如果检查权限时出现异常,直接在这里请求权限
            requestStoragePermission(new Runnable() {
                @Override
                public void run() {
                    r.run();
                }
            });
        }
    }

    /**
     * Shows the tips dialog and, on confirm, asks AndPermission for both storage permissions; r
     * runs only in onGranted. Cancel does nothing, so r is dropped. Below API 23, r runs directly
     * without a dialog.
     */
    private void requestStoragePermission(Runnable r) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                r.run();
                return;
            }
            storagePermissionDialog.setContent("使用该功能需要用到储存权限,是否申请?");
            storagePermissionDialog.setListener(new PermissionTipsDialog.PermissionTipsListener() {
                @Override
                public void onConfirm() {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            AndPermission.with(MyQrcodeActivity.this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .rationale((context, permissions, executor) -> executor.execute()).onGranted(permissions -> {
                                        r.run();

                                    }).onDenied(permissions -> {
                                        // A denial leads to the settings hint only when the
                                        // permission is always denied; an ordinary denial ends
                                        // without feedback.
                                        showSettingsHint(permissions);
                                    })
                                    .start();
                        } else {
                            r.run();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            storagePermissionDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For always-denied permissions, shows a toast and opens the app's permission settings screen
     * through AndPermission.permissionSetting with request code 1118; otherwise it does nothing.
     */
    private void showSettingsHint(List<String> permissionGroup) {
        if (AndPermission.hasAlwaysDeniedPermission(MyQrcodeActivity.this, permissionGroup)) {
            ToastUtils2.show(AppAplication.getInstance(), "请先手动打开储存权限!");
            AndPermission.permissionSetting(MyQrcodeActivity.this).execute(1118);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // View setup must come before initData, because both loaders write into views that
        // initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode);
        initView();
        initData();
    }

    /**
     * Reads the token from the USER_INFO JSON cached through SpUtils. A missing entry, unparsable
     * JSON or an empty token leaves token empty, and the method then stops after a toast without
     * sending any request.
     */
    private void loadQuickQrCode() {
        String token = "";
        try {
            String userJson = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");
            if (!TextUtils.isEmpty(userJson)) {
                UserInfo userInfo = JSON.parseObject(userJson, UserInfo.class);
                if (!TextUtils.isEmpty(userInfo.getToken())) {
                    token = userInfo.getToken();
                }
            }
        } catch (Exception e) {
            // Parse errors are only logged, so the empty-token check below decides what happens
            // next.
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(token)) {
            ToastUtils2.show(MyQrcodeActivity.this, "");
            return;
        }

        String packageName = ChannelUtils.packageName;

        // Sends a map with two fields, token and package_name, to getQuickQrCode. enqueue runs the
        // call off the main thread, and Retrofit on Android delivers the callbacks on the main
        // thread, which is why they touch views directly.
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("package_name", packageName);
        Call<ResponseBody> call = apiService.getQuickQrCode(map);
        // The loading dialog is shown before enqueue and dismissed first in both callbacks, and
        // again in the catch, so it is taken down whatever the outcome.
        LoadingDialog.show(MyQrcodeActivity.this, "");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadingDialog.dismiss();
                    // The body is a JSON envelope: status 1 means success, and its data field
                    // holds a second JSON string that is parsed again into RqQrcode.
                    String responseString = response.body().string();
                    ActionBean actionBean = JSON.parseObject(responseString, ActionBean.class);
                    if (actionBean.getStatus() == 1) {
                        if (TextUtils.isEmpty(actionBean.getData())) {
                            ToastUtils2.show(AppAplication.getInstance(), "");
                            return;
                        }
                        RqQrcode rqQrcode = JSON.parseObject(actionBean.getData(), RqQrcode.class);
                        if (TextUtils.isEmpty(rqQrcode.getQrKey())) {
                            ToastUtils2.show(AppAplication.getInstance(), "");
                            return;
                        }
                        // The key is encoded into a square bitmap sized by DensityUtils.dp2px from
                        // 200 dp; a standard dp conversion on a 3.0-density screen gives 600 px.
                        Bitmap qrCodeBitmap = QrCodeEncoder.createQrBitmap(rqQrcode.getQrKey(), DensityUtils.dp2px(MyQrcodeActivity.this, 200.0F));
                        qrCodeView.setImageBitmap(qrCodeBitmap);
                    } else {
                        ToastUtils2.show(MyQrcodeActivity.this, actionBean.getMessage());
                    }
                } catch (Exception e) {
                    // Any exception from reading or parsing the response ends here. Its message is
                    // toasted, and the dialog is dismissed again in case the first dismiss was the
                    // call that threw.
                    e.printStackTrace();
                    ToastUtils2.show(AppAplication.getInstance(), e.getMessage());
                    try {
                        LoadingDialog.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network or conversion failures only toast the throwable's message; the QR view
                // keeps whatever it showed before.
                try {
                    LoadingDialog.dismiss();
                    ToastUtils2.show(MyQrcodeActivity.this, t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        // ImmersionBar colours the status bar with colorPrimary and keeps a light font;
        // fitsSystemWindows pads the content below the bar.
        ImmersionBar.with(this).keyboardEnable(true).statusBarDarkFont(false, 0.2F).fitsSystemWindows(true).statusBarColor(R.color.colorPrimary).init();
        LinearLayout backLy = findViewById(R.id.back_ly);
        backLy.setOnClickListener(this);
        TextView titleTv = findViewById(R.id.tvTitle);
        titleTv.setText("");
        LinearLayout rightTxBox = findViewById(R.id.righttx_ly);
        // The toolbar's right-hand text box is made visible and serves as the reset button in
        // onClick.
        rightTxBox.setVisibility(View.VISIBLE);
        rightTxBox.setOnClickListener(this);
        TextView righttxTv = findViewById(R.id.righttx_tv);
        righttxTv.setText("");

        qrCodeView = findViewById(R.id.qrCode_iv);
        userHeadView = findViewById(R.id.userHead);
        userNameView = findViewById(R.id.userNameTv);
        bodyBox = findViewById(R.id.bodyBox);
        // Only the save row's listener is set inline; its id is matched in onClick.
        findViewById(R.id.savely).setOnClickListener(this);

        storagePermissionDialog = new PermissionTipsDialog(this);

        // Only the confirm callback triggers resetQrCode; cancel leaves the current code in place.
        resetQrCodeDialog = new CmTipsConfirmDialog(this, "", "重置后将生成新的二维码,旧的将失效,是否继续操作?", "", "");
        resetQrCodeDialog.setClickListener(new CmTipsConfirmDialog.ClickListener() {
            @Override
            public void onConfirm() {
                resetQrCode();
            }

            @Override
            public void cancel() {

            }
        });
    }

    private void initData() {
        // The avatar and name come from the local cache at once; the QR code arrives later from
        // the network.
        loadUserHead();
        loadQuickQrCode();
    }

    /**
     * Uses the same token lookup and envelope handling as loadQuickQrCode, but calls
     * resetQuickQrCode. On success, the bitmap is replaced with one built from the returned key
     * and a success toast follows; on any early return, the previous bitmap stays.
     */
    private void resetQrCode() {
        String token = "";
        try {
            String userJson = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");
            if (!TextUtils.isEmpty(userJson)) {
                UserInfo userInfo = JSON.parseObject(userJson, UserInfo.class);
                if (!TextUtils.isEmpty(userInfo.getToken())) {
                    token = userInfo.getToken();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(token)) {
            ToastUtils2.show(MyQrcodeActivity.this, "");
            return;
        }

        String packageName = ChannelUtils.packageName;

        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("package_name", packageName);
        Call<ResponseBody> call = apiService.resetQuickQrCode(map);
        LoadingDialog.show(MyQrcodeActivity.this, "");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadingDialog.dismiss();
                    String responseString = response.body().string();
                    ActionBean actionBean = JSON.parseObject(responseString, ActionBean.class);
                    if (actionBean.getStatus() == 1) {
                        if (TextUtils.isEmpty(actionBean.getData())) {
                            ToastUtils2.show(AppAplication.getInstance(), "");
                            return;
                        }
                        RqQrcode rqQrcode = JSON.parseObject(actionBean.getData(), RqQrcode.class);
                        if (TextUtils.isEmpty(rqQrcode.getQrKey())) {
                            ToastUtils2.show(AppAplication.getInstance(), "");
                            return;
                        }
                        Bitmap qrCodeBitmap = QrCodeEncoder.createQrBitmap(rqQrcode.getQrKey(), DensityUtils.dp2px(MyQrcodeActivity.this, 200.0F));
                        qrCodeView.setImageBitmap(qrCodeBitmap);
                        ToastUtils2.show(AppAplication.getInstance(), "重置二维码成功!");

                    } else {
                        ToastUtils2.show(MyQrcodeActivity.this, actionBean.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.show(AppAplication.getInstance(), e.getMessage());
                    try {
                        LoadingDialog.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    LoadingDialog.dismiss();
                    ToastUtils2.show(MyQrcodeActivity.this, t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The avatar and nickname are set only when the cached user has a non-empty token, so a cache
     * without a token leaves the layout's defaults. Glide loads the head image URL asynchronously
     * into the circle view, and an empty nickname keeps the existing text.
     */
    private void loadUserHead() {
        try {
            String userJson = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");
            if (!TextUtils.isEmpty(userJson)) {
                UserInfo userInfo = JSON.parseObject(userJson, UserInfo.class);
                if (!TextUtils.isEmpty(userInfo.getToken())) {
                    Glide.with(MyQrcodeActivity.this).load(userInfo.getHeadimgurl()).into(userHeadView);
                    if (!TextUtils.isEmpty(userInfo.getNickname())) {
                        userNameView.setText(userInfo.getNickname());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures bodyBox as a bitmap, writes it as a JPEG at quality 85 in an image folder under the
     * pictures directory, then adds a MediaStore row and broadcasts a media scan for the file.
     */
    private void saveQrCodeToGallery() {
        LoadingDialog.show(MyQrcodeActivity.this, "");
        // The view is drawn here, on the main thread; only the file is written in the background
        final Bitmap bitmap;
        try {
            bitmap = ImageUtils.captureView(bodyBox);
        } catch (Exception e) {
            LoadingDialog.dismiss();
            ToastUtils2.show(AppAplication.getInstance(), e.getMessage());
            return;
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                //生成图片保存到的本地路径
                String saveDir = DeviceInfoUtils.getPicturesDirPath() + "/image/";
                File appDir = new File(saveDir);
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }
                // The name is qrcode_ followed by System.currentTimeMillis(), so each save creates
                // a new file rather than overwriting an earlier one.
                String savePath = saveDir + "qrcode_" + System.currentTimeMillis() + ".jpg";
                boolean isSuccess = ImageUtils.saveJpeg(bitmap, 85, savePath);
                if (!isSuccess) {
                    // A failed write is signalled by an empty path rather than an error, so onNext
                    // handles both outcomes; onError sees only exceptions thrown inside subscribe.
                    savePath = "";
                }
                emitter.onNext(savePath);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String filePath) {
                        try {
                            LoadingDialog.dismiss();
                            if (TextUtils.isEmpty(filePath)) {
                                ToastUtils2.show(AppAplication.getInstance(), "");
                                return;
                            }
                            try {
                                // The row points DATA at the absolute file path and declares the
                                // type image/jpeg before the insert into external images.
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, filePath);
                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                //通知图库更新
                                Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath)));
                                sendBroadcast(scannerIntent);
                                ToastUtils2.show(AppAplication.getInstance(), "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            LoadingDialog.dismiss();
                            ToastUtils2.show(AppAplication.getInstance(), e.getMessage());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void showResetDialog() {
        // Exceptions from showing the dialog are only logged, so a failure to show does not reach
        // the click handler.
        try {
            resetQrCodeDialog.showDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_ly:
                finish();
                break;
            case R.id.righttx_ly:
                // When DeviceInfoUtils.isRepeatAction returns true for this view id, the click
                // ends with no action; the same guard protects the save branch.
                if (DeviceInfoUtils.isRepeatAction(v.getId())) {
                    return;
                }
                showResetDialog();
                break;
            case R.id.savely:
                if (DeviceInfoUtils.isRepeatAction(v.getId())) {
                    return;
                }
                // Saving is wrapped so it runs only once storage permission is confirmed, either
                // immediately or after the tips dialog and the system prompt.
                runWithStoragePermission(new Runnable() {
                    @Override
                    public void run() {
                        saveQrCodeToGallery();
                    }
                });
                break;
        }
    }

    /**
     * Both lifecycle overrides only call through to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
