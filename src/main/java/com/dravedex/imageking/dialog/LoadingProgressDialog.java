/*
 * Shows a centered progress dialog with a title, a 0 to 100 bar, a percentage label and a cancel
 * button. Cancel dismisses the dialog and notifies an optional CancelListener. The views are
 * looked up in onCreate on first show, and setProgress and setTitle change them only once they
 * exist; calls made before that are ignored. Outside touches do not close it. The Context must be
 * an Activity for the width calculation.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravedex.imageking.R;

public class LoadingProgressDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String message = "";
    private TextView progressText;
    private ProgressBar progressBar;
    private CancelListener listener;
    private TextView titleText;

    public LoadingProgressDialog(Context context, String title) {
        super(context, R.style.MyCustomDialog);
        this.context = context;
        // Used as the initial title when the views are created; later titles go through setTitle.
        this.message = title;
    }

    private void initViews() {
        this.progressText = this.findViewById(R.id.progress_text);
        this.progressBar = this.findViewById(R.id.progress_bar);
        this.findViewById(R.id.cancel_ly).setOnClickListener(this);

        this.progressBar.setMax(100);
        this.progressText.setText("0%");
        this.titleText = this.findViewById(R.id.title_tv);
        this.titleText.setText(this.message);
    }

    public void dismissIfShowing() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    public void setListener(CancelListener listener) {
        this.listener = listener;
    }

    /**
     * Expects a fraction from 0 to 1, scaled by 100 and truncated: 0.456 becomes 45 on the bar and
     * the text 45%.
     */
    public void setProgress(float progress) {
        try {
            if (this.progressText != null) {
                String text = String.valueOf((int)(progress * 100)) + "%";
                this.progressText.setText(text);
            }
            if (this.progressBar != null) {
                this.progressBar.setProgress((int) (progress * 100));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes a String, so it overloads rather than overrides Dialog.setTitle(CharSequence), and
     * writes to the layout's title view.
     */
    public void setTitle(String title) {
        try {
            if (this.titleText != null) {
                this.titleText.setText(title);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showDialog() {
        if (this.isShowing()) {
            this.dismiss();
        }
        this.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only cancel is wired; the listener is told after the dialog is dismissed.
            case R.id.cancel_ly:
                this.dismiss();
                if (this.listener != null) {
                    this.listener.cancel();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_loading_progress);
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Integer arithmetic: 1080 px wide gives 864.
        lp.width = display.getWidth() * 4 / 5;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);
        this.initViews();
    }

    public static interface CancelListener {
        void cancel();
    }
}
