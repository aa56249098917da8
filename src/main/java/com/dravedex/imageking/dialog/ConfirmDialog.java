/*
 * Shows a centered message dialog with cancel and confirm buttons. onCreate, which runs on first
 * show, writes the constructor's second argument into the content view. Either button dismisses
 * the dialog and then calls the matching method of an optional ClickListener. The Context must be
 * an Activity because onCreate casts it to measure the display.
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
import android.widget.TextView;

import com.dravedex.imageking.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String message = "";
    private ClickListener listener;

    public ConfirmDialog(Context context, String title) {
        super(context, R.style.MyCustomDialog);
        this.context = context;
        // The constructor argument named title is stored as the body message, not a heading.
        this.message = title;
    }

    private void initViews() {
        TextView contentText = this.findViewById(R.id.content_tv);
        // Set unconditionally, so a null or empty message clears the layout's text.
        contentText.setText(this.message);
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

    public void showDialog() {
        if (this.isShowing()) {
            this.dismiss();
        }
        this.show();
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons are registered with this listener; any other id falls through.
        // Cancelling by an outside touch skips this method and the listener.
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
        setContentView(R.layout.dialog_comfirm);
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Integer arithmetic: 1080 px gives 1080*4/5 = 864.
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
