/*
 * Requests the "all files access" permission on Android 11 (API 30) and later for a
 * FragmentActivity. register must run before the activity reaches STARTED, because AndroidX allows
 * registerForActivityResult only then. It installs a launcher whose result runs the check again.
 * requestManageStoragePermission stores the callbacks and the dialog flag in fields. If access is
 * already held, it calls the result callback at once. Otherwise it shows a rationale dialog whose
 * confirm button opens the system settings screen through that launcher. release unregisters the
 * launcher and clears the callbacks.
 */
package com.dravedex.imageking.utils

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Environment
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity

/**
 * 请求"访问所有文件"权限工具类
 *
 *  - 在onDestory中调用release方法
 */
class ManageStoragePermission {

    /**
     * This stays null until register runs on API 30 or later. Launching through a null launcher
     * does nothing.
     */
    private var launcher: ActivityResultLauncher<Intent>? = null

    /**
     * These fields hold the latest request, so the settings result can repeat it with the same
     * dialog flag and callbacks.
     */
    private var showDialog = false
    private var pendingCallback: (() -> Unit)? = null
    private var cancelCallback: (() -> Unit)? = null

    fun register(activity: FragmentActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val contract = ActivityResultContracts.StartActivityForResult()
            launcher =
                activity.registerForActivityResult(contract) {
                    try {
                        // On return from settings, the check runs again with the latest callbacks.
                        // If access is still missing, the rationale reappears. After release the
                        // null callback throws, and the exception is swallowed.
                        requestManageStoragePermission(activity, pendingCallback!!, showDialog, cancelCallback)
                    } catch (e: Exception) {
                    }
                }
        }
    }

    fun release() {
        try {
            launcher?.unregister()
            pendingCallback = null
            cancelCallback = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Shows the rationale dialog, as the three-argument overload does when given true.
     */
    fun request(activity: FragmentActivity, resultCallback: () -> Unit) {
        requestManageStoragePermission(activity, resultCallback, true)
    }

    fun request(
        activity: FragmentActivity,
        resultCallback: () -> Unit,
        showRationaleDialog: Boolean?
    ) {
        requestManageStoragePermission(activity, resultCallback, showRationaleDialog)
    }

    /**
     * 请求"所有所有文件"，Android 11以上的系统
     */
    fun requestManageStoragePermission(
        activity: FragmentActivity,
        resultCallback: () -> Unit,
        showRationaleDialog: Boolean? = null,
        cancel: (() -> Unit)? = null
    ) {
        // A null flag counts as false. With no dialog, a device that lacks access gets neither the
        // callback nor the settings screen.
        showDialog = showRationaleDialog ?: false
        pendingCallback = resultCallback
        cancelCallback = cancel

        // 判断当前手机的版本
        val version = Build.VERSION.SDK_INT
        Logger.log("Permission", "当前手机版本：API $version")

        // Below API 30 nothing happens, and resultCallback is never called.
        if (version >= Build.VERSION_CODES.R) {
            // 先判断有没有权限
            if (Environment.isExternalStorageManager()) {
                Logger.log("Permission", "此手机是Android 11或更高的版本，且已获得访问所有文件权限")
                resultCallback()
            } else {
                Logger.log("Permission", "此手机是Android 11或更高的版本，且没有访问所有文件权限")
                showRationale(
                    activity,
                    "Android 11以上版本强化了访问权限,该功能会访问应用外储存目录需要获取\"访问所有文件\"权限，请按确认在跳转页面中选择本应用打开，否则无法使用本功能"
                ) {
                    launcher?.launch(Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
                }
            }
        }
    }

    private fun showRationale(
        activity: FragmentActivity,
        message: String,
        okClick: () -> Unit
    ) {
        // This flag comes from the most recent request, not from the caller of this method.
        if (!showDialog) return

        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setTitle("提示")
            .setMessage(message)
            .setNegativeButton("取消") { dialog: DialogInterface, _: Int ->
                try {
                    // A throwing cancel callback is ignored, so the dialog still gets dismissed.
                    cancelCallback?.invoke()
                } catch (_: Exception) {
                }
                dialog.dismiss()
            }
            .setPositiveButton("确定") { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                // The dialog is dismissed before settings opens. The result comes back to the
                // callback installed in register.
                okClick()
            }
            .setCancelable(true)
            .show()
    }

}
