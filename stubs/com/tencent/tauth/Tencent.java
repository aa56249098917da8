package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK's Tencent (com.tencent.tauth), which no registry here serves. It can
 * reach neither the QQ app nor QQ's servers: login reports to its listener that the QQ client is
 * unavailable, as the SDK does when it can't reach one. A sign-in answer handed back to the activity
 * (an intent with the JSON extra "key_response", or "key_error_code" / "key_error_msg") is read by
 * onActivityResultData.
 */
public class Tencent {

    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_OLD_LOGIN = 10102;
    public static final int ERROR_CLIENT_UNAVAILABLE = -1;

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final QQToken token = new QQToken();

    /** The app id matters only to QQ's servers, which the stand-in never reaches. */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** The host's word that the user agreed to the SDK's terms; the stand-in collects nothing. */
    public static void setIsPermissionGranted(boolean granted) {
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        String detail = isQQInstalled(activity) ? "QQ client not reachable" : "QQ client not installed";
        listener.onError(new UiError(ERROR_CLIENT_UNAVAILABLE, detail, detail));
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_OLD_LOGIN) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
        } else if (data.hasExtra("key_error_code")) {
            String msg = data.getStringExtra("key_error_msg");
            listener.onError(new UiError(data.getIntExtra("key_error_code", ERROR_CLIENT_UNAVAILABLE), msg, msg));
        } else {
            try {
                listener.onComplete(new JSONObject(String.valueOf(data.getStringExtra("key_response"))));
            } catch (JSONException e) {
                listener.onError(new UiError(ERROR_CLIENT_UNAVAILABLE, e.getMessage(), null));
            }
        }
        return true;
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }
}
