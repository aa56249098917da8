/*
 * Shows a bottom dialog with details of one DbMediaInfo record: a title, a file name taken from
 * the path, a resolution from the duration field, mine_type, the size on disk and the full path.
 * Each show closes the reused dialog if it is visible, then rebuilds the view from the record
 * passed in. The fields are filled inside one try block, so a failure stops filling the remaining
 * rows but still wires the cancel button. Only the cancel button acts, and it just closes the
 * dialog.
 */
package com.dravedex.imageking.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.othershe.nicedialog.ViewHolder;
import com.dravedex.imageking.R;
import com.dravedex.imageking.dbBase.bean.DbMediaInfo;
import com.dravedex.imageking.utils.FileIoUtil;
import com.dravedex.imageking.utils.FilePathUtils;
import com.dravedex.imageking.view.nredialog.ConvertDialog;
import com.dravedex.imageking.view.nredialog.DialogHolder;
import com.dravedex.imageking.view.nredialog.ViewConvertListener;

import java.io.File;

public class MediaInfoDialog {
    /**
     * One instance, reused across show calls and queried by dismissDialog and isShowing.
     */
    private ConvertDialog dialog = ConvertDialog.createDialog();
    private LinearLayout contentLayout;
    private MediaInfoCallback callback;

    public MediaInfoDialog() {
    }

    public void dismissDialog() {
        if (this.dialog != null && this.dialog.isVisible()) {
            this.dialog.dismiss();
        }

    }

    public boolean isShowing() {
        return this.dialog != null ? this.dialog.isVisible() : false;
    }

    public void setCallback(MediaInfoCallback callback) {
        this.callback = callback;
    }

    /**
     * The record is captured by the listener, so the rows show the record from this call.
     */
    public void show(FragmentManager fragmentManager, String title, DbMediaInfo dbMediaInfo) {
        if (this.dialog.isVisible()) {
            this.dialog.dismiss();
        }

        this.dialog.setLayoutId(R.layout.dialog_media_info).setViewConvertListener(new ViewConvertListener() {
            private void onCancelClick(DialogHolder holder, View view) {
                holder.dismiss();

            }

            @Override
            public void convert(ViewHolder holder, DialogHolder dialogHolder) {
                TextView titleTv = holder.getView(R.id.title_tv);
                titleTv.setText(title);

                try {
                    // A null record or null path throws here or at new File, and the catch below
                    // handles it.
                    String fileName = FilePathUtils.getFileNameWithoutExtension(dbMediaInfo.getPath());
                    String resolution = dbMediaInfo.getDuration();
                    String format = dbMediaInfo.getMine_type();
                    long size = 0;
                    String fsize = "";
                    // The size comes from the file on disk, not from the record. If the file is
                    // missing, the size row shows an empty value after its label.
                    File file=new File(dbMediaInfo.getPath());
                    if (file.exists()){
                        size=file.length();
                        // Formatting is done by FileIoUtil.formatFileSize on the raw byte count
                        // from file.length().
                        fsize= FileIoUtil.formatFileSize(size);
                    }

                    ((TextView)holder.getView(R.id.name)).setText("文件名："+fileName);
                    TextView duration=holder.getView(R.id.duration);
                    duration.setText("分辨率："+resolution);
                    ((TextView)holder.getView(R.id.mineType)).setText("格式："+format);
                    ((TextView)holder.getView(R.id.size)).setText("大小："+fsize);
                    ((TextView)holder.getView(R.id.path)).setText("路径："+(dbMediaInfo.getPath()));
                    // Hides the resolution row when duration is null or empty, and shows it again
                    // otherwise. The view is rebuilt on each show, so it must be set both ways.
                    if (TextUtils.isEmpty(resolution)){
                        duration.setVisibility(View.GONE);
                    }else{
                        duration.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    // After an exception, the rows not yet filled keep their layout defaults.
                    e.printStackTrace();
                }

                // Set after the try block, so the dialog can still be closed when filling the rows
                // failed.
                holder.setOnClickListener(R.id.tvCancel, (v) -> {
                    this.onCancelClick(dialogHolder, v);
                });
            }
        }).setDimAmount(0.3F).setOutCancel(true).setShowBottom(true).setMargin(0).show(fragmentManager);
    }

    public interface MediaInfoCallback {
        void onSelect(String text);

        void cancel();
    }
}
