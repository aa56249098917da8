/*
 * Runs an FTP server from this screen so a PC can reach a folder on the phone, and keeps it
 * running only while the screen is open. On creation it binds the views and registers a receiver
 * for the server's start-failure broadcast. It then makes a four-digit password and stores it,
 * together with the root folder from DeviceInfoUtils.getDcimDirPath, in FtpPrefs. After that it
 * starts FtpServerService if it isn't running, or stops it if it is, and shows the Wi-Fi address,
 * user name and password. Back goes through a confirm dialog, and onDestroy stops the service and
 * unregisters the receiver.
 */
package com.dravedex.imageking.ui.vip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.dialog.ConfirmDialog;
import com.dravedex.imageking.ui.compress.MultipleCompressActivity;
import com.dravedex.imageking.ui.ftp.FtpConfig;
import com.dravedex.imageking.ui.ftp.FtpPrefs;
import com.dravedex.imageking.ui.ftp.FtpServerService;
import com.dravedex.imageking.ui.gzh.FollowGzhCourseActivity;
import com.dravedex.imageking.ui.gzh.TaskVipListActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.FilePathUtils;
import com.dravedex.imageking.utils.ToastUtils2;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;

import channel.ChannelUtils;

public class FtpActivity extends BaseActivity implements View.OnClickListener {
    private TextView serviceStatusText;
    private TextView addressText;
    private TextView usernameText;
    private TextView passwordText;
    /**
     * Matches only the one start-failure action, which ftpFailReceiver checks again when a
     * broadcast arrives.
     */
    private IntentFilter receiverFilter;
    //关闭页面后弹框提示的弹框
    private ConfirmDialog exitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ftp);
        initView();
        startFtpService();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds the views and click targets, creates the app's subfolders and registers
     * ftpFailReceiver. It must run before startFtpService, which writes into the text views found
     * here.
     */
    private void initView() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_424347)
                .init();
        FrameLayout topTitleFy = findViewById(R.id.top_title_fy);
        topTitleFy.setBackgroundColor(getResources().getColor(R.color.color_424347));
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("");
        serviceStatusText = findViewById(R.id.serviceTag);
        //地址
        addressText = findViewById(R.id.address);
        //用户名
        usernameText = findViewById(R.id.name);
        //密码
        passwordText = findViewById(R.id.pwd);
        View backLy = findViewById(R.id.back_ly);
        backLy.setOnClickListener(this);
        //复制
        View copyText = findViewById(R.id.copyText);
        copyText.setOnClickListener(this);
        //图片压缩
        View temManyCompressLy = findViewById(R.id.temManyCompressLy);
        temManyCompressLy.setOnClickListener(this);
        //帮助
        LinearLayout helpLy = findViewById(R.id.help_ly);
        helpLy.setVisibility(View.VISIBLE);
        helpLy.setOnClickListener(this);

        //创建APP的附属目录
        DeviceInfoUtils.createAppSubDirs();
        //注册广播
        try {
            receiverFilter = new IntentFilter("com.xwy.ftp.FTPSERVER_FAILEDTOSTART");
            // From API 33 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED, so
            // only broadcasts sent by this app reach it; older versions lack the flag and use the
            // two-argument call. A registration failure is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(ftpFailReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(ftpFailReceiver, receiverFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动ftp服务
     */
    private void startFtpService() {
        //生成4位随机数用于密码
        String pwdStr = generatePassword();
        if (TextUtils.isEmpty(pwdStr)) {
            pwdStr = "1111";
        }
        //数据的根目录
        String dataDir = DeviceInfoUtils.getDcimDirPath();
        // The password, the root folder and the password flag are saved to FtpPrefs before
        // startService is called below, so they are already stored when the service starts.
        FtpPrefs.putString(this, "password", pwdStr);
        FtpPrefs.putString(this, "chrootDir", dataDir);
        FtpPrefs.putBoolean(this, "isNeedPassword", true);
        // The fixed default user name from FtpConfig is shown next to the password, and the
        // password is new on each visit to this page.
        usernameText.setText(FtpConfig.defaultUsername);
        passwordText.setText(pwdStr);
        Intent intent = new Intent(this, FtpServerService.class);
        // Toggles on the service's static running flag. With no server running, it is started and
        // the status reads as running. With one already running, it is stopped and the status
        // reads as not started.
        if (!FtpServerService.isRunning()) {
            startService(intent);
            serviceStatusText.setText("互传服务：运行中");
        } else {
            //服务已经启动，停止该服务
            stopService(intent);
            serviceStatusText.setText("互传服务：未开启");
        }
        try {
            String ipAddress = getIpAddress(this);
            if (!TextUtils.isEmpty(ipAddress)) {
                addressText.setText("ftp://" + ipAddress + ":2121");
            }
            //初始化关闭页面提示的弹框
            exitDialog = new ConfirmDialog(this, "页面关闭后,PC互传服务也会关闭,是否继续退出");
            exitDialog.setClickListener(new ConfirmDialog.ClickListener() {
                @Override
                public void onConfirm() {
                    // Confirming finishes the page, and onDestroy then stops the FTP service.
                    // Cancel does nothing, so the page stays open.
                    finish();
                }

                @Override
                public void cancel() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field text is trimmed first. An empty field only shows a toast and nothing is copied.
     */
    private void copyAddress() {
        String addressStr = addressText.getText().toString().trim();
        if (TextUtils.isEmpty(addressStr)) {
            ToastUtils2.show(this, "访问地址为空,复制失败");
            return;
        }
        ToastUtils2.show(this, "访问地址复制成功,请在电脑上输入该地址访问");
        DeviceInfoUtils.copyToClipboard(this, addressStr);
    }

    /**
     * 生成密码
     */
    private String generatePassword() {
        // Builds four digits, each 0 to 9 from SecureRandom, by string concatenation, so leading
        // zeros are kept: draws of 0, 7, 3, 9 give "0739".
        String password = "";
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 4; i++) {
            password += random.nextInt(10);
        }
        return password;
    }

    /**
     * 获取IP地址
     */
    public String getIpAddress(Context context) {
        // Returns null when there is no WifiManager or no connection info, which startFtpService
        // treats as having no address.
        WifiInfo info = getWifiInfo(context);
        if (info != null) {
            return intToIpAddress(info.getIpAddress());
        }
        return null;
    }

    /**
     * 获取当前WiFi连接信息
     */
    public static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (null != wifiManager) {
            return wifiManager.getConnectionInfo();
        }
        return null;
    }

    /**
     * 将整型IP转换为点分格式
     */
    public String intToIpAddress(long ipAddress) {
        // WifiInfo holds the first octet in the lowest byte, so bytes are read from low to high:
        // 0x0100A8C0 gives 192, 168, 0, 1, that is 192.168.0.1. The & 0xFF mask also removes the
        // sign bits a negative int picks up when widened to long.
        return new StringBuffer().append(ipAddress & 0xFF).append(".")
                .append((ipAddress >> 8) & 0xFF).append(".")
                .append((ipAddress >> 16) & 0xFF).append(".")
                .append((ipAddress >> 24) & 0xFF).toString();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the page directly; it only opens the exit dialog, so the server
        // keeps running until the user confirms.
        showExitDialog();
    }

    /**
     * 显示关闭页面的提示框
     */
    private void showExitDialog() {
        try {
            exitDialog.showDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_ly) {
            showExitDialog();
        } else if (id == R.id.copyText) {
            copyAddress();
        } else if (id == R.id.help_ly) {
            openHelp();
        } else if (id == R.id.temManyCompressLy) {
            compressInputImages();
        }
    }

    @Override
    public void onDestroy() {
        // Stopping the service here ties the FTP server's life to this page, however the page is
        // closed.
        Intent intent = new Intent(this, FtpServerService.class);
        stopService(intent);
        super.onDestroy();
        try {
            // unregisterReceiver throws if registration failed in initView, so the call is wrapped
            // and the error is only logged.
            unregisterReceiver(ftpFailReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the failure action it clears the status line and tells the user to check the network and
     * reopen the page. The UI work is posted through runOnUiThread.
     */
    private BroadcastReceiver ftpFailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("com.xwy.ftp.FTPSERVER_FAILEDTOSTART".equals(intent.getAction())) {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    serviceStatusText.setText("");
                                    ToastUtils2.show(FtpActivity.this, "PC互传服务启动失败,请检测网络并退出页面重试!");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * 压缩input文件夹下的图片
     */
    private void compressInputImages() {
        try {
            //input文件夹
            String inputPath = DeviceInfoUtils.getDcimDirPath() + "input" + "/";
            // listFiles returns null when the folder doesn't exist or can't be read, so a missing
            // input folder and an empty one get the same toast.
            File inputFile = new File(inputPath);
            //文件列表
            File[] fileList = inputFile.listFiles();
            if (fileList == null || fileList.length <= 0) {
                ToastUtils2.show(AppAplication.getInstance(), "未找到文件,请先复制文件到input文件夹!");
                return;
            }
            ArrayList<String> fileArrayList = new ArrayList<>();
            // Keeps only plain files whose names FilePathUtils accepts as images, and subfolders
            // are not searched: for a.jpg, notes.txt and a subfolder, only the path of a.jpg is
            // passed on.
            for (int i = 0; i < fileList.length; i++) {
                //过滤掉文件夹
                if (!fileList[i].isDirectory()) {
                    //只找图片文件不是图片文件的就过滤掉
                    if (FilePathUtils.isImageFile(fileList[i].getName())) {
                        fileArrayList.add(fileList[i].getPath());
                    }
                }
            }
            if (fileArrayList.size() == 0) {
                ToastUtils2.show(AppAplication.getInstance(), "该文件夹中未找到图片文件");
                return;
            }
            // The image paths go to MultipleCompressActivity under the "data" key, with
            // "term_compress" set to "1".
            Intent submitIntent = new Intent(this, MultipleCompressActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("data", fileArrayList);
            bundle.putString("term_compress", "1");
            submitIntent.putExtras(bundle);
            startActivity(submitIntent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.show(AppAplication.getInstance(), "未知异常,请重新打开页面尝试!");
        }
    }

    /**
     * 帮助
     */
    private void openHelp() {
        // The help target depends on the build channel: "vivo" opens TaskVipListActivity, and
        // every other channel opens FollowGzhCourseActivity.
        if ("vivo".equals(ChannelUtils.getChannel())) {
            Intent intent = new Intent(this, TaskVipListActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, FollowGzhCourseActivity.class);
            startActivity(intent);
        }
    }
}
