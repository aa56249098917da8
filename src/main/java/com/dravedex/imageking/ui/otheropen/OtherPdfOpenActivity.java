/*
 * Receives a PDF from another app through a VIEW or SEND intent, resolves it to a local file path,
 * and shows the PDF menu in a two-column grid. onCreate builds the views, fills the menu and reads
 * the starting intent, and onNewIntent reads each later one into the same pdfFilePath field. A
 * tapped menu item goes through the storage permission gate before launchFeature opens the
 * PDF-to-image tool with the path under the "data" extra. Paths come from file-like URIs directly
 * or from content URIs via the MediaStore data column or a copy in the external cache, and paths
 * under the app's data directory are refused.
 */
package com.dravedex.imageking.ui.otheropen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.MainActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.HomeMenuBean;
import com.dravedex.imageking.dialog.PermissionTipsDialog;
import com.dravedex.imageking.ui.pdf.PdfToImgActivity;
import com.dravedex.imageking.ui.specific.GridSpacingDecoration;
import com.dravedex.imageking.ui.specific.HomeMenuData;
import com.dravedex.imageking.ui.specific.SpecificMenuAdapter;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.DensityUtils;
import com.dravedex.imageking.utils.ToastUtils2;
import com.yanzhenjie.permission.AndPermission;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import channel.ChannelUtils;

public class OtherPdfOpenActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView menuList;
    private SpecificMenuAdapter adapter;
    private PermissionTipsDialog permissionTipsDialog;

    /**
     * Empty until a usable path arrives through receiveActionSend; launchFeature opens nothing
     * while it is empty, and an intent that resolves to nothing keeps the earlier value.
     */
    private String pdfFilePath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_open);
        // initView must run before initData, because it creates the adapter the menu is loaded
        // into and the dialog the permission gate shows.
        prepare();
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

    @Override
    public void onPause() {
        super.onPause();
    }

    private void prepare() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_ly) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // If AppAplication says the main page is not running, MainActivity is opened before
        // finishing so back does not leave the app.
        if (AppAplication.getInstance().isMainPageRun()) {
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private void initView() {
        ImmersionBar
                .with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("选择功能打开");
        // Title padding is 60dp on the left and 50dp on the right, converted to pixels for this
        // screen.
        tvTitle.setPadding(DensityUtils.dp2px(AppAplication.getInstance(), 60),0,DensityUtils.dp2px(AppAplication.getInstance(), 50),0);
        findViewById(R.id.back_ly).setOnClickListener(this);

        menuList = findViewById(R.id.rcy_list);
        adapter = new SpecificMenuAdapter(new ArrayList<HomeMenuBean>());

        ((SimpleItemAnimator) menuList.getItemAnimator()).setSupportsChangeAnimations(false);
        menuList.setLayoutManager(new GridLayoutManager(this, 2));
        menuList.addItemDecoration(new GridSpacingDecoration());

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                // Drops the tap when DeviceInfoUtils.isRepeatAction flags it as a repeat for this
                // view id.
                if (DeviceInfoUtils.isRepeatAction(view.getId())) {
                    return;
                }
                try {
                    // The position is resolved against this list only when the task runs, possibly
                    // after the permission dialog is confirmed.
                    final List<HomeMenuBean> items = OtherPdfOpenActivity.this.adapter.getData();

                    runWithStoragePermission(new Runnable() {
                        @Override
                        public void run() {
                            launchFeature(items.get(position).getTitle());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        menuList.setAdapter(adapter);
        // Created before any tap can reach requestStoragePermission, which shows this dialog.
        permissionTipsDialog = new PermissionTipsDialog(this);
    }

    /**
     * Opens PdfToImgActivity with pdfFilePath when title matches its menu entry literally; any
     * other title does nothing, and exceptions are only logged.
     */
    private void launchFeature(String title) {

        try {
            // With no path the tool is not opened, and the toast asks the user to reopen the page.
            if (TextUtils.isEmpty(pdfFilePath)) {
                ToastUtils2.show(AppAplication.getInstance(), "文件数据出错,请重新打开页面尝试");
                return;
            }
            Intent intent;
            Bundle bundle;

            if ("PDF转图片".equals(title)) {
                intent = new Intent(this, PdfToImgActivity.class);
                bundle = new Bundle();
                bundle.putString("data", pdfFilePath);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<HomeMenuBean> getMenuItems() {
        // These entries carry the titles launchFeature compares against.
        return HomeMenuData.getPdfMenus();
    }

    private void initData() {
        // Loaded first, so the menu shows even when reading the intent fails and is only logged.
        loadMenuData();
        try {
            Intent intent = getIntent();
            receiveActionSend(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMenuData() {
        List<HomeMenuBean> items = fetchMenuData();
        adapter.setNewData(items);
    }

    /**
     * On failure the same call is made a second time; a second throw propagates out of onCreate.
     */
    private List<HomeMenuBean> fetchMenuData() {
        try {
            return getMenuItems();
        } catch (Exception e) {
            e.printStackTrace();
            return getMenuItems();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is passed in directly because getIntent still returns the original one.
        receiveActionSend(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads only intents with a MIME type and ACTION_VIEW or ACTION_SEND; others leave pdfFilePath
     * as it was.
     */
    public void receiveActionSend(Intent intent) {

        final String action = intent.getAction();
        final String type = intent.getType();

        if (type != null) {
            if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action)) {
                Uri uri = intent.getData();
                if (uri == null) {
                    // SEND places the URI in EXTRA_STREAM rather than the data field, so the extra
                    // is read when there is no data URI.
                    uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                }
                String filePath = getFileFromUri(this, uri);
                // A null or empty result, such as a path refused for lying in the app's data
                // directory, keeps the earlier path.
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }
                pdfFilePath = filePath;
            }
        }
    }

    /**
     * Static wrapper giving code that holds an instance access to the private launchFeature.
     */
    public static void launchFeatureFor(OtherPdfOpenActivity otherPdfOpenActivity, String title) {
        otherPdfOpenActivity.launchFeature(title);
    }

    /**
     * Static wrapper for the private permission gate.
     */
    public static void runWithStoragePermissionFor(OtherPdfOpenActivity otherPdfOpenActivity, final Runnable worker) {
        otherPdfOpenActivity.runWithStoragePermission(worker);
    }

    /**
     * Runs the task at once below Android 6.0, or when both storage permissions are granted.
     * Otherwise it shows the tips dialog, and a thrown check also leads there.
     * ChannelUtils.packageName must equal this app's package for the check to reflect its grants.
     */
    private void runWithStoragePermission(final Runnable worker) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PackageManager pm = getPackageManager();
                int writePermissionResult = pm.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, ChannelUtils.packageName);
                int readPermissionResult = pm.checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, ChannelUtils.packageName);

                // Both grants must be present; either one missing routes the task through the
                // dialog.
                boolean isGranted = writePermissionResult == PackageManager.PERMISSION_GRANTED && readPermissionResult == PackageManager.PERMISSION_GRANTED;
                if (isGranted) {
                    worker.run();
                } else {
                    requestStoragePermission(new Runnable() {
                        @Override
                        public void run() {
                            worker.run();
                        }
                    });
                }
            } else {
                worker.run();
            }
        } catch (Exception e) {
            e.printStackTrace();

            // The task runs only if the user then confirms the dialog.
            requestStoragePermission(new Runnable() {
                @Override
                public void run() {
                    worker.run();
                }
            });
        }
    }

    /**
     * Below Android 6.0 the task runs at once; otherwise the dialog asks first, the two storage
     * permissions are requested only on confirm, and cancel drops the task.
     */
    private void requestStoragePermission(final Runnable runnable) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                runnable.run();
                return;
            }
            permissionTipsDialog.setContent("使用该功能需要用到储存权限,是否申请?");
            // Replacing the listener each call means the shared dialog runs only the latest task
            // on confirm.
            permissionTipsDialog.setListener(new PermissionTipsDialog.PermissionTipsListener() {
                @Override
                public void onConfirm() {
                    try {
                        // The rationale step proceeds at once, as the tips dialog has already
                        // asked.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The task runs whether the permissions are granted or denied
                            AndPermission.with(OtherPdfOpenActivity.this)
                                    .permission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .rationale((context, permissions, executor) -> executor.execute())
                                    .onGranted(permissions -> runnable.run())
                                    .onDenied(permissions -> runnable.run())
                                    .start();
                        } else {
                            runnable.run();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Cancel runs nothing; the item must be tapped again.
                @Override
                public void onCancel() {

                }
            });
            permissionTipsDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getFileFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String filePath = null;
        // A URI without a scheme is read as a plain path too
        switch (scheme == null ? "" : scheme) {
            case "file":
            default:
                // Any scheme other than content is read as a plain path
                filePath = new File(uri.getPath()).getAbsolutePath();
                break;

            case "content":
                filePath = getPathFromContentUri(context, uri);
                break;
        }
        if (filePath != null && isInsideAppDataDir(context, new File(filePath))) {
            return null;
        }
        return filePath;
    }

    /**
     * Canonical paths resolve symlinks and .. first. With data dir /d/app, /d/app/cache/b.pdf is
     * inside but /d/apple/b.pdf is not, since the prefix test includes the separator. An
     * unresolvable path counts as inside.
     */
    private static boolean isInsideAppDataDir(Context context, File file) {
        try {
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Only the first row is read. A present data column is returned as is, even when null; a
     * missing column leads to a copy named by the display name. No cursor or no rows gives null.
     */
    private static String getPathFromContentUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        String filePath = null;
        String[] columns = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(columns[0]);
                    if (columnIndex > -1) {
                        filePath = cursor.getString(columnIndex);
                    } else {
                        // No direct path available, copy the content into the cache directory
                        String displayName = cursor.getString(cursor.getColumnIndex(columns[1]));
                        filePath = copyUriToCache(context, uri, displayName);
                    }
                }
            } finally {
                // Released in finally so the cursor is closed even if reading the row throws.
                cursor.close();
            }
        }

        return filePath;
    }

    /**
     * Null when the URI has no authority or when opening or copying throws, a null stream from the
     * resolver included; otherwise the cached copy's path.
     */
    private static String copyUriToCache(Context context, Uri uri, String displayName) {
        String filePath = null;
        if (uri.getAuthority() != null) {
            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(uri);
                File file = copyStreamToCache(context, is, displayName);
                filePath = file.getPath();
            } catch (Exception e) {
                filePath = null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ignored) {}

                }
            }
        }
        return filePath;
    }

    private static File copyStreamToCache(Context context, InputStream is, String displayName) throws IOException {
        if (is == null) {
            return null;
        }
        // Copies 8 KB at a time until read returns -1.
        byte[] buf = new byte[8192];
        int len;
        // Only the last path segment is used so the name cannot leave the cache directory
        final File file = new File(context.getExternalCacheDir(), new File(displayName).getName());
        // Copies are named only by display name, so a later file with the same name replaces the
        // earlier one.
        if (file.exists()) {
            file.delete();
        }
        OutputStream os = new FileOutputStream(file);
        try {
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
        } catch (IOException e) {
            // a copy cut short is closed and dropped
            os.close();
            file.delete();
            throw e;
        }
        // Closed only after a complete copy; a failing close is logged and the file is returned
        // anyway.
        os.flush();
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
