/*
 * Shows a centered delete confirmation with a title, message, two button labels and a tickable
 * option, and reports the choice to an optional CheckConfirmListener. On confirm it passes the
 * tick state. That state lives in the checked field and the check icon image: toggleCheck flips
 * both together, and resetCheckIcon clears them after every showDialog, so each showing starts
 * unticked. initViews binds the views from onCreate on first show. The Context must be an Activity
 * for the width calculation.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravedex.imageking.R;
import com.dravedex.imageking.utils.DeviceInfoUtils;

public class DelConfirmDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String title = "";
    private String content = "";
    private String leftButtonText = "";
    private String rightButtonText = "";
    private CheckConfirmListener listener;
    private LinearLayout checkBox;
    private ImageView checkIcon;
    /**
     * Kept in step with the icon: true only while the "on" drawable is shown.
     */
    private boolean checked = false;

    public DelConfirmDialog(Context context, String title, String content, String leftButtonText, String rightButtonText) {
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

        // The check views are stored in fields because toggleCheck and resetCheckIcon change them
        // after setup.
        this.checkBox = this.findViewById(R.id.check_box);
        this.checkIcon = this.findViewById(R.id.check_iv);
        this.checkBox.setOnClickListener(this);
    }

    public void dismissIfShowing() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    public void setClickListener(CheckConfirmListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        if (this.isShowing()) {
            this.dismiss();
        }
        this.show();
        // Runs after show() so that on the first show onCreate has already inflated checkIcon. The
        // reset then clears any tick left from a previous showing.
        this.resetCheckIcon();
    }

    private void toggleCheck() {
        if (this.checked) {
            this.checkIcon.setImageResource(R.drawable.ic_item_check_off);
            this.checked = false;
        } else {
            this.checkIcon.setImageResource(R.drawable.ic_item_check_on);
            this.checked = true;
        }
    }

    /**
     * Does nothing while checkIcon is still null, that is, before the dialog has ever been
     * created.
     */
    private void resetCheckIcon() {
        try {
            if (this.checkIcon != null) {
                this.checkIcon.setImageResource(R.drawable.ic_item_check_off);
                this.checked = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The repeat guard is applied per button, so the check box is never filtered and every tap
        // flips it.
        switch (v.getId()) {
            case R.id.cancel_ly:
                if (DeviceInfoUtils.isRepeatAction(v.getId())) return;
                this.dismiss();
                if (this.listener != null) {
                    this.listener.cancel();
                }
                break;
            case R.id.ok_ly:
                if (DeviceInfoUtils.isRepeatAction(v.getId())) return;
                this.dismiss();
                if (this.listener != null) {
                    // checked is boxed to Boolean. dismiss does not reset it, so the listener gets
                    // the state the user left.
                    this.listener.onConfirm(this.checked);
                }
                break;
            case R.id.check_box:
                this.toggleCheck();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_del_confirm);
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Four fifths of the display width: 1000 px gives 800.
        lp.width = display.getWidth() * 4 / 5;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        this.initViews();
    }

    public static interface CheckConfirmListener {
        void onConfirm(Boolean isCheck);
        void cancel();
    }
}
