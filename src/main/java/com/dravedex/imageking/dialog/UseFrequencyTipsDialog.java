/*
 * Shows a centered tips dialog with confirm, cancel and close controls and reports the choice
 * through UseFrequencyListener. Confirm calls onConfirm and cancel calls onCancel, each after
 * dismissing. Close and outside touches only dismiss. It needs an Activity context, because the
 * dialog width is set to four fifths of the screen width.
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
import android.widget.LinearLayout;

import com.dravedex.imageking.R;

public class UseFrequencyTipsDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private UseFrequencyListener listener;

    public UseFrequencyTipsDialog(Context con) {
        super(con, R.style.MyCustomDialog);
        this.context = con;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_use_frequency_tips);

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = 4 * (display.getWidth()) / 5;

        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);
        LinearLayout cancelView = findViewById(R.id.cancel_ly);
        LinearLayout confirmView = findViewById(R.id.ok_ly);
        LinearLayout closeView = findViewById(R.id.close);

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    public void setListener(UseFrequencyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_ly:
                dismiss();
                if (this.listener != null) {
                    this.listener.onCancel();
                }
                break;
            // Close only dismisses, so the listener hears neither onConfirm nor onCancel. This is
            // the same as a touch outside the dialog.
            case R.id.close:
                dismiss();
                break;
            case R.id.ok_ly:
                dismiss();
                if (this.listener != null) {
                    this.listener.onConfirm();
                }
                break;
        }
    }

    public interface UseFrequencyListener {
        void onConfirm();
        void onCancel();
    }
}
