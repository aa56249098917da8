/*
 * Shows a centered confirmation dialog for a paid membership agreement, with the agreement title
 * colored and clickable inside the sentence. Tapping the title opens PolicyBrowserActivity through
 * ProtocolSpan and leaves the dialog open behind it. Close reports cancel and OK reports onAgree,
 * each after dismissing, and both are subject to a repeat-tap check. Touching outside also closes
 * the dialog but sends no callback, because the listener is called only from onClick.
 */
package com.dravedex.imageking.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravedex.imageking.R;
import com.dravedex.imageking.ui.web.PolicyBrowserActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;

public class PayProtocolDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private PayProtocolListener listener;

    public PayProtocolDialog(Context con) {
        super(con, R.style.MyCustomDialog);
        this.context = con;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_pay_protocol);

        // As in the other dialogs here, an Activity context is required and the width is four
        // fifths of the screen width.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = 4 * (display.getWidth()) / 5;

        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);
        setupContent();
    }

    private void setupContent() {
        TextView contentView = findViewById(R.id.content_tv);
        try {
            // Both spans cover indices 6 to 8 + 6 = 14, which is the bracketed title: the text
            // before it is six characters and the title with its brackets is eight. Changing the
            // sentence means changing both ranges.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("已阅读并同意《会员付费协议》，确认开通该服务。");
            //设置部分的文本颜色
            spannableStringBuilder.setSpan(new ForegroundColorSpan(contentView.getContext().getResources().getColor(R.color.rule_text)), 6, "《会员付费协议》".length() + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //启用连接的movement
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            // Without the LinkMovementMethod set above, the TextView would not deliver taps to
            // this ClickableSpan.
            spannableStringBuilder.setSpan(new ProtocolSpan("会员付费协议"), 6, "《会员付费协议》".length() + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentView.setText(spannableStringBuilder);
        }catch (Exception e){
            e.printStackTrace();
        }

        // The buttons are wired even if building the styled text failed, so the dialog can still
        // be closed or confirmed.
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.ok_ly).setOnClickListener(this);
    }

    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void setListener(PayProtocolListener listener) {
        this.listener = listener;
    }

    /**
     * Dismissing before show() lets the dialog be reopened from any state without stacking a
     * second show.
     */
    public void reshow() {
        if (isShowing()) {
            dismiss();
        }
        show();
    }

    @Override
    public void onClick(View view) {
        // Here the repeat check runs before the switch, so a flagged double tap on close is
        // ignored as well.
        if (DeviceInfoUtils.isRepeatAction(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.close:
                dismiss();
                if (this.listener != null) {
                    this.listener.cancel();
                }
                break;
            case R.id.ok_ly:
                dismiss();
                if (this.listener != null) {
                    this.listener.onAgree();
                }
                break;
        }
    }

    /**
     * 点击激活的Span
     */
    public class ProtocolSpan extends ClickableSpan {
        private String protocolName = "";

        public ProtocolSpan(String protocolName){
            this.protocolName = protocolName;
        }

        /**
         * Left empty so that ClickableSpan's default link color and underline are not applied. The
         * title's color comes only from the ForegroundColorSpan over the same range.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }

        @Override
        public void onClick(View widget) {
            // The activity is started from the TextView's context, with the protocol name passed
            // under the "type" extra.
            Intent intent = new Intent(widget.getContext(), PolicyBrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", protocolName);
            intent.putExtras(bundle);
            widget.getContext().startActivity(intent);
        }
    }

    public interface PayProtocolListener {
        void onAgree();
        void cancel();
    }
}
