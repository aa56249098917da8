/*
 * Wraps one ConvertDialog, created in the constructor, that asks whether to download a media file
 * and shows its name and size. Each show call rebinds the layout and a new ViewConvertListener
 * that captures the URL, name and size, so every showing uses the latest values. Both buttons
 * dismiss and then call an optional DownloadTipsListener; confirm also passes the URL and file
 * name.
 */
package com.dravedex.imageking.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.othershe.nicedialog.ViewHolder;
import com.dravedex.imageking.R;
import com.dravedex.imageking.view.nredialog.ConvertDialog;
import com.dravedex.imageking.view.nredialog.DialogHolder;
import com.dravedex.imageking.view.nredialog.ViewConvertListener;

public class WebDownTipsDialog {
    private ConvertDialog dialog;
    private DownloadTipsListener listener;

    public WebDownTipsDialog() {
        this.dialog = ConvertDialog.createDialog();
    }

    public void dismissDialog() {
        if (this.dialog != null && this.dialog.isVisible()) {
            this.dialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        if (this.dialog != null) {
            return this.dialog.isVisible();
        }
        return false;
    }

    public void setListener(DownloadTipsListener listener) {
        this.listener = listener;
    }

    /**
     * Dismisses a visible dialog before showing it again with the new arguments.
     */
    public void show(FragmentManager fragmentManager, final String mediaUrl, final String filename, final String mediaSize) {
        if (this.dialog.isVisible()) {
            this.dialog.dismiss();
        }
        this.dialog.setLayoutId(R.layout.dialog_web_down_tips).setViewConvertListener(new ViewConvertListener() {
            private void dismissAndCancel(DialogHolder dialog, View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.cancel();
                }
            }

            private void dismissAndConfirm(DialogHolder dialog, String mediaUrl, String filename, View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onDownload(mediaUrl, filename);
                }
            }

            @Override
            public void convert(ViewHolder holder, final DialogHolder dialog) {
                TextView titleTv = holder.getView(R.id.title_tv);
                TextView contentTv = holder.getView(R.id.content_tv);

                titleTv.setText("下载提示");

                // Name followed by the size in brackets, e.g. clip.mp4 and 3MB give clip.mp4(3MB).
                String content = filename + "(" + mediaSize + ")";
                contentTv.setText(content);

                // Inside these lambdas, this is the anonymous listener, so they reach the helper
                // methods above. listener is read at click time, so a later setListener still
                // takes effect.
                holder.setOnClickListener(R.id.cancel_ly, (v) -> {
                    this.dismissAndCancel(dialog, v);
                });

                holder.setOnClickListener(R.id.ok_ly, (v) -> {
                    this.dismissAndConfirm(dialog, mediaUrl, filename, v);
                });
            }
        }).setDimAmount(0.3F).setOutCancel(false).setShowBottom(false).setMargin(35).show(fragmentManager);
    }

    public interface DownloadTipsListener {
        void onDownload(String url, String filename);

        void cancel();
    }
}
