/*
 * Shows a centered two-button confirmation dialog whose buttons both dismiss it and then report
 * the choice to an optional ClickListener. The window is sized in onCreate, which the platform
 * runs on the first show(). initViews wires the buttons only after setContentView has inflated
 * them. The constructor's Context must be an Activity, because onCreate casts it to read the
 * display size.
 */
package com.dravedex.imageking.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.dravedex.imageking.R;

public class CancelAccountDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Optional; when null, either button only dismisses the dialog.
     */
    private ClickListener listener;

    public CancelAccountDialog(Context context) {
        super(context, R.style.MyCustomDialog);
        this.context = context;
    }

    private void initViews() {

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
     * Dismisses first if already showing, then shows again. onCreate runs only on the first show
     * of this instance, so the views are not rewired on later calls.
     */
    public void showDialog() {
        if (this.isShowing()) {
            this.dismiss();
        }
        this.show();
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, so a callback may show it again.
        // Cancelling by touching outside never reaches this method, so no callback fires then.
        switch (v.getId()) {
            case R.id.cancel_ly:
                this.dismiss();
                if (this.listener != null) {
                    this.listener.cancel();
                }
                break;
            case R.id.ok_ly:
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
        setContentView(R.layout.dialog_cancel_account);
        Activity mActivity = (Activity) context;
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Four fifths of the display width, multiplied before the integer division: 1080 px gives
        // 864.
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
