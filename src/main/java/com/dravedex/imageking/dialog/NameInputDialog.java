/*
 * Shows a centered dialog with an editable text field and an optional suffix label, and passes the
 * entered text back through NameInputListener. Callers build it with an Activity context, register
 * a listener, then call showWithContent, which shows the dialog and fills the field. OK dismisses
 * and reports the field's text through onInput. Cancel dismisses and calls cancel. Touches outside
 * the dialog do not close it.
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
import android.widget.EditText;
import android.widget.TextView;

import com.dravedex.imageking.R;
import com.dravedex.imageking.utils.DeviceInfoUtils;

public class NameInputDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private NameInputListener listener;
    private String initialName = "";

    private EditText inputField;

    public NameInputDialog(Context con, String initialName) {
        super(con, R.style.MyCustomDialog);
        this.context = con;
        this.initialName = initialName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_name_input);

        // The context is cast to Activity to read the screen size, so the dialog must be built
        // with an Activity. The width becomes four fifths of the display width: 1080 px gives 4 *
        // 1080 / 5 = 864, and multiplying first means the integer division truncates only once.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = 4 * (display.getWidth()) / 5;

        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);
        bindViews();
    }

    private void bindViews() {
        inputField = findViewById(R.id.content_tv);

        findViewById(R.id.cancel_ly).setOnClickListener(this);
        findViewById(R.id.ok_ly).setOnClickListener(this);
    }

    /**
     * Must run after show(), because the views exist only once onCreate has inflated the layout. A
     * null or empty suffix leaves the label as the layout defines it; otherwise "png" is shown as
     * ".png". Any failure is printed and ignored.
     */
    private void showContent(String content, String suffix){
        try {
            TextView suffixTv = findViewById(R.id.shuff_name_tv);
            inputField = findViewById(R.id.content_tv);
            if(!TextUtils.isEmpty(suffix)){
                suffixTv.setText("." + suffix);
            }
            inputField.setText(content);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void setListener(NameInputListener listener) {
        this.listener = listener;
    }

    /**
     * Dismissing first lets one instance be reopened with new content. On the first call show()
     * triggers onCreate, which is why the field is filled only afterwards.
     */
    public void showWithContent(String content, String suffix) {
        if (isShowing()) {
            dismiss();
        }
        show();
        showContent(content, suffix);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_ly:
                dismiss();
                if (this.listener != null) {
                    this.listener.cancel();
                }
                break;
            case R.id.ok_ly:
                // A tap that DeviceInfoUtils.isRepeatAction flags for this id is dropped, so the
                // dialog stays open and onInput is not sent a second time.
                if (DeviceInfoUtils.isRepeatAction(view.getId())) {
                    return;
                }
                dismiss();
                if (this.listener != null) {
                    this.listener.onInput(inputField.getText().toString());
                }
                break;
        }
    }

    public interface NameInputListener {
        void onInput(String content);
        void cancel();
    }
}
