package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Stand-in for the QQ open SDK's UserInfo (com.tencent.connect): the signed-in user's profile comes
 * from QQ's servers, which can't be reached from here, so getUserInfo reports an error (and no
 * profile) to its listener.
 */
public class UserInfo {

    public static final int ERROR_NOT_SIGNED_IN = -2;
    public static final int ERROR_SERVER_UNREACHABLE = -3;

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (token == null || !token.isSessionValid()) {
            listener.onError(new UiError(ERROR_NOT_SIGNED_IN, "not signed in to QQ", null));
        } else {
            listener.onError(new UiError(ERROR_SERVER_UNREACHABLE, "QQ server not reachable", null));
        }
    }
}
