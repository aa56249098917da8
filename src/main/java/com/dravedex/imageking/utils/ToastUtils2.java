package com.dravedex.imageking.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toasts.
 */
public class ToastUtils2 {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
