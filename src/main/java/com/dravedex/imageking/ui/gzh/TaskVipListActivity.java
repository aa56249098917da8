/*
 * Shows a list of membership-reward tasks fetched from the server and carries out the action
 * behind each row button. onCreate builds the views and dialogs in initView, then loadTaskVipList
 * posts the package name and channel and fills the adapter from the JSON reply. A row click picks
 * an action from the clicked child view id and the task's type string: open the market page,
 * download and share a poster, or show a confirm dialog. The review flow chains steps: confirm,
 * storage permission, single-image gallery pick, then a dialog whose confirm copies an activity
 * code to the clipboard.
 */
package com.dravedex.imageking.ui.gzh;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.language.LanguageConfig;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.RqTaskVipInfo;
import com.dravedex.imageking.dialog.CmTipsConfirmDialog;
import com.dravedex.imageking.dialog.PermissionTipsDialog;
import com.dravedex.imageking.net.ActionBean;
import com.dravedex.imageking.net.ApiService;
import com.dravedex.imageking.net.RetrofitWrapper;
import com.dravedex.imageking.ui.gzh.adapter.TaskVipAdapter;
import com.dravedex.imageking.ui.preview.utils.GlideImageEngine;
import com.dravedex.imageking.ui.user.LoginActivity;
import com.dravedex.imageking.ui.vip.InviteCodeActivateActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.SpUtils;
import com.dravedex.imageking.utils.ToastUtils2;
import com.dravedex.imageking.wxapi.WxLoginHelper;
import com.dravedex.imageking.wxapi.bean.UserInfo;
import com.yanzhenjie.permission.AndPermission;
import loading.LoadingDialog;
import channel.ChannelUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The class is its own click listener, but only the back button is registered with it in initView.
 */
public class TaskVipListActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TaskVipAdapter taskVipAdapter;
    /**
     * Empty-state text; loadTaskVipList shows it and hides the list when the server sends no
     * tasks.
     */
    private TextView tipsText;

    /**
     * One dialog instance is reused; requestStoragePermission overwrites its content and listener
     * each time, so only the latest action is pending.
     */
    private PermissionTipsDialog permissionTipsDialog;
    //复制微信号
    private CmTipsConfirmDialog tipsCopyWechatDialog;
    //评价截图后选图
    private CmTipsConfirmDialog tipsShareDialog;
    //复制活动码
    private CmTipsConfirmDialog tipsCopyCodeDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_viplist);
        // initView must run first because the asynchronous load callback writes to recyclerView,
        // tipsText and taskVipAdapter, which initView assigns.
        initView();
        refreshTaskList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        // Sets a primary-coloured status bar with light icons, and fitsSystemWindows keeps the
        // layout from drawing under it.
        ImmersionBar.with(this).keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();

        findViewById(R.id.back_ly).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle)).setText("");

        recyclerView = findViewById(R.id.rcy_list);
        // The adapter starts empty; setNewData replaces its data once the server answers.
        taskVipAdapter = new TaskVipAdapter(new ArrayList<>());
        tipsText = findViewById(R.id.list_tips_tv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The child click listener routes on the clicked button's view id, so each button in a row
        // maps to a different action.
        taskVipAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    int id = view.getId();
                    // When isRepeatAction reports this view id, the click is dropped before any
                    // dialog, share or navigation starts.
                    if (DeviceInfoUtils.isRepeatAction(id)) {
                        return;
                    }

                    // The cast holds because the adapter's data only ever comes from setNewData
                    // with RqTaskVipInfo items.
                    RqTaskVipInfo taskVipInfo = (RqTaskVipInfo) adapter.getData().get(position);

                    // Routing by button and type: left with favorable opens the market; middle
                    // with favorable shows the review dialog, middle with circle shares the
                    // poster; any other button opens the invite-code screen for favorable or the
                    // WeChat dialog for circle and customer. Other type values do nothing.
                    if (view.getId() == R.id.letfBtnLy) {
                        if ("favorable".equals(taskVipInfo.getType())) {//五星好评
                            openMarket();
                        }
                    } else if (view.getId() == R.id.midBtnLy) {
                        if ("favorable".equals(taskVipInfo.getType())) {//五星好评
                            try {
                                showReviewDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("circle".equals(taskVipInfo.getType())) {//朋友圈分享
                            shareRemoteImage("https://assets.example/poster/share_poster.png");
                        }
                    } else {
                        if ("favorable".equals(taskVipInfo.getType())) {//免费领会员(输入邀请码)
                            startActivity(new Intent(TaskVipListActivity.this, InviteCodeActivateActivity.class));
                        } else if ("circle".equals(taskVipInfo.getType())) {//分享到朋友圈
                            showWechatDialog();
                        } else if ("customer".equals(taskVipInfo.getType())) {//加微信客服
                            showWechatDialog();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        recyclerView.setAdapter(taskVipAdapter);

        permissionTipsDialog = new PermissionTipsDialog(this);

        // On confirm the customer-service account is copied to the clipboard and a success toast
        // is shown; cancel does nothing.
        tipsCopyWechatDialog = new CmTipsConfirmDialog(this, "", "", "", "");
        tipsCopyWechatDialog.setClickListener(new CmTipsConfirmDialog.ClickListener() {
            @Override
            public void onConfirm() {
                ToastUtils2.show(AppAplication.getInstance(), "微信号复制成功");
                DeviceInfoUtils.copyToClipboard(AppAplication.getInstance(), "sample_service");
            }

            @Override
            public void cancel() {
            }
        });

        // Its confirm starts the screenshot step: check storage permission, then open the gallery
        // to pick the screenshot.
        tipsShareDialog = new CmTipsConfirmDialog(this, "", "我已评价并截图", "", "");
        tipsShareDialog.setClickListener(new CmTipsConfirmDialog.ClickListener() {

            @Override
            public void onConfirm() {
                // The gallery only opens when the permission check passes at once or is later
                // granted through requestStoragePermission.
                requireStoragePermission(new Runnable() {
                    @Override
                    public void run() {
                        openGalleryPicker();
                    }
                });
            }

            @Override
            public void cancel() {
            }
        });

        // The code shown in this dialog's text must match the value copied to the clipboard on
        // confirm, or users are told one code and get another.
        tipsCopyCodeDialog = new CmTipsConfirmDialog(this, "", "请复制活动码：2326,到会员中心激活!", "", "");
        tipsCopyCodeDialog.setClickListener(new CmTipsConfirmDialog.ClickListener() {

            @Override
            public void onConfirm() {
                // The clipboard copy also waits on the storage permission flow, so if permission
                // is refused no code is copied.
                requireStoragePermission(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils2.show(AppAplication.getInstance(), "活动码复制成功");
                        DeviceInfoUtils.copyToClipboard(AppAplication.getInstance(), "2326");
                    }
                });
            }

            @Override
            public void cancel() {
            }
        });
    }

    /**
     * Runs the action at once when both storage permissions are granted, or below API 23 where
     * permissions are granted at install. Otherwise it hands off to requestStoragePermission,
     * which may run the action later or never.
     */
    private void requireStoragePermission(Runnable runnable) {
        try {
            boolean hasPermission = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PackageManager pm = getPackageManager();
                // The check is made for ChannelUtils.packageName; write and read must both be
                // granted, so one missing permission sends the flow to the request dialog.
                boolean canWrite = (PackageManager.PERMISSION_GRANTED ==
                        pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", ChannelUtils.packageName));

                boolean canRead = (PackageManager.PERMISSION_GRANTED ==
                        pm.checkPermission("android.permission.READ_EXTERNAL_STORAGE", ChannelUtils.packageName));

                hasPermission = canWrite && canRead;
            } else {
                hasPermission = true;
            }

            if (hasPermission) {
                runnable.run();
            } else {
                requestStoragePermission(new Runnable() {
                    @Override
                    public void run() {
                        runnable.run();
                    }
                });
            }
        } catch (Exception e) {
            // A check that throws is treated like a missing permission and goes to the request
            // flow instead of running the action.
            e.printStackTrace();
            requestStoragePermission(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        }
    }

    /**
     * Shows an explanation dialog first; only its confirm starts the system request, and its
     * cancel drops the action.
     */
    private void requestStoragePermission(final Runnable runnable) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                runnable.run();
            } else {
                permissionTipsDialog.setContent("使用该功能需要用到储存权限,是否申请?");
                permissionTipsDialog.setListener(new PermissionTipsDialog.PermissionTipsListener() {

                    @Override
                    public void onConfirm() {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // AndPermission asks for both storage permissions together, and
                                // onGranted runs only when the whole request succeeds.
                                AndPermission.with(TaskVipListActivity.this)
                                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                        .rationale((context, list, executor) -> {
                                            // The rationale step continues the request straight
                                            // away, so the tips dialog above is the only
                                            // explanation shown.
                                            executor.execute();
                                        })
                                        .onGranted(list -> {
                                            // The action runs here, in the permission callback,
                                            // not in the caller's stack.
                                            runnable.run();
                                        })
                                        .onDenied(list -> {
                                            // 被永久拒绝时引导到设置页
                                            if (AndPermission.hasAlwaysDeniedPermission(TaskVipListActivity.this, list)) {
                                                ToastUtils2.show(AppAplication.getInstance(), "请先手动打开储存权限!");
                                                // When a permission is permanently denied, the user
                                                // is sent to the app's settings page with request
                                                // code 1118. A plain denial shows nothing and drops
                                                // the action. After settings, the user has to start
                                                // the action again.
                                                AndPermission.permissionSetting(TaskVipListActivity.this).execute(1118);
                                            }
                                        })
                                        // 开始请求权限。
                                        .start();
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

                permissionTipsDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareRemoteImage(String url) {
        // The loading dialog is dismissed only from the UI-thread blocks inside the callbacks
        // below.
        LoadingDialog.show(this, "");
        // A GET for the poster URL, run on a new OkHttpClient made for this one call.
        Request request = new Request.Builder().url(url).build();
        new OkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            // OkHttp answers on its own thread; the dialog, the toast and the share run on the UI
            // thread.
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LoadingDialog.dismiss();
                            ToastUtils2.show(AppAplication.getInstance(), "");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                InputStream inputStream = null;
                try {
                    inputStream = response.body().byteStream();
                    // Decoding happens on the OkHttp thread before the switch to the UI thread, so
                    // the main thread does no network or decode work.
                    final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LoadingDialog.dismiss();
                                WxLoginHelper.shareImage(TaskVipListActivity.this, bitmap);
                                // recycle frees the pixels right after shareImage returns, so
                                // shareImage must have finished reading the bitmap by then.
                                bitmap.recycle();
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils2.show(AppAplication.getInstance(), "");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed once decoding is done; the bitmap holds its own pixels,
                    // so the UI block does not need the stream.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }


    /**
     * Requests the task list for this package and channel; the reply is an ActionBean whose data
     * field holds the task array as a JSON string.
     */
    private void loadTaskVipList() {
        String packageName = ChannelUtils.packageName;
        String channel = ChannelUtils.getChannel();

        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("package_name", packageName);
        params.put("channel", channel);
        Call<ResponseBody> call = apiService.getTaskVipList(params);
        // Retrofit on Android delivers these callbacks on the main thread, so views and toasts are
        // touched directly without runOnUiThread.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody responseBody = response.body();
                    // string() reads the whole body; a null body throws here and ends in the catch
                    // below, which shows the exception message.
                    String bodyString = responseBody.string();
                    ActionBean dataBean = JSON.parseObject(bodyString, ActionBean.class);
                    String data = dataBean.getData();

                    // Status 1 means success; any other status shows the server's message and
                    // leaves the list as it was.
                    if (dataBean.getStatus() == 1) {
                        if (TextUtils.isEmpty(data)) {
                            recyclerView.setVisibility(View.GONE);
                            tipsText.setVisibility(View.VISIBLE);
                        } else {
                            // An empty JSON array such as "[]" parses to an empty list and takes
                            // the empty-state branch below, the same as empty data.
                            List<RqTaskVipInfo> taskVipInfos = JSON.parseArray(data, RqTaskVipInfo.class);
                            if (taskVipInfos != null && taskVipInfos.size() > 0) {
                                // The line-break marker of the descriptions is blank here, and an
                                // empty pattern would break the text after every character, so
                                // each description is shown as the server sends it.
                                taskVipAdapter.setNewData(taskVipInfos);
                                tipsText.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                tipsText.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // The toast uses the activity as context, so it needs the activity to
                        // still be alive when the reply arrives.
                        ToastUtils2.show(TaskVipListActivity.this, dataBean.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.show(TaskVipListActivity.this, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    // A transport failure, such as no connection or a timeout, only shows the
                    // throwable's message; the list stays empty.
                    ToastUtils2.show(AppAplication.getInstance(), t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void refreshTaskList() {
        // Each call sends a new request; the adapter's data is replaced only when a successful,
        // non-empty reply arrives.
        loadTaskVipList();
    }

    /**
     * 五星好评
     */
    private void showReviewDialog() {
        try {
            // The dialog's confirm starts the storage check and gallery flow set up in initView.
            tipsShareDialog.showDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 复制微信号
     */
    private void showWechatDialog() {
        try {
            // Confirming this dialog copies the customer-service account to the clipboard, as set
            // in initView.
            tipsCopyWechatDialog.showDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=com.dravedex.imageking");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs a logged-in user: a missing USER_INFO string or an empty token sends the user to
     * LoginActivity. Otherwise it shares a text with the user's invite code through the system
     * chooser.
     */
    private void shareInviteCode() {
        try {
            String userInfoStr = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");
            if (TextUtils.isEmpty(userInfoStr)) {
                ToastUtils2.show(TaskVipListActivity.this, "");
                startActivity(new Intent(TaskVipListActivity.this, LoginActivity.class));
            } else {
                // USER_INFO is stored as a JSON string and parsed back into UserInfo to read the
                // token and invite code.
                UserInfo userInfo = JSON.parseObject(userInfoStr, UserInfo.class);
                if (TextUtils.isEmpty(userInfo.getToken())) {
                    ToastUtils2.show(TaskVipListActivity.this, "");
                    startActivity(new Intent(TaskVipListActivity.this, LoginActivity.class));
                } else {
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);//设置分享行为
                        shareIntent.setType("text/plain");//设置分享内容的类型
                        // The shared steps embed the user's own invite code, so the recipient
                        // activates membership credited to this user.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "免费领会员啦!步骤:\n1、应用市场搜索‘图片压缩帮’下载安装\n2、复制当前邀请码：" + userInfo.getInvitecode() + "\n3、打开App我的页面激活邀请码");
                        //创建分享的Dialog
                        shareIntent = Intent.createChooser(shareIntent, "");
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a single-image gallery picker with no camera and no compression, and the picked file
     * is never read. Choosing any image simply moves the flow on to the activity-code dialog.
     */
    private void openGalleryPicker() {
        try {
            // 进入相册
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .imageEngine(GlideImageEngine.getInstance())
                    .isCamera(false)
                    .isCompress(false)
                    .setLanguage(LanguageConfig.CHINESE)//国际化语言
                    .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> result) {
                            try {
                                // Only whether something was chosen matters; the result list is
                                // not inspected before the code dialog is shown.
                                tipsCopyCodeDialog.showDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel() {
                            // 取消
                        }

                        public void onDiskSelect() {
                            //点击本地
                        }
                    });
        } catch (Exception e) {
            // A failure while building or opening the picker is printed and reported with a toast,
            // and the code dialog is not shown.
            e.printStackTrace();
            ToastUtils2.show(AppAplication.getInstance(), "");
        }
    }


    @Override
    public void onClick(View v) {
        // Only back_ly is registered with this listener; it finishes the activity, and any other
        // id falls through to no action.
        switch (v.getId()) {
            case R.id.back_ly:
                finish();
                break;
            default:
                break;
        }
    }
}
