/*
 * Reports whether this app may draw over other apps by calling AppOpsManager.checkOp through
 * reflection for the calling uid and this package. A missing service or any failure gives false.
 */
package com.dravedex.imageking.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;

import java.lang.reflect.Method;

/**
 * 查询AppOps权限管理
 */

public class AppOpsHelper {
    public static boolean hasOverlayPermission(Context context) {
        boolean allowed = false;
        try {
            Object appOps = context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps == null) {
                return false;
            }
            // OP_SYSTEM_ALERT_WINDOW = 24
            Method method = appOps.getClass().getMethod("checkOp", int.class, int.class, String.class);
            if (method == null) {
                return false;
            }
            // Outside a binder call, Binder.getCallingUid returns this process's own uid. An
            // exception from invoke or from the int cast lands in the catch and leaves allowed
            // false.
            Object result = method.invoke(appOps, 24, Binder.getCallingUid(),
                    context.getPackageName());
            allowed = (int) result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ignored) {
        }
        return allowed;
    }
}
