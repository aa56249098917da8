/*
 * A screen for batch resizing and re-encoding of images. It receives image paths in the launching
 * intent and previews the current settings by compressing the first image in the background, then
 * on start compresses the whole list on an RxJava io thread. Intent flags pick one of several
 * modes: plain batch saving to the gallery, saving into a chosen directory, compressing into a
 * cache folder that is then zipped, or zipping the originals untouched. The selected indexes
 * (ratioIndex, qualityIndex), keepExif, the running flag and the save-path text are shared state
 * that the background work reads while it runs. onCreate must fill imagePaths and bind the views
 * before setupDefaults uses them.
 */
package com.dravedex.imageking.ui.compress;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.dbBase.bean.DbMediaInfo;
import com.dravedex.imageking.dialog.ConfirmDialog;
import com.dravedex.imageking.dialog.LoadingProgressDialog;
import com.dravedex.imageking.service.DbMediaService;
import com.dravedex.imageking.service.VipGate;
import com.dravedex.imageking.ui.choosefile.ChooseFileActivity;
import com.dravedex.imageking.ui.compress.adapter.BannerImageAdapter;
import com.dravedex.imageking.ui.export.OutputListActivity;
import com.dravedex.imageking.ui.gzh.FollowGzhCourseActivity;
import com.dravedex.imageking.ui.gzh.TaskVipListActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.FileIoUtil;
import com.dravedex.imageking.utils.FilePathUtils;
import com.dravedex.imageking.utils.ExifHelper;
import com.dravedex.imageking.utils.ImageUtils;
import com.dravedex.imageking.utils.MediaStoreUtils;
import com.dravedex.imageking.utils.SpUtils;
import com.dravedex.imageking.utils.TimeUtils;
import com.dravedex.imageking.utils.ToastUtils2;
import com.dravedex.imageking.utils.ZipUtils;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import androidx.annotation.Nullable;

import loading.LoadingDialog;
import ad.AdUtils;
import channel.ChannelUtils;
import media.MediaSaver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片大小调整二级页面
 */
public class MultipleCompressActivity extends BaseActivity implements View.OnClickListener {

    // 自定义尺寸布局
    private LinearLayout diySizeTitleLy, diyRatioInputLy, savePathLy;
    /**
     * Custom target width and height used only when ratioIndex is 3; they are parsed with
     * Integer.parseInt during compression, so non-numeric text makes that image fail.
     */
    private EditText cropWidthEt, cropHeightEt;
    /**
     * Shows the output directory for directory mode; compressOne reads its text as the output
     * folder, and a path picked in the chooser replaces it.
     */
    private TextView savePathTv;
    /**
     * Tapping this opens the directory chooser (request code 203).
     */
    private LinearLayout editPathLy;
    // 开始处理按钮
    private TextView nextBtnTv;
    /**
     * Toggle row for keeping EXIF metadata; its look follows keepExif through refreshExifView.
     */
    private LinearLayout exifOptionLy;
    private ImageView exifCheckIv;
    private TextView exifTv;
    /**
     * Gate that decides which of two runnables startCompress runs; it is attached in initView and
     * released in onDestroy.
     */
    private VipGate compressTaskRunner;
    /**
     * Confirmation dialog shown when the gate takes its second branch; confirming starts
     * compressAll(false), which handles only the first nine images.
     */
    private ConfirmDialog exifDialog;

    // 压缩比例
    private LinearLayout ratioLy1, ratioLy2, ratioLy3, ratioLy4, ratioLy5;
    // 压缩质量
    private LinearLayout qualityLy1, qualityLy2, qualityLy3, qualityLy4;
    // 压缩比例文字
    private TextView ratioTv1, ratioTv2, ratioTv3, ratioTv4, ratioTv5;
    // 压缩质量文字
    private TextView qualityTv1, qualityTv2, qualityTv3, qualityTv4;
    // 压缩比例对应下标
    private int ratioIndex = -1;
    // 压缩质量对应下标
    private int qualityIndex = -1;
    /**
     * When true, compressOne copies EXIF attributes from each source file onto its output; the
     * value is persisted under PREF_KEEP_EXIF so it survives restarts.
     */
    private boolean keepExif = false;
    /**
     * SharedPreferences key for keepExif, read in loadExifOption and written on every toggle in
     * onClick.
     */
    private static final String PREF_KEEP_EXIF = "compress_keep_exif";
    // 展示原来图片的信息
    private TextView oldImgInfoTv, newImgInfoTv;
    // 图片轮播
    private Banner banner;
    /**
     * Source image paths from the intent's "data" extra; index 0 drives the preview and the
     * "original info" text, and the list keeps its order through batch and zip processing.
     */
    private ArrayList<String> imagePaths=new ArrayList<>();
    // 加载动画对话框
    private LoadingProgressDialog loadingDialog;
    /**
     * Cooperative cancel flag read by the background loop between images; the progress dialog's
     * cancel and onDestroy clear it, and startCompress sets it back to true before each run.
     */
    private boolean running = true;
    // 当前批量任务的订阅
    private Disposable disposable;
    /**
     * Writes each compressed file into the DCIM "compress" folder when the run is neither zip mode
     * nor directory mode.
     */
    private MediaSaver mediaSaver;

    /**
     * 将 zipcache 目录打成 zip，并保存到 zip 目录
     */
    private void packCacheToZip() {
        // 1) 源目录：zipcache
        String srcDir = DeviceInfoUtils.getFilesDirPath(AppAplication.getInstance()) + "/zipcache/";
        // 2) 目标 zip 路径
        String zipDirPath = DeviceInfoUtils.getPicturesDirPath() + "/zip/";
        // Zips everything in the internal zipcache folder into a timestamped file under the
        // pictures "zip" folder. If zipping fails, nothing is recorded. Otherwise, on Android 11
        // and later the record uses the path returned by MediaStoreUtils.saveToMediaStore and the
        // local zip is then deleted; on older versions the local zip path itself is recorded.
        File dir = new File(zipDirPath);
        if (!dir.exists()) dir.mkdirs();
        String zipName = "compress_" + TimeUtils.getTimeStamp() + ".zip";
        String zipPath = zipDirPath + zipName;

        // 3) 打包
        boolean ok = ZipUtils.zipDir(srcDir, zipPath);
        if (!ok) return;

        // 4) 入库 & 删除源文件（仅 Android 11+）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            saveFileRecord(MediaStoreUtils.saveToMediaStore(AppAplication.instance, zipPath, zipPath, "zip"));
            FileIoUtil.deleteFile(zipPath);   // 清理原 zip
        } else {
            saveFileRecord(zipPath);
        }
    }

    /**
     * Hooks the banner to this activity's lifecycle and shows every path in imagePaths, so
     * imagePaths must be filled before this runs.
     */
    private void initBanner() {
        banner.addBannerLifecycleObserver(this) //添加生命周期观察者
                .setAdapter(new BannerImageAdapter(imagePaths))
                .setIndicator(new CircleIndicator(this))
                .start();
    }

    /**
     * Copies the "data" string list from the intent into imagePaths. A missing bundle, a null list
     * or an empty list leaves imagePaths unchanged.
     */
    private void readIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ArrayList<String> data = bundle.getStringArrayList("data");
            if (data != null && data.size() > 0) {
                imagePaths.clear();
                imagePaths.addAll(data);
            }
        }
    }

    /**
     * Applies the starting state: ratio index 1 (80%), quality index 1 (80), the saved EXIF
     * choice, the first image's info and the banner. It then adjusts labels and visible sections
     * by mode and finally triggers the first preview compression. The mode checks are tested in
     * this order, so a directory-mode intent never reaches the zip branches.
     */
    private void setupDefaults() {
        selectRatio(1);
        selectQuality(1);
        loadExifOption();
        showOldImageInfo();
        initBanner();
        if (isDirCompress()){
            try {
                // Default directory-mode output is DCIM/TupianBang/dir/ on external storage,
                // created if missing; the trailing slash matters because compressOne appends file
                // names directly to this text.
                String saveDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +Environment.DIRECTORY_DCIM+ File.separator + "TupianBang/";
                saveDirPath += "dir/";
                File saveDir = new File(saveDirPath);
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }

                savePathTv.setText(saveDirPath);
                savePathLy.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils2.show(MultipleCompressActivity.this, "");
            }
           ((TextView)findViewById(R.id.tvTitle)).setText("");
        }else if (isZipMode()){
            ((TextView)findViewById(R.id.tvTitle)).setText("");
            nextBtnTv.setText("开始压缩打包");
        }else if (isPutPackZip()){
            ((TextView)findViewById(R.id.tvTitle)).setText("");
            nextBtnTv.setText("");

            // Pack mode zips the original files untouched, so the ratio, quality, custom size and
            // EXIF sections are hidden.
            findViewById(R.id.bm_ly1).setVisibility(View.GONE);
            findViewById(R.id.bm_ly2).setVisibility(View.GONE);
            findViewById(R.id.bm_ly3).setVisibility(View.GONE);
            findViewById(R.id.bm_ly4).setVisibility(View.GONE);
            findViewById(R.id.diySizeLy).setVisibility(View.GONE);

            findViewById(R.id.exifTitleLy).setVisibility(View.GONE);
            findViewById(R.id.exifLy).setVisibility(View.GONE);
        }

        updateNewImagePreview();
    }

    /**
     * Fills both custom size fields with 800; the passed image width and height are not used.
     */
    private void setDefaultSize(int imgW, int imgH) {
        try {
            // 默认800
            int width = 800;
            int height = 800;
            cropWidthEt.setText(String.valueOf(width));
            cropHeightEt.setText(String.valueOf(height));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 是否是压缩打包模式
    private boolean isZipMode() {
        // Zip mode is on only when the "IsCompressZip" extra equals "1"; a missing bundle or extra
        // counts as off. The other mode checks below follow the same pattern with their own keys.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            return "1".equals(bundle.getString("IsCompressZip", ""));
        }
        return false;
    }

    // 是否是图片目录模式
    private boolean isDirCompress() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            return "1".equals(bundle.getString("dir_compress", ""));
        }
        return false;
    }
    // 是否是打包模式
    private boolean isPutPackZip() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            return "1".equals(bundle.getString("IsPutPackZip", ""));
        }
        return false;
    }
    // 批量压缩
    private boolean isTermCompress() {
        // Checks the "term_compress" extra; no method in this class calls it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            return "1".equals(bundle.getString("term_compress", ""));
        }
        return false;
    }
    private void loadExifOption() {
        // Falls back to false when nothing has been stored yet; the cast assumes SpUtils returns a
        // Boolean for a Boolean default.
        keepExif = (Boolean) SpUtils.get(this, PREF_KEEP_EXIF, Boolean.FALSE);
        refreshExifView();
    }

    /**
     * Inserts one database record for an output directory, storing the number of entries it
     * contains as its size. For example, a folder holding 12 files gets size "12", and an empty
     * folder gets "0" and is still recorded.
     */
    private void saveDirRecord(String dirPath) {
        // 将目录记录入库，大小为目录下的文件数
        try {
            String mimeType="dir";
            String size="";
            File file = new File(dirPath);
            // If the directory is missing or cannot be listed, size stays empty and the empty
            // check below skips the insert.
            if (file.exists() && file.listFiles() != null) {
                size = file.listFiles().length + "";
            }
            if (TextUtils.isEmpty(mimeType) || TextUtils.isEmpty(size) || TextUtils.isEmpty(dirPath)) {
                return;
            }
            DbMediaInfo record = new DbMediaInfo();
            record.setName("");
            record.setMine_type(mimeType);
            record.setSize(size);
            record.setPath(dirPath);
            record.setCreatTime(System.currentTimeMillis());
            DbMediaService.getInstance().insertMediaList(java.util.Collections.singletonList(record));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one database record for a file: the name is the last path segment, the type is the
     * file extension, and the size is the formatted length. A path that does not exist on disk, or
     * has no extension, is silently skipped.
     */
    private void saveFileRecord(String zipPath) {
        // 将文件记录入库
        try {
            String mimeType = FilePathUtils.getExtension(zipPath);
            String size = "";
            File file = new File(zipPath);
            if (!file.exists()){
                return;
            }
            size = FileIoUtil.formatFileSize(file.length());
            
            if (TextUtils.isEmpty(mimeType) || TextUtils.isEmpty(size) || TextUtils.isEmpty(zipPath)) {
                return;
            }
            String fileName = new File(zipPath).getName();

            DbMediaInfo record = new DbMediaInfo();
            record.setName(fileName);
            record.setMine_type(mimeType);
            record.setSize(size);
            record.setPath(zipPath);
            record.setCreatTime(System.currentTimeMillis());
            DbMediaService.getInstance().insertMediaList(java.util.Collections.singletonList(record));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the compressed preview's width, height and formatted byte size into the "new image"
     * label.
     */
    private void showNewImageInfo(int newW, int newH, long length) {
        try {
            String newSizeFormat = FileIoUtil.formatFileSize(length);
            newImgInfoTv.setText("" + newW + "" + newH + " " + newSizeFormat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the first image's width, height and formatted size, then seeds the custom size fields.
     * It does nothing when imagePaths is empty, and any read error is only logged.
     */
    private void showOldImageInfo() {
        try {
            if (imagePaths==null||imagePaths.size()<=0){
                return;
            }
            String first = imagePaths.get(0);
            int[] wh = ImageUtils.getImageSize(first);
            long length = new File(imagePaths.get(0)).length();
            String sizeFormat = FileIoUtil.formatFileSize(length);
            String info = "" + wh[0] + "" + wh[1] + " " + sizeFormat;
            oldImgInfoTv.setText(info);
            setDefaultSize(wh[0], wh[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 选择压缩质量
    private void selectQuality(int index) {
        // Stores the quality index before repainting; compressToCacheDir and compressOne map it as
        // 0→90, 1→80, 2→50, 3→30, and any other value keeps quality 100.
        qualityIndex = index;
        List<LinearLayout> lys = new ArrayList<>();
        lys.add(qualityLy1);
        lys.add(qualityLy2);
        lys.add(qualityLy3);
        lys.add(qualityLy4);
        List<TextView> tvs = new ArrayList<>();
        tvs.add(qualityTv1);
        tvs.add(qualityTv2);
        tvs.add(qualityTv3);
        tvs.add(qualityTv4);
        highlightOption(index, lys, tvs);
    }

    // 选择缩放比例
    private void selectRatio(int index) {
        // Index order matches the five buttons: 0 keeps the original size, 1 is 80%, 2 is 50%, 3
        // is custom size and 4 is 30%. Only index 3 shows the custom width and height inputs.
        ratioIndex = index;
        List<LinearLayout> lys = new ArrayList<>();
        lys.add(ratioLy1);
        lys.add(ratioLy2);
        lys.add(ratioLy3);
        lys.add(ratioLy4);
        lys.add(ratioLy5);
        List<TextView> tvs = new ArrayList<>();
        tvs.add(ratioTv1);
        tvs.add(ratioTv2);
        tvs.add(ratioTv3);
        tvs.add(ratioTv4);
        tvs.add(ratioTv5);
        highlightOption(index, lys, tvs);

        // 判断是否显示自定义尺寸
        if (index == 3) {
            diySizeTitleLy.setVisibility(View.VISIBLE);
            diyRatioInputLy.setVisibility(View.VISIBLE);
        } else {
            diySizeTitleLy.setVisibility(View.GONE);
            diyRatioInputLy.setVisibility(View.GONE);
        }
    }

    // 高亮压缩比例和质量
    private void highlightOption(int index, List<LinearLayout> lys, List<TextView> tvs) {
        // Paints the entry at index blue with white text and every other entry grey. An index
        // outside the list, such as -1, leaves all entries grey.
        for (int i = 0; i < lys.size(); i++) {
            if (i == index) {
                lys.get(i).setBackgroundResource(R.drawable.shape_bg_radius5_blue);
                tvs.get(i).setTextColor(getResources().getColor(R.color.white));
            } else {
                lys.get(i).setBackgroundResource(R.drawable.shape_bg_radius5_f1f5f8);
                tvs.get(i).setTextColor(getResources().getColor(R.color.color_6e818f));
            }
        }
    }

    // 展示加载动画
    private void showLoadingDialog() {
        // Builds the progress dialog once and reuses it on later runs.
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingProgressDialog(MultipleCompressActivity.this, "");
                loadingDialog.setListener(new LoadingProgressDialog.CancelListener() {
                    @Override
                    public void cancel() {
                        // Cancel clears running so the loop stops before its next image, and
                        // disposes the subscription so its results are no longer delivered to this
                        // screen.
                        running = false;
                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                        }
                    }
                });
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.showDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据检查结果直接压缩全部，或弹出确认对话框
    private void onCompressDone(boolean imported) {
        // true runs the full batch with progress; false asks for confirmation first, and
        // confirming runs compressAll(false), which compresses only the first nine images.
        if (imported) {
            compressAll(true);
        } else {
            try {
                exifDialog.showDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void chooseSaveDir() {
        try {
            Intent intent = new Intent(MultipleCompressActivity.this, ChooseFileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("inType", "GetSaveDir");
            intent.putExtras(bundle);
            // 203 is the request code that onActivityResult checks to accept the chosen directory.
            startActivityForResult(intent, 203);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 批量压缩处理图片
    private void compressAll(final boolean iszip) {

        // 图片压缩
        if (imagePaths.size() <= 20) {
            // Up to 20 images use the simple spinner, which onNext or onError dismisses; larger
            // batches use the cancellable progress dialog, which the background task closes
            // itself.
            LoadingDialog.show(MultipleCompressActivity.this, "");
        } else {
            showLoadingDialog();
        }
        // The whole batch runs in one emission on the io scheduler, and the result arrives on the
        // main thread. The emitted value is "success" or an empty string when at least one image
        // failed; a failed image does not stop the loop.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // Pack mode skips compression and zips the original files directly, then reports
                // success whatever the zip outcome.
                if (isPutPackZip()){
                    // 将选中的图片打包
                    packListToZip();
                    e.onNext("success");
                    e.onComplete();
                    return;
                }
                // Clears leftover files from an earlier zip run so that only this batch ends up in
                // the archive; outside zip mode the call does nothing.
                clearZipCache();

                String result = "success";
                // Each pass reads the current imagePaths size, so the list must not change while
                // the loop runs.
                for (int i = 0; i < imagePaths.size(); i++) {
                    // 如果取消保存,立即中断
                    if (!running) {
                        // Images already written stay on disk after a cancel; only the remaining
                        // ones are skipped.
                        break;
                    }

                    // 批量导入时展示加载进度，如果超过20张,展示加载动画
                    if (iszip) {
                        // Progress is posted only for batches of more than 20, because only those
                        // use the progress dialog.
                        if (imagePaths.size() > 20) {
                            final int index = i;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Progress is a fraction in (0, 1]; for example, the 5th
                                        // of 40 images gives 5/40 = 0.125 and the title "5/40".
                                        float progress = (float) (index + 1) / (float) imagePaths.size();
                                        loadingDialog.setProgress(progress);
                                        String title = "" + "图片队列处理中 " + (index + 1) + "/"
                                                + imagePaths.size();
                                        loadingDialog.setTitle(title);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        // An empty return marks the whole batch as failed, but the remaining
                        // images are still processed.
                        if (TextUtils.isEmpty(compressOne(imagePaths.get(i)))) result = "";

                    } else {
                        // 取前9个压缩
                        if (i < 9) {
                            // Without the full-batch branch, only indexes 0 to 8 are compressed;
                            // later images are skipped without error.
                            if (TextUtils.isEmpty(compressOne(imagePaths.get(i)))) result = "";
                        }
                    }
                }

                // 关闭加载动画对话框
                if (imagePaths.size() > 20) {
                    // The progress dialog is closed here because onNext only dismisses the simple
                    // spinner.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // 如果取消，直接返回
                if (!running) {
                    // A cancelled run skips directory recording and zipping and emits "success";
                    // onNext then returns early because running is false.
                    e.onNext("success");
                    e.onComplete();
                    return;
                }
                // 判断任务类型，处理不同结果
                if (isDirCompress()){
                    // Directory mode records the output folder once, after all images are written,
                    // so its file count includes this batch.
                    String saveDirPath = savePathTv.getText().toString().trim();
                    saveDirRecord(saveDirPath);
                }
                // In zip mode the compressed files are packed first, and the cache is cleared only
                // after the zip exists.
                if (isZipMode()) {
                    packCacheToZip();
                }
                clearZipCache();

                // 完成操作
                e.onNext(result);
                // onComplete follows onNext, and the observer ignores it.
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so that the progress dialog's cancel and onDestroy can dispose the running
                // batch.
                disposable = d;
            }

            @Override
            public void onNext(String string) {
                try {
                    // Dismissed in every case; when a cancel has occurred the method stops here.
                    LoadingDialog.dismiss();
                    if (!running) {
                        return;
                    }
                    // An empty result means at least one image failed, so the screen shows an
                    // error toast and stays open.
                    if (TextUtils.isEmpty(string)) {
                        ToastUtils2.show(AppAplication.getInstance(), "数据为空,裁剪失败,请重新打开页面尝试!");
                        return;
                    }
                    // 判断任务类型,展示不同的结果提示
                    if (isZipMode() || isPutPackZip()) {
                        ToastUtils2.show(AppAplication.getInstance(), "");
                    }else if (isDirCompress()){
                        String saveDirPath = savePathTv.getText().toString().trim();
                        ToastUtils2.show(AppAplication.getInstance(), "压缩成功,请到 "+saveDirPath+"");
                    }else {
                        ToastUtils2.show(AppAplication.getInstance(), "批量压缩图片成功!");
                    }
                    // 成功后跳转到下一页面
                    Intent intent = new Intent(MultipleCompressActivity.this, OutputListActivity.class);
                    // Success opens the output list with inType "showInsertScreen" and closes this
                    // screen, so the user cannot return to these settings with the back button.
                    Bundle bundle = new Bundle();
                    bundle.putString("inType", "showInsertScreen");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                try {
                    LoadingDialog.dismiss();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    // 点击“开始执行”
    private void startCompress() {
        // The custom size inputs are checked only for being non-empty; a non-numeric value passes
        // here and later makes each compressOne call fail.
        String cropWidth = cropWidthEt.getText().toString().trim();
        String cropHeight = cropHeightEt.getText().toString().trim();

        // 判断自定义比例模式的输入是否正确
        if (ratioIndex == 3) {
            if (TextUtils.isEmpty(cropWidth)) {
                ToastUtils2.show(AppAplication.getInstance(), "自定义尺寸宽不能为空!");
                return;
            }

            if (TextUtils.isEmpty(cropHeight)) {
                ToastUtils2.show(AppAplication.getInstance(), "自定义尺寸高不能为空!");
                return;
            }
        }
        
        // Directory mode needs a non-empty save path, and the folder is created here before any
        // image is written into it.
        if (isDirCompress()) {
            String saveDirPath = savePathTv.getText().toString().trim();
            if (TextUtils.isEmpty(saveDirPath)) {
                ToastUtils2.show(AppAplication.getInstance(), "");
                return;
            }
            try {
                File saveDir = new File(saveDirPath);
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // 开启任务
        running = true;
        // Clearing running beforehand undoes a cancel from an earlier run. The gate then runs one
        // of the two runnables, which pick the full batch or the confirmation dialog.
        compressTaskRunner.runIfLoggedInOrElse(new Runnable() {
            @Override
            public void run() {
                onCompressDone(true);
            }
        }, new Runnable() {
            @Override
            public void run() {
                onCompressDone(false);
            }
        }, "MultipleCompressActivity");
    }

    /**
     * Blue frame, icon tint and text when EXIF is kept; grey when it is not.
     */
    private void refreshExifView() {
        if (keepExif) {
            exifOptionLy.setBackgroundResource(R.drawable.shape_bg_radius20_stroke_blue);
            exifCheckIv.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            exifTv.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            exifOptionLy.setBackgroundResource(R.drawable.shape_bg_radius20_stroke_gray);
            exifCheckIv.setColorFilter(getResources().getColor(R.color.color_6e818f), PorterDuff.Mode.SRC_IN);
            exifTv.setTextColor(getResources().getColor(R.color.color_6e818f));
        }
    }

    /**
     * Binds every view and listener and creates the gate, dialogs and saver. setupDefaults depends
     * on all of these fields, so initView must run before it.
     */
    private void initView() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();
        
        
        ((TextView)findViewById(R.id.tvTitle)).setText("");
        // The five ratio and four quality rows are bound here and share this activity as their
        // click listener; onClick maps each row to its index.
        ratioLy1 = findViewById(R.id.ratio_ly1);
        ratioLy2 = findViewById(R.id.ratio_ly2);
        ratioLy3 = findViewById(R.id.ratio_ly3);
        ratioLy4 = findViewById(R.id.ratio_ly4);
        ratioLy5 = findViewById(R.id.ratio_ly5);
        qualityLy1 = findViewById(R.id.quality_ly1);
        qualityLy2 = findViewById(R.id.quality_ly2);
        qualityLy3 = findViewById(R.id.quality_ly3);
        qualityLy4 = findViewById(R.id.quality_ly4);
        ratioTv1 = findViewById(R.id.ratio_tv1);
        ratioTv2 = findViewById(R.id.ratio_tv2);
        ratioTv3 = findViewById(R.id.ratio_tv3);
        ratioTv4 = findViewById(R.id.ratio_tv4);
        ratioTv5 = findViewById(R.id.ratio_tv5);
        qualityTv1 = findViewById(R.id.quality_tv1);
        qualityTv2 = findViewById(R.id.quality_tv2);
        qualityTv3 = findViewById(R.id.quality_tv3);
        qualityTv4 = findViewById(R.id.quality_tv4);
        ratioLy1.setOnClickListener(this);
        ratioLy2.setOnClickListener(this);
        ratioLy3.setOnClickListener(this);
        ratioLy4.setOnClickListener(this);
        ratioLy5.setOnClickListener(this);
        qualityLy1.setOnClickListener(this);
        qualityLy2.setOnClickListener(this);
        qualityLy3.setOnClickListener(this);
        qualityLy4.setOnClickListener(this);
        findViewById(R.id.back_ly).setOnClickListener(this);
        findViewById(R.id.start_ly).setOnClickListener(this);
        oldImgInfoTv = findViewById(R.id.oldimg_info_tv);
        newImgInfoTv = findViewById(R.id.newimg_info_tv);
        nextBtnTv = findViewById(R.id.nextBtnTv);
        banner = findViewById(R.id.banner);
        
        diySizeTitleLy = findViewById(R.id.diysize_title_ly);
        diyRatioInputLy = findViewById(R.id.diyratio_input_ly);
        cropWidthEt = findViewById(R.id.crop_width_et);
        cropHeightEt = findViewById(R.id.crop_height_et);
        savePathTv = findViewById(R.id.savePathTv);
        editPathLy = findViewById(R.id.editPath);
        editPathLy.setOnClickListener(this);
        savePathLy = findViewById(R.id.savePathLy);
        LinearLayout helpLy = findViewById(R.id.help_ly);
        helpLy.setVisibility(View.VISIBLE);
        // The help link opens a task list for one specific channel value and a course page for all
        // other channels.
        helpLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 如果是vivo渠道包
                String marketType = ChannelUtils.getChannel();
                if ("vivo".equals(marketType)) {
                    Intent intent = new Intent(MultipleCompressActivity.this, TaskVipListActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(MultipleCompressActivity.this, FollowGzhCourseActivity.class);
                startActivity(intent);
            }
        });

        // The gate needs this activity attached before startCompress can use it.
        compressTaskRunner = new VipGate();
        compressTaskRunner.attachActivity(this);

        exifOptionLy = findViewById(R.id.option_exif_ly);
        exifCheckIv = findViewById(R.id.option_exif_check_iv);
        exifTv = findViewById(R.id.option_exif_tv);
        exifOptionLy.setOnClickListener(this);

        // The confirm path compresses only the first nine images; the cancel path hands off to
        // AdUtils.
        exifDialog = new ConfirmDialog(MultipleCompressActivity.this, "");
        exifDialog.setClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onConfirm() {
                // 压缩
                compressAll(false);
            }

            @Override
            public void cancel() {
                AdUtils.onDialogCancel();
            }
        });

        // One saver instance is reused for every image saved to the gallery during a batch.
        mediaSaver = new MediaSaver();
    }
    // 更新压缩后图片预览以及尺寸信息
    private void updateNewImagePreview() {
        // With the custom ratio chosen, an empty width or height skips the preview entirely,
        // leaving the previous preview info in place.
        String cropWidth = cropWidthEt.getText().toString().trim();
        String cropHeight = cropHeightEt.getText().toString().trim();
        if (ratioIndex == 3) {
            if (TextUtils.isEmpty(cropWidth)) {
                return;
            }
            if (TextUtils.isEmpty(cropHeight)) {
                return;
            }
        }
        // The spinner is dismissed in onNext or onError; an empty imagePaths makes get(0) throw
        // inside the task, which ends in onError.
        LoadingDialog.show(this, "");

        // 压缩第一张图片用于预览
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // Only the first image is compressed for the preview, using the current ratio and
                // quality.
                String newPath = compressToCacheDir(imagePaths.get(0));
                e.onNext(newPath);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(String newPath) {
                try {
                    LoadingDialog.dismiss();
                    // An empty path means the preview compression failed, and the new image info
                    // is left unchanged.
                    if (!TextUtils.isEmpty(newPath)) {
                        File file = new File(newPath);
                        int[] wh = ImageUtils.getImageSize(newPath);
                        showNewImageInfo(wh[0], wh[1], file.length());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                try {
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    // 将图片压缩到一个cache文件夹，并返回文件保存新位置
    private String compressToCacheDir(String path) {
        // Compresses one image into the private compress_dir folder with the current settings and
        // returns the new path, or an empty string on failure. It decodes the file without
        // rotation, unlike compressOne.
        boolean result = false;

        String newPath = "";
        try {
            // 得到原来图片的宽高
            int[] wh = ImageUtils.getImageSize(path);
            // Quality starts at 100 and stays there if qualityIndex matches none of the four
            // cases.
            int bitmapWidth=0,bitmapHeight=0,quality=100,oldWidth = wh[0],oldHeight = wh[1];

            // 判断压缩的是原尺寸，还是按照比例的尺寸
            if (ratioIndex == 0) {
                bitmapWidth = wh[0];
                bitmapHeight = wh[1];

            } else if (ratioIndex == 1) {
                // 原尺寸的80%
                bitmapWidth = (int) (0.8 * oldWidth);
                // Height keeps the aspect ratio using integer arithmetic; for example, 4000x3000
                // at 80% gives width 3200 and height 3200*3000/4000 = 2400.
                bitmapHeight = bitmapWidth * oldHeight / oldWidth;
            } else if (ratioIndex == 2) {
                // 原尺寸的50%
                bitmapWidth = (int) (0.5 * oldWidth);
                bitmapHeight = bitmapWidth * oldHeight / oldWidth;
            } else if (ratioIndex == 3) {
                String cropWidth = cropWidthEt.getText().toString().trim();
                String cropHeight = cropHeightEt.getText().toString().trim();
                bitmapWidth = Integer.parseInt(cropWidth);
                bitmapHeight = Integer.parseInt(cropHeight);

            } else if (ratioIndex == 4) {
                // 原尺寸的30%
                bitmapWidth = (int) (0.3 * oldWidth);
                // Example at 30%: 1001x500 gives width (int)300.3 = 300 and height 300*500/1001 =
                // 149, because integer division drops the fraction.
                bitmapHeight = bitmapWidth * oldHeight / oldWidth;
            }

            // 判断压缩质量
            if (qualityIndex == 0) {
                // Quality values map as 0→90, 1→80, 2→50 and 3→30.
                quality = 90;
            } else if (qualityIndex == 1) {
                quality = 80;
            } else if (qualityIndex == 2) {
                quality = 50;
            } else if (qualityIndex == 3) {
                quality = 30;
            }

            // 缓存文件夹
            String compressDir = DeviceInfoUtils.getFilesDirPath(AppAplication.getInstance()) + "/compress_dir/";
            // The folder is created if it is missing.
            File parentDir = new File(compressDir);
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }

            // 清空目录
            File dirFile = new File(compressDir);
            // Emptying the folder first keeps at most one preview file in compress_dir at a time.
            File[] files = dirFile.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }

            // The millisecond timestamp name gives each preview a new file path.
            newPath = compressDir + System.currentTimeMillis() + ".jpg";
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // At original size the bitmap is only re-encoded as JPEG; every other ratio is scaled
            // to the computed width and height first.
            if (ratioIndex == 0) {
                result = ImageUtils.saveJpeg(bitmap, quality, newPath);
            } else {
                result = ImageUtils.scaleAndSaveBitmap(bitmap, bitmapWidth, bitmapHeight, quality, newPath);
            }

            // On failure the method returns before recycling the bitmap.
            if (!result)
                return "";
            if (bitmap != null)
                bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return newPath;
    }
    // 压缩一张图片到cache对应文件夹
    private String compressOne(String path) {
        // Compresses one image with the current settings and writes it to its destination. It
        // returns "success", or an empty string when writing fails or any exception is thrown,
        // which compressAll treats as a batch failure.
        String result = "success";
        try {
            // 得到原来图片的宽高
            int[] wh = ImageUtils.getImageSize(path);
            // The size and quality rules match compressToCacheDir; for example, 2000x1500 at 50%
            // gives 1000x750.
            int bitmapWidth=0,bitmapHeight=0;
            // 旧图宽高
            int oldWidth = wh[0];
            int oldHeight = wh[1];
            int quality = 100;

            // 判断压缩的是原尺寸，还是按照比例的尺寸
            if (ratioIndex == 0) {
                bitmapWidth = wh[0];
                bitmapHeight = wh[1];
            } else if (ratioIndex == 1) {
                // 原尺寸的80%
                bitmapWidth = (int) (0.8 * oldWidth);
                // Integer math keeps the aspect ratio, the same way as in the preview.
                bitmapHeight = bitmapWidth * oldHeight / oldWidth;
            } else if (ratioIndex == 2) {
                // 原尺寸的50%
                bitmapWidth = (int) (0.5 * oldWidth);
                bitmapHeight = bitmapWidth * oldHeight / oldWidth;
            } else if (ratioIndex == 3) {
                String cropWidth = cropWidthEt.getText().toString().trim();
                String cropHeight = cropHeightEt.getText().toString().trim();
                bitmapWidth = Integer.parseInt(cropWidth);
                bitmapHeight = Integer.parseInt(cropHeight);
            } else if (ratioIndex == 4) {
                // 原尺寸的30%
                bitmapWidth = (int) (0.3 * oldWidth);
                // Same 30% rule as the preview.
                bitmapHeight = bitmapWidth * oldHeight / oldWidth;
            }

            // 判断压缩质量
            if (qualityIndex == 0) {
                quality = 90;
            } else if (qualityIndex == 1) {
                quality = 80;
            } else if (qualityIndex == 2) {
                quality = 50;
            } else if (qualityIndex == 3) {
                quality = 30;
            }

            // 缓存文件夹
            String compressDir = DeviceInfoUtils.getFilesDirPath(AppAplication.getInstance()) + "/zipcache/";
            // The zipcache folder is created even in directory mode, where it is not used as the
            // output.
            File parentDir = new File(compressDir);
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }

            // Directory mode writes into the chosen folder; every other mode writes into zipcache.
            String outDir = "";
            // 保存路径
            if (isDirCompress()) {
                outDir = savePathTv.getText().toString().trim();
            } else {
                outDir = compressDir;
            }

            // 处理图片压缩后的路径
            String baseName = FilePathUtils.getFileNameWithoutExtension(path)+".jpg";
            // Paths are concatenated directly, so outDir must end with a separator, as the
            // zipcache path and the default directory do. Output is always named after the source
            // with a ".jpg" extension, so two sources with the same base name write to the same
            // output file, and the later one replaces the earlier.
            String outPath = outDir + baseName;
            // The bitmap is loaded through ImageUtils.loadRotated, while the preview decodes with
            // BitmapFactory.decodeFile.
            Bitmap bitmap = ImageUtils.loadRotated(path);
            boolean compressed;
            // Original size re-encodes as JPEG only; other ratios scale first.
            if (ratioIndex == 0) {
                compressed = ImageUtils.saveJpeg(bitmap, quality, outPath);
            } else {
                compressed = ImageUtils.scaleAndSaveBitmap(bitmap, bitmapWidth, bitmapHeight, quality, outPath);
            }
            // On failure the method returns before the bitmap is recycled or any EXIF data is
            // copied.
            if (!compressed){
                return "";
            }
            bitmap.recycle();
            // 进行exif信息恢复
            if (keepExif) {
                // EXIF data is copied after the JPEG is written, from the source file onto the
                // output file.
                ExifHelper.copyExifAttributes(path, outPath);
            }
            // Zip and directory modes stop here, because their files are already where they need
            // to be; zip mode packs zipcache after the loop.
            if (isZipMode() || isDirCompress()) {
                return result;
            }
            // 保存到 compress 目录内
            String baseDirPath = DeviceInfoUtils.getDcimDirPath();
            // In the plain batch mode the zipcache output is also saved to the gallery under DCIM
            // "compress", with the same ".jpg" name; clearZipCache does nothing in this mode, so
            // the zipcache copy stays.
            String suffix = FilePathUtils.getExtension(outPath);
            
            String expectPath = baseDirPath + "compress/"+ FilePathUtils.getFileNameWithoutExtension(outPath)+".jpg";
            mediaSaver.saveToGallery(suffix, outPath, expectPath, baseDirPath, "compress", true, true);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a custom size that cannot be parsed, turns into an empty
            // result for this image.
            result="";
        }
        return result;
    }
    
    /**
     * 将选中的所有图片打包为 zip 并保存到 zip 目录
     */
    private void packListToZip() {
        // 1) 目标目录
        String zipDirPath = DeviceInfoUtils.getPicturesDirPath() + "/zip/";

        // Zips the original selected files, not compressed copies, into a timestamped "pack_"
        // archive under the pictures "zip" folder.
        File dir = new File(zipDirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The "pack_" prefix separates these archives from the "compress_" ones made by
        // packCacheToZip in the same folder.
        String zipPath = zipDirPath + "pack_" + TimeUtils.getTimeStamp() + ".zip";

        // 2) 打包
        ZipUtils.zipFiles(imagePaths, zipPath);

        // 3) 入库 + 删除源文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Records the path returned by MediaStoreUtils.saveToMediaStore on Android 11 and
            // later, then deletes the local zip; the result of ZipUtils.zipFiles is not checked
            // before this step.
            saveFileRecord(MediaStoreUtils.saveToMediaStore(
                    AppAplication.instance, zipPath, zipPath, "zip"
            ));
            FileIoUtil.deleteFile(zipPath);
        } else {
            saveFileRecord(zipPath);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Accepts a directory only for request 203 with returned data; the result code is not
        // checked, and an empty path keeps the current text.
        if (requestCode == 203 && data != null) {
            // 说明已经选择保存路径了
            try {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // The chooser returns the selected folder in the "data" extra; it replaces the
                    // text that compressOne later uses as the output folder.
                    String dirPath = bundle.getString("data", "");
                    if (!TextUtils.isEmpty(dirPath)) {
                        savePathTv.setText(dirPath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Each guarded case returns early when isRepeatAction reports true for that view id. The
        // back and EXIF toggle cases have no guard.
        switch (v.getId()) {
            case R.id.editPath:
                if (DeviceInfoUtils.isRepeatAction(v.getId())) {
                    return;
                }
                chooseSaveDir();
                break;
            case R.id.ratio_ly1:
                if (DeviceInfoUtils.isRepeatAction(id)) {
                    return;
                }
                // Buttons map in order: ratio_ly1 is 0 (original), ratio_ly2 is 1 (80%), ratio_ly3
                // is 2 (50%); each change also refreshes the preview.
                selectRatio(0);
                updateNewImagePreview();
                break;
            case R.id.ratio_ly2:
                if (DeviceInfoUtils.isRepeatAction(id)) {
                    return;
                }
                selectRatio(1);
                updateNewImagePreview();
                break;
            case R.id.ratio_ly3:
                if (DeviceInfoUtils.isRepeatAction(id)) {
                    return;
                }
                selectRatio(2);
                updateNewImagePreview();
                break;
            case R.id.ratio_ly4:
                if (DeviceInfoUtils.isRepeatAction(id)) {
                    return;
                }
                // ratio_ly4 selects index 3, the custom size. Its preview is skipped until both
                // width and height fields hold text.
                selectRatio(3);
                updateNewImagePreview();
                break;

            case R.id.ratio_ly5:
                if (DeviceInfoUtils.isRepeatAction(id)) {
                    return;
                }
                // ratio_ly5 selects index 4, the 30% scale.
                selectRatio(4);
                updateNewImagePreview();
                break;
            case R.id.quality_ly1:
                if (DeviceInfoUtils.isRepeatAction(id)) {
                    return;
                }
                selectQuality(0);
                updateNewImagePreview();
                break;
            case R.id.quality_ly2:
                if (DeviceInfoUtils.isRepeatAction(id)) {
                    return;
                }
                selectQuality(1);
                updateNewImagePreview();
                break;
            case R.id.quality_ly3:
                if (DeviceInfoUtils.isRepeatAction(id)) {
                    return;
                }
                selectQuality(2);
                updateNewImagePreview();
                break;
            case R.id.quality_ly4:
                if (DeviceInfoUtils.isRepeatAction(id)) {
                    return;
                }
                selectQuality(3);
                updateNewImagePreview();
                break;
            case R.id.back_ly:
                finish();
                break;
            case R.id.option_exif_ly:
                // The toggle takes effect at once and is saved, so a batch already running picks
                // up the new value for the images it has not yet processed.
                keepExif = !keepExif;
                SpUtils.put(this, PREF_KEEP_EXIF, keepExif);
                refreshExifView();
                break;
            case R.id.start_ly:
                // 开始处理
                if (DeviceInfoUtils.isRepeatAction(id)) {
                    return;
                }
                startCompress();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_compress);
        // imagePaths must be filled before initView and setupDefaults, because both the banner and
        // the preview read from it.
        readIntentData();
        initView();
        // 显示默认数据
        setupDefaults();
       
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Clearing running stops the loop at its next check, and dispose stops delivery to
            // this destroyed screen; an image already being compressed still finishes.
            running = false;
            compressTaskRunner.release();
            // 停止后台循环并取消 Rx 任务
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 删除所有缓存的图片
     */
    private void clearZipCache() {
        // Deletes the files in the internal zipcache folder, but only in zip mode; every other
        // mode returns at once.
        try {
            // 如果不是压缩打包模式，则直接返回
            if (!isZipMode()) {
                return;
            }
            String cacheRootPath = DeviceInfoUtils.getFilesDirPath(AppAplication.getInstance());
            // 缓存文件夹
            String compressDir = cacheRootPath + "/zipcache/";

            // A missing folder means there is nothing to delete.
            File file = new File(compressDir);
            if (!file.exists()) {
                return;
            }
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    File itemFile = files[i];
                    // Subdirectories and their contents are left in place; only top-level files
                    // are deleted.
                    if (itemFile.isDirectory()) {
                        continue;
                    }
                    itemFile.delete();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
