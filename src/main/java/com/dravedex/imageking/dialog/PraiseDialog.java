/*
 * Shows a centred dialog with fixed title and content text asking the user for a good review. It
 * reports the answer to a PraiseCallback. Each show closes the reused dialog if it is visible,
 * then builds the view and wires two buttons. Each button closes the dialog first: ok then calls
 * onConfirm and cancel calls cancel, when a callback is set.
 */
package com.dravedex.imageking.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.othershe.nicedialog.ViewHolder;
import com.dravedex.imageking.R;
import com.dravedex.imageking.view.nredialog.ConvertDialog;
import com.dravedex.imageking.view.nredialog.DialogHolder;
import com.dravedex.imageking.view.nredialog.ViewConvertListener;

public class PraiseDialog {
    /**
     * One instance, reused across show calls and queried by isShowing.
     */
    private ConvertDialog dialog = ConvertDialog.createDialog();
    private LinearLayout contentLayout;
    private PraiseCallback callback;

    public PraiseDialog() {
    }

    public void dismissDialog() {
        if (this.dialog != null && this.dialog.isVisible()) {
            this.dialog.dismiss();
        }

    }

    public boolean isShowing() {
        return this.dialog != null ? this.dialog.isVisible() : false;
    }

    public void setCallback(PraiseCallback callback) {
        this.callback = callback;
    }

    /**
     * Takes no text arguments, because the title and content are fixed strings in convert.
     */
    public void show(FragmentManager fragmentManager) {
        if (this.dialog.isVisible()) {
            this.dialog.dismiss();
        }

        this.dialog.setLayoutId(R.layout.dialog_praise).setViewConvertListener(new ViewConvertListener() {
            private void onCancelClick(DialogHolder holder, View view) {
                holder.dismiss();
                // Unlike the confirmation dialog, cancel here also tells the callback, after
                // closing.
                if (PraiseDialog.this.callback != null) {
                    PraiseDialog.this.callback.cancel();
                }

            }

            private void onConfirmClick(DialogHolder holder, View view) {
                holder.dismiss();
                // With no callback set, ok only closes the dialog.
                if (PraiseDialog.this.callback != null) {
                    PraiseDialog.this.callback.onConfirm();
                }

            }

            @Override
            public void convert(ViewHolder holder, DialogHolder dialogHolder) {
                TextView titleTv = holder.getView(R.id.title_tv);
                TextView contentTv = holder.getView(R.id.content_tv);
                // Fixed Chinese text asking for a good review, followed by a message thanking the
                // user for their support.
                titleTv.setText("亲,赏个好评吧!");
                contentTv.setText("您的支持是我们最大的财富");
                holder.setOnClickListener(R.id.cancel_ly, (v) -> {
                    this.onCancelClick(dialogHolder, v);
                });
                holder.setOnClickListener(R.id.ok_ly, (v) -> {
                    this.onConfirmClick(dialogHolder, v);
                });
            }
        }).setDimAmount(0.3F).setOutCancel(false).setShowBottom(false).setMargin(35).show(fragmentManager);
    }

    public interface PraiseCallback {
        void onConfirm();

        void cancel();
    }
}
