/*
 * Shows a centered tips dialog with a text body and confirm and cancel buttons, each of which
 * dismisses and then notifies PermissionTipsListener. Text passed to setContent is kept in a field
 * so it reaches the view whether it is set before or after the dialog is first shown. Touching
 * outside closes the dialog without a callback.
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
import android.widget.TextView;

import com.dravedex.imageking.R;

public class PermissionTipsDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private PermissionTipsListener listener;
    /**
     * Keeps the text until the view exists; it starts empty, so the body is blank if setContent is
     * never called.
     */
    private String content = "";

    private TextView contentView;
    public PermissionTipsDialog(Context con) {
        super(con, R.style.MyCustomDialog);
        this.context = con;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_permission_tips);

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = 4 * (display.getWidth()) / 5;

        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);
        LinearLayout cancelView = findViewById(R.id.cancel_ly);
        LinearLayout confirmView = findViewById(R.id.ok_ly);
        // contentView stays null until this point, so text set earlier is applied here from the
        // stored field.
        contentView = findViewById(R.id.content_tv);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        try {
            if(contentView != null)
                contentView.setText(content);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Before the first show only the field changes. After it, the visible text is updated at once
     * as well.
     */
    public void setContent(String content) {
        try {
            this.content = content;
            if(contentView != null)
                contentView.setText(content);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setListener(PermissionTipsListener listener) {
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
            case R.id.ok_ly:
                dismiss();
                if (this.listener != null) {
                    this.listener.onConfirm();
                }
                break;
        }
    }

    public interface PermissionTipsListener {
        void onConfirm();
        void onCancel();
    }
}
