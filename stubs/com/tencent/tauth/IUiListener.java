package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's IUiListener (com.tencent.tauth): how a sign-in or a request ends.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
