/*
 * Shows a confirmation dialog with one content text and two buttons, using a single reusable
 * ConvertDialog. show closes the dialog if it is visible, then sets the layout and a listener that
 * fills in the text and wires the buttons when the view is built. The ok button closes the dialog
 * and then calls onConfirm on the registered callback. The cancel button only closes it.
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

public class ComfirmDialog {
    /**
     * Created once for the life of this object and reused by every show call; dismissDialog and
     * isShowing read the same instance.
     */
    private ConvertDialog dialog = ConvertDialog.createDialog();
    private LinearLayout contentLayout;
    private ConfirmCallback callback;

    public ComfirmDialog() {
    }

    public void dismissDialog() {
        if (this.dialog != null && this.dialog.isVisible()) {
            this.dialog.dismiss();
        }

    }

    public boolean isShowing() {
        // The null branch only matters if the field is cleared, because it is initialised when
        // declared.
        return this.dialog != null ? this.dialog.isVisible() : false;
    }

    public void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    /**
     * Closes this same instance first if it is visible, so it is not shown again while still on
     * screen.
     */
    public void show(FragmentManager fragmentManager, String title, String content) {
        if (this.dialog.isVisible()) {
            this.dialog.dismiss();
        }

        // The listener captures content from this call, so each show binds that call's text. A dim
        // amount of 0.3 and a margin of 35 are passed, and setOutCancel(false) is passed too.
        this.dialog.setLayoutId(R.layout.dialog_comfirm).setViewConvertListener(new ViewConvertListener() {
            private void onCancelClick(DialogHolder holder, View view) {
                holder.dismiss();
            }

            private void onOkClick(DialogHolder holder, View view) {
                // Closes the dialog before the callback runs, so the callback can open another
                // dialog. With no callback set, the click only closes it.
                holder.dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }

            }

            @Override
            public void convert(ViewHolder holder, DialogHolder dialogHolder) {
                TextView contentTv = holder.getView(R.id.content_tv);
                contentTv.setText(content);
                // Cancel closes the dialog and does not call back.
                holder.setOnClickListener(R.id.cancel_ly, (v) -> {
                    this.onCancelClick(dialogHolder, v);
                });
                holder.setOnClickListener(R.id.ok_ly, (v) -> {
                    this.onOkClick(dialogHolder, v);
                });
            }
        }).setDimAmount(0.3F).setOutCancel(false).setShowBottom(false).setMargin(35).show(fragmentManager);
    }

    public interface ConfirmCallback {
        void onConfirm();

        void cancel();
    }
}
