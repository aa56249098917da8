/*
 * show and showLong both go through toast, which checks whether the caller is already on the main
 * looper. On the main looper the toast is shown at once. From any other thread the same call is
 * posted to a Handler on the main looper, so the toast appears later and the caller does not wait
 * for it.
 */
package com.dravedex.imageking.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * The app's toasts, from any thread (shown on the main thread).
 */
public class ToastUtils2 {

    public static void show(Context context, String message) {
        toast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String message) {
        toast(context, message, Toast.LENGTH_LONG);
    }

    private static void toast(Context context, String message, int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, duration).show());
        }
    }
}
