/*
 * Shows a centered confirmation dialog with a title, message and two button labels given at
 * construction, and reports the pressed button to an optional ClickListener. initViews, called
 * from onCreate on first show, copies the text into the inflated views, so the constructor values
 * are fixed after that. Each press passes through DeviceInfoUtils.isRepeatAction before any
 * dismiss or callback. The Context must be an Activity for the width calculation.
 */
package com.dravedex.imageking.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravedex.imageking.R;
import com.dravedex.imageking.utils.DeviceInfoUtils;

public class CmTipsConfirmDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Each string is applied only when non-empty; an empty or null value leaves the text the
     * layout already has.
     */
    private String title = "";
    private String content = "";
    private String leftButtonText = "";
    private String rightButtonText = "";
    private ClickListener listener;

    public CmTipsConfirmDialog(Context context, String title, String content, String leftButtonText, String rightButtonText) {
        super(context, R.style.MyCustomDialog);
        this.context = context;
        this.title = title;
        this.content = content;
        this.leftButtonText = leftButtonText;
        this.rightButtonText = rightButtonText;
    }

    private void initViews() {
        TextView titleTv = this.findViewById(R.id.title_tv);
        if (!TextUtils.isEmpty(this.title)) {
            titleTv.setText(this.title);
        }

        TextView contentTv = this.findViewById(R.id.content_tv);
        if (!TextUtils.isEmpty(this.content)) {
            contentTv.setText(this.content);
        }

        TextView leftBtnTv = this.findViewById(R.id.leftBtnTv);
        if (!TextUtils.isEmpty(this.leftButtonText)) {
            leftBtnTv.setText(this.leftButtonText);
        }

        TextView rightBtnTv = this.findViewById(R.id.rightBtnTv);
        if (!TextUtils.isEmpty(this.rightButtonText)) {
            rightBtnTv.setText(this.rightButtonText);
        }

        this.findViewById(R.id.cancel_ly).setOnClickListener(this);
        this.findViewById(R.id.ok_ly).setOnClickListener(this);
    }

    public void dismissIfShowing() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * Re-showing a visible instance dismisses and shows it again; the views are not rebuilt.
     */
    public void showDialog() {
        if (this.isShowing()) {
            this.dismiss();
        }
        this.show();
    }

    @Override
    public void onClick(View v) {
        // When DeviceInfoUtils.isRepeatAction returns true for this view id, the press is dropped
        // entirely: the dialog stays open and no callback runs.
        if (DeviceInfoUtils.isRepeatAction(v.getId())) return;
        switch (v.getId()) {
            case R.id.cancel_ly:
                this.dismiss();
                if (this.listener != null) {
                    this.listener.cancel();
                }
                break;
            case R.id.ok_ly:
                // Dismiss comes before the callback, so the listener runs with the dialog already
                // closed.
                this.dismiss();
                if (this.listener != null) {
                    this.listener.onConfirm();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_cmtips_confirm);
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Four fifths of the display width, e.g. 720 px gives 576.
        lp.width = display.getWidth() * 4 / 5;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        this.initViews();
    }

    public static interface ClickListener {
        void onConfirm();
        void cancel();
    }
}
