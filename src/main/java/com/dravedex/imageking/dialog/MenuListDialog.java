/*
 * Shows a bottom menu of actions for a photo and reports the chosen item to a MenuCallback as a
 * fixed label string. One shared click listener serves all eleven menu rows. It ignores a click
 * when DeviceInfoUtils.isRepeatAction returns true for that view id. Otherwise it closes the
 * dialog and maps the view id to a label. show reuses one ConvertDialog, sets the title and
 * attaches that listener to each row; a separate cancel button only closes the dialog.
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

public class MenuListDialog {
    /**
     * One instance, reused by each show call and closed by the shared click listener.
     */
    private ConvertDialog dialog = ConvertDialog.createDialog();
    private LinearLayout contentLayout;
    private MenuCallback callback;
    /**
     * One listener for all menu rows, so a new row needs both a setOnClickListener call in convert
     * and a case in this switch.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click is acted on only when isRepeatAction returns false for the clicked view id.
            if (!DeviceInfoUtils.isRepeatAction(v.getId())) {
                // The close call is wrapped so that an exception from dismiss is printed and the
                // item is still passed to the callback.
                try {
                    if (MenuListDialog.this.dialog != null) {
                        MenuListDialog.this.dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each case passes a fixed Chinese label, for example delete, details, export,
                // format conversion, crop, ID photo crop, image to PDF, black and white, compress,
                // rename or share. The callback must compare against these exact strings. Ids not
                // listed here do nothing beyond closing the dialog.
                switch (v.getId()) {
                    case R.id.del_rl:
                        // With no callback set, the click only closes the dialog.
                        if (MenuListDialog.this.callback != null) {
                            MenuListDialog.this.callback.onMenuItemClick("删除");
                        }
                        break;
                    case R.id.detail_ly:
                        if (MenuListDialog.this.callback != null) {
                            MenuListDialog.this.callback.onMenuItemClick("详情");
                        }
                        break;
                    case R.id.export_rl:
                        if (MenuListDialog.this.callback != null) {
                            MenuListDialog.this.callback.onMenuItemClick("导出文件");
                        }
                        break;
                    case R.id.menu_convert_ly:
                        if (MenuListDialog.this.callback != null) {
                            MenuListDialog.this.callback.onMenuItemClick("格式转换");
                        }
                        break;
                    case R.id.menu_crop_ly:
                        if (MenuListDialog.this.callback != null) {
                            MenuListDialog.this.callback.onMenuItemClick("图片裁剪");
                        }
                        break;
                    case R.id.menu_idcard_crop_ly:
                        if (MenuListDialog.this.callback != null) {
                            MenuListDialog.this.callback.onMenuItemClick("证件照裁剪");
                        }
                        break;
                    case R.id.menu_pdf_ly:
                        if (MenuListDialog.this.callback != null) {
                            MenuListDialog.this.callback.onMenuItemClick("图片转PDF");
                        }
                        break;
                    case R.id.changeback_ly:
                        if (MenuListDialog.this.callback != null) {
                            MenuListDialog.this.callback.onMenuItemClick("黑白照片");
                        }
                        break;
                    case R.id.menu_reduce_ly:
                        if (MenuListDialog.this.callback != null) {
                            MenuListDialog.this.callback.onMenuItemClick("图片压缩");
                        }
                        break;
                    case R.id.rename_rl:
                        if (MenuListDialog.this.callback != null) {
                            MenuListDialog.this.callback.onMenuItemClick("重命名");
                        }
                        break;
                    case R.id.share_ly:
                        if (MenuListDialog.this.callback != null) {
                            MenuListDialog.this.callback.onMenuItemClick("分享");
                        }
                        break;
                }

            }
        }
    };

    public MenuListDialog() {
    }

    public void dismissDialog() {
        if (this.dialog != null && this.dialog.isVisible()) {
            this.dialog.dismiss();
        }

    }

    public boolean isShowing() {
        return this.dialog != null ? this.dialog.isVisible() : false;
    }

    public void setCallback(MenuCallback callback) {
        this.callback = callback;
    }

    /**
     * Closes the instance first if it is visible, then rebuilds the menu with this call's title.
     */
    public void show(FragmentManager fragmentManager, String title) {
        if (this.dialog.isVisible()) {
            this.dialog.dismiss();
        }

        this.dialog.setLayoutId(R.layout.dialog_menu_list).setViewConvertListener(new ViewConvertListener() {
            private void onCancelClick(DialogHolder holder, View view) {
                holder.dismiss();
            }

            @Override
            public void convert(ViewHolder holder, DialogHolder dialogHolder) {
                // The title comes from the show argument, and the menu rows are fixed by the
                // layout.
                TextView titleTv = holder.getView(R.id.title_tv);
                titleTv.setText(title);
                // Wires eleven rows to the shared listener; each of their ids has a matching case
                // in the switch above.
                holder.getView(R.id.menu_reduce_ly).setOnClickListener(MenuListDialog.this.clickListener);
                holder.getView(R.id.menu_crop_ly).setOnClickListener(MenuListDialog.this.clickListener);
                holder.getView(R.id.menu_convert_ly).setOnClickListener(MenuListDialog.this.clickListener);
                holder.getView(R.id.menu_idcard_crop_ly).setOnClickListener(MenuListDialog.this.clickListener);
                holder.getView(R.id.menu_pdf_ly).setOnClickListener(MenuListDialog.this.clickListener);
                holder.getView(R.id.changeback_ly).setOnClickListener(MenuListDialog.this.clickListener);
                holder.getView(R.id.rename_rl).setOnClickListener(MenuListDialog.this.clickListener);
                holder.getView(R.id.del_rl).setOnClickListener(MenuListDialog.this.clickListener);
                holder.getView(R.id.export_rl).setOnClickListener(MenuListDialog.this.clickListener);
                holder.getView(R.id.detail_ly).setOnClickListener(MenuListDialog.this.clickListener);
                holder.getView(R.id.share_ly).setOnClickListener(MenuListDialog.this.clickListener);
                // Cancel closes the dialog and does not call back.
                holder.setOnClickListener(R.id.tvCancel, (v) -> {
                    this.onCancelClick(dialogHolder, v);
                });
            }
        }).setDimAmount(0.3F).setOutCancel(true).setShowBottom(true).setMargin(0).show(fragmentManager);
    }

    /**
     * Receives the label string chosen by the shared click listener.
     */
    public interface MenuCallback {
        void onMenuItemClick(String menuName);

        void cancel();
    }
}
