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
        boolean hasItem = false;
        try {
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            if (object == null) {
                return false;
            }
            // OP_SYSTEM_ALERT_WINDOW = 24
            Method method = object.getClass().getMethod("checkOp", int.class, int.class, String.class);
            if (method == null) {
                return false;
            }
            Object result = method.invoke(object, 24, Binder.getCallingUid(),
                    context.getPackageName());
            hasItem = (int) result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ignored) {
        }
        return hasItem;
    }
}
