/*
 * Shows a bottom menu of actions for an item that is not a photo and reports the choice to a
 * callback as a fixed label string. It works the same way as the photo menu: one shared listener
 * ignores a click when isRepeatAction returns true, closes the dialog and maps the view id to
 * delete, details, export, share or rename. show also takes a type; the value "dir" hides the
 * rename and share rows and shows the rightEnd view, and any other value, including null, does the
 * reverse.
 */
package com.dravedex.imageking.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.othershe.nicedialog.ViewHolder;
import com.dravedex.imageking.R;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.view.nredialog.ConvertDialog;
import com.dravedex.imageking.view.nredialog.DialogHolder;
import com.dravedex.imageking.view.nredialog.ViewConvertListener;

public class MoreNotPhotoDialog {
    private ConvertDialog dialog = ConvertDialog.createDialog();
    private LinearLayout contentLayout;
    private NotPhotoMenuCallback callback;
    /**
     * Shared by the five menu rows wired in convert.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click is acted on only when isRepeatAction returns false for the clicked view id.
            if (!DeviceInfoUtils.isRepeatAction(v.getId())) {
                // An exception from dismiss is printed, and the selection is still passed on.
                try {
                    if (MoreNotPhotoDialog.this.dialog != null) {
                        MoreNotPhotoDialog.this.dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The labels are delete, details, export file, share and rename, as fixed Chinese
                // strings. Other ids do nothing beyond closing the dialog.
                switch (v.getId()) {
                    case R.id.del_rl:
                        if (MoreNotPhotoDialog.this.callback != null) {
                            MoreNotPhotoDialog.this.callback.onMenuItemClick("删除");
                        }
                        break;
                    case R.id.detail_ly:
                        if (MoreNotPhotoDialog.this.callback != null) {
                            MoreNotPhotoDialog.this.callback.onMenuItemClick("详情");
                        }
                        break;
                    case R.id.export_rl:
                        if (MoreNotPhotoDialog.this.callback != null) {
                            MoreNotPhotoDialog.this.callback.onMenuItemClick("导出文件");
                        }
                        break;
                    case R.id.menu_share_ly:
                        if (MoreNotPhotoDialog.this.callback != null) {
                            MoreNotPhotoDialog.this.callback.onMenuItemClick("分享");
                        }
                        break;
                    case R.id.rename_rl:
                        if (MoreNotPhotoDialog.this.callback != null) {
                            MoreNotPhotoDialog.this.callback.onMenuItemClick("重命名");
                        }
                        break;
                }

            }
        }
    };

    public MoreNotPhotoDialog() {
    }

    public void dismissDialog() {
        if (this.dialog != null && this.dialog.isVisible()) {
            this.dialog.dismiss();
        }

    }

    public boolean isShowing() {
        return this.dialog != null ? this.dialog.isVisible() : false;
    }

    public void setCallback(NotPhotoMenuCallback callback) {
        this.callback = callback;
    }

    /**
     * The title and type are captured by the listener, so each show builds the menu for this
     * call's item.
     */
    public void show(FragmentManager fragmentManager, String title, String type) {
        if (this.dialog.isVisible()) {
            this.dialog.dismiss();
        }

        this.dialog.setLayoutId(R.layout.dialog_not_photo_list).setViewConvertListener(new ViewConvertListener() {
            private void onCancelClick(DialogHolder holder, View view) {
                holder.dismiss();
            }

            @Override
            public void convert(ViewHolder holder, DialogHolder dialogHolder) {
                TextView titleTv = holder.getView(R.id.title_tv);
                titleTv.setText(title);
                // Five rows share the listener, and the cancel button has its own handler.
                holder.getView(R.id.menu_share_ly).setOnClickListener(MoreNotPhotoDialog.this.clickListener);
                holder.getView(R.id.rename_rl).setOnClickListener(MoreNotPhotoDialog.this.clickListener);
                holder.getView(R.id.del_rl).setOnClickListener(MoreNotPhotoDialog.this.clickListener);
                holder.getView(R.id.detail_ly).setOnClickListener(MoreNotPhotoDialog.this.clickListener);
                holder.getView(R.id.export_rl).setOnClickListener(MoreNotPhotoDialog.this.clickListener);
                holder.setOnClickListener(R.id.tvCancel, (v) -> {
                    this.onCancelClick(dialogHolder, v);
                });
                // "dir".equals(type) is false for null, so a null type takes the else branch and
                // shows rename and share.
                if ("dir".equals(type)) {
                    // For "dir", rename and share are hidden, so those two labels cannot be sent.
                    holder.getView(R.id.rename_rl).setVisibility(View.GONE);
                    holder.getView(R.id.menu_share_ly).setVisibility(View.GONE);
                    holder.getView(R.id.rightEnd).setVisibility(View.VISIBLE);
                }else{
                    // Every visibility is set in both branches, so each show sets all three views.
                    holder.getView(R.id.rename_rl).setVisibility(View.VISIBLE);
                    holder.getView(R.id.menu_share_ly).setVisibility(View.VISIBLE);
                    holder.getView(R.id.rightEnd).setVisibility(View.GONE);
                }

            }
        }).setDimAmount(0.3F).setOutCancel(true).setShowBottom(true).setMargin(0).show(fragmentManager);
    }

    /**
     * Receives one of the five label strings from the shared listener.
     */
    public interface NotPhotoMenuCallback {
        void onMenuItemClick(String menuName);

        void cancel();
    }
}
