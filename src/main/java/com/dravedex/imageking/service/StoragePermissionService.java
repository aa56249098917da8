/*
 * Gates work that needs external-storage read and write access. checkAndRun runs the task at once
 * when both permissions are held or the OS is below Android 6.0 (M); otherwise requestPermission
 * shows a PermissionTipsDialog whose confirm button starts an AndPermission request. On that path
 * the task runs only from the grant callback, and a denial marked permanent brings a toast and a
 * jump to the app's permission settings. One lazily created instance holds the tips dialog, reused
 * while the same activity owns it. Only the key equal to storageType maps to permissions and a
 * rationale text.
 */
package com.dravedex.imageking.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dravedex.imageking.dialog.PermissionTipsDialog;
import com.dravedex.imageking.utils.ToastUtils2;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.RequestExecutor;
import channel.ChannelUtils;

import java.util.List;

public class StoragePermissionService {

    private static final String TAG = "DisplayDataService";
    /**
     * The constraint key that hasStoragePermission, buildPermissions and getRationale recognise;
     * callers pass this value as constraintKey.
     */
    public static String storageType = "STORAGE";

    /**
     * Tips dialog shared by all requests; requestPermission replaces it when a different activity
     * asks.
     */
    public PermissionTipsDialog dialog;

    public static StoragePermissionService instance;

    /**
     * Creates the shared instance on first use; the second null check inside the class lock stops
     * two threads that both saw null from each building one.
     */
    public static StoragePermissionService getInstance() {


        if (instance == null) {

            synchronized (StoragePermissionService.class) {

                if (instance == null) {

                    instance = new StoragePermissionService();
                }
            }
        }

        return instance;
    }

    /**
     * True only for the storage key with both permissions granted, checked against
     * ChannelUtils.packageName rather than the context's own package.
     */
    private boolean hasStoragePermission(PackageManager pm, String constraintKey) {

        return storageType.equals(constraintKey)
                && pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, ChannelUtils.packageName) == PackageManager.PERMISSION_GRANTED
                && pm.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, ChannelUtils.packageName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns null for any key other than storageType.
     */
    private String[] buildPermissions(String constraintKey) {

        if (storageType.equals(constraintKey)) {

            return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        } else {

            return null;
        }
    }

    /**
     * Text shown in the tips dialog; any other key gives an empty message.
     */
    private String getRationale(String constraintKey) {

        if (storageType.equals(constraintKey)) {

            return "使用该功能需要用到储存权限,是否申请?";

        } else {

            return "";
        }
    }

    /**
     * Runs the task synchronously on the caller's thread when access is already held; otherwise it
     * runs later and only if the user confirms the dialog and grants the request.
     */
    public void checkAndRun(Context ctx, String constraintKey, Runnable runnable) {

        // Run outside the try: only a failed permission check is answered with a request
        boolean granted = false;

        try {

            // Below M storage permissions are granted at install time, so there is nothing to ask.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                PackageManager pm = ctx.getPackageManager();

                if (hasStoragePermission(pm, constraintKey)) {

                    granted = true;

                } else {

                    requestPermission(ctx, constraintKey, new Runnable() {
                        @Override
                        public void run() {

                            runnable.run();
                        }
                    });
                }

            } else {

                granted = true;
            }

        } catch (Exception ex) {

            ex.printStackTrace();

            // An exception during the check falls back to asking, so the task can still run if the
            // user grants.
            requestPermission(ctx, constraintKey, new Runnable() {
                @Override
                public void run() {

                    runnable.run();
                }
            });
        }

        if (granted) {

            runnable.run();
        }
    }

    /**
     * Below M the task runs immediately; from M on it runs only through onGranted after
     * confirmation, and cancelling the dialog does nothing at all.
     */
    public void requestPermission(Context ctx, String constraintKey, Runnable runnable) {

        try {


            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                runnable.run(); return;
            }

            // A dialog is kept only for the activity it was made for: another one's window may be gone
            if (dialog == null || dialog.getOwnerActivity() != ctx) {

                dialog = new PermissionTipsDialog(ctx);
                // Casts ctx to Activity, so callers must pass an Activity; a ClassCastException
                // lands in the outer catch and no dialog is shown.
                dialog.setOwnerActivity((Activity) ctx);
            }

            dialog.setContent(getRationale(constraintKey));

            // The listener is replaced on every call, so a reused dialog's confirm button serves
            // only the latest request and runnable.
            dialog.setListener(new PermissionTipsDialog.PermissionTipsListener() {
                @Override
                public void onConfirm() {

                    try {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            AndPermission.with(ctx)
                                    .permission(buildPermissions(constraintKey))
                                    .rationale((context, permissions, executor) -> onRationale(context, permissions, executor))
                                    .onGranted((permissions) -> onGranted(runnable, permissions))
                                    .onDenied((permissions) -> onNeverAsk(ctx, permissions))
                                    .start();

                        } else {

                            runnable.run();
                        }

                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * The tips dialog has already explained the reason, so the library's rationale step just
     * continues the request.
     */
    private static void onRationale(Context ctx, List<String> permissions, RequestExecutor executor) {

        executor.execute();
    }

    // Denied: if the user chose "never ask again", point them to the settings page
    private static void onNeverAsk(Context ctx, List<String> permissions) {

        // Only a permanent ("never ask again") denial reaches the user; an ordinary denial ends
        // silently without running the task.
        if (AndPermission.hasAlwaysDeniedPermission(ctx, permissions)) {

            ToastUtils2.show(ctx,  "请先手动打开储存权限!");

            AndPermission.permissionSetting(ctx).execute(1118);
        }
    }

    /**
     * Ignores which permissions were granted and runs the task.
     */
    private static void onGranted(Runnable runnable, List<String> permissions) {


        runnable.run();
    }
}
