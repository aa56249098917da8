/*
 * Shows one processed image, with its pixel size and file size, and loads an ad below it; the
 * image's path, mode, name tag and original name arrive as intent extras. onCreate reads the
 * extras, then finds the views, then fills them, so readIntentExtras must run first and initView
 * before initData. Tapping next runs exportImage, which makes saveImage copy the image into the
 * DCIM folder on an IO thread. Back on the main thread, a non-empty result posts a finish event,
 * opens OutputListActivity and closes this screen, while an empty one only shows a toast.
 */
package com.dravedex.imageking.ui.preview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.MessageEvent;
import com.dravedex.imageking.ui.export.OutputListActivity;
import com.dravedex.imageking.ui.preview.utils.GlideImageEngine;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.FileIoUtil;
import com.dravedex.imageking.utils.ImageUtils;
import com.dravedex.imageking.utils.FilePathUtils;
import com.dravedex.imageking.utils.ToastUtils2;

import org.greenrobot.eventbus.EventBus;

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
 * 处理后图片的预览与导出
 */
public class ImgPreviewActivity extends BaseActivity implements View.OnClickListener {

    private ImageView previewImage;
    private TextView infoText;

    /**
     * Path of the image that is shown and exported; it stays empty until readIntentExtras finds a
     * data extra.
     */
    private String imagePath = "";
    /**
     * Processing mode from the inType extra, which saveImage turns into the type passed to the
     * gallery save.
     */
    private String mode = "";
    /**
     * When not empty, saveImage adds it in parentheses after the exported file name.
     */
    private String nameTag = "";
    private String originName = "";

    /**
     * Created in initData and left null if its constructor throws, which is why onDestroy checks
     * it first.
     */
    private ad.ExpressAdHelper adLoader;
    private FrameLayout adContainer;
    private View adDivider;
    private media.MediaSaver mediaSaver;
    // the export under way; disposed when the screen goes, so it starts no screen from a gone one
    private Disposable exportTask;

    /**
     * Copies the image into the DCIM folder under a built name and returns the new path, or an
     * empty string when the extension or formatted size is empty or any step throws; exportImage
     * treats an empty result as failure. The name is originName, or the current time in
     * milliseconds when that is empty, then "(nameTag)" if a tag is set, then the source
     * extension, so originName "photo", nameTag "crop" and a .jpg source give "photo(crop).jpg".
     */
    private String saveImage() {
        String result = "";
        try {
            String suffix = FilePathUtils.getExtension(this.imagePath);
            String sizeText = FileIoUtil.formatFileSize(new File(this.imagePath).length());
            if (TextUtils.isEmpty(suffix) || TextUtils.isEmpty(sizeText) || TextUtils.isEmpty(this.imagePath)) {
                return result;
            }
            // slim, crop and rotate map to compress, crop and rotate; an empty mode, the default
            // when no inType extra is given, maps to black, and any other mode gives an empty
            // type.
            String type = "slim".equals(this.mode) ? "compress"
                    : "crop".equals(this.mode) ? "crop"
                    : "rotate".equals(this.mode) ? "rotate"
                    : "".equals(this.mode) ? "black" : "";
            String dir = DeviceInfoUtils.getDcimDirPath();
            File file = new File(dir);
            // The folder tree is created first so the save has a target; the result of mkdirs is
            // not checked.
            if (!file.exists()) {
                file.mkdirs();
            }
            String fileName = "" + System.currentTimeMillis();
            if (!TextUtils.isEmpty(this.originName)) {
                fileName = this.originName;
            }
            if (!TextUtils.isEmpty(this.nameTag)) {
                fileName = fileName + "(" + this.nameTag + ")";
            }
            fileName = fileName + "." + suffix;
            // Folder and name are joined with no separator added, so the full path relies on dir
            // ending in one.
            String outputPath = dir + fileName;
            this.mediaSaver.saveToGallery(suffix, this.imagePath, outputPath, dir, type, true, true);
            result = outputPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each extra defaults to an empty string, and with no extras at all the fields keep their
     * empty initial values, so later code sees empty strings rather than null.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.mode = extras.getString("inType", "");
            this.imagePath = extras.getString("data", "");
            this.nameTag = extras.getString("nameTag", "");
            this.originName = extras.getString("originName", "");
        }
    }

    /**
     * Needs the views from initView and the path from readIntentExtras. The ad helper gets the
     * container, the divider view and 0; if creating or loading it fails, the error is only logged
     * and the image still shows.
     */
    private void initData() {
        showImageInfo();
        loadImage();
        try {
            this.adLoader = new ad.ExpressAdHelper(this, this, this.adContainer, this.adDivider, 0);
            this.adLoader.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isCropMode() {
        return "crop".equals(this.mode);
    }

    /**
     * Glide loads a file URI built from imagePath into the preview view; errors are only logged
     * and leave the view empty.
     */
    private void loadImage() {
        try {
            Glide.with(this)
                    .load("file:///" + this.imagePath)
                    .into(this.previewImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a loading dialog, runs saveImage on an IO thread and handles its single result on the
     * main thread. The subscription is kept in exportTask so that onDestroy can dispose it while a
     * save is still running.
     */
    private void exportImage() {
        loading.LoadingDialog.show(this, "");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // saveImage catches its own exceptions, so the normal outcome is one emitted path,
                // empty on failure, followed by completion.
                emitter.onNext(saveImage());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        exportTask = disposable;
                    }

                    @Override
                    public void onNext(String path) {
                        try {
                            loading.LoadingDialog.dismiss();
                            // An empty path means saveImage bailed out or failed, so the user
                            // stays on this screen and only sees a toast.
                            if (TextUtils.isEmpty(path)) {
                                ToastUtils2.show(AppAplication.getInstance(),
                                        "");
                            } else {
                                // Posts a finish MessageEvent on the default EventBus, then opens
                                // the output list with inType showInsertScreen and finishes this
                                // screen.
                                EventBus.getDefault().post(new MessageEvent("finish"));
                                Intent intent = new Intent(ImgPreviewActivity.this, OutputListActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("inType", "showInsertScreen");
                                intent.putExtras(bundle);
                                ImgPreviewActivity.this.startActivity(intent);
                                ImgPreviewActivity.this.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // An error only hides the dialog and shows no message.
                        try {
                            loading.LoadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sets up the immersive status bar, wires back and next to onClick, looks up the views and
     * creates the MediaSaver that saveImage later uses.
     */
    private void initView() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();
        ((TextView) findViewById(R.id.tvTitle)).setText("");
        findViewById(R.id.back_ly).setOnClickListener(this);
        findViewById(R.id.next_ly).setOnClickListener(this);
        this.infoText = findViewById(R.id.img_info_tv);
        this.previewImage = findViewById(R.id.preview_iv);
        this.adContainer = findViewById(R.id.express_container);
        this.adDivider = findViewById(R.id.line);
        this.mediaSaver = new media.MediaSaver();
    }

    /**
     * Reads the pixel dimensions through ImageUtils and the formatted file length, then shows both
     * in the info text; any failure leaves the text unchanged.
     */
    private void showImageInfo() {
        try {
            int[] size = ImageUtils.getImageSize(this.imagePath);
            String sizeText = FileIoUtil.formatFileSize(new File(this.imagePath).length());
            this.infoText.setText("" + size[0] + "" + size[1] + " " + sizeText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens PictureSelector's external preview on a one-item list built from imagePath, starting
     * at index 0, with Glide as the image engine.
     */
    private void openPreview() {
        try {
            if (TextUtils.isEmpty(this.imagePath)) {
                ToastUtils2.show(AppAplication.getInstance(),
                        "图片不存在,请重新打开页面重试!");
            }
            List<LocalMedia> list = new ArrayList<>();
            LocalMedia media = new LocalMedia();
            media.setRealPath(this.imagePath);
            media.setPath(this.imagePath);
            list.add(media);
            PictureSelector.create(this)
                    .themeStyle(R.style.picture_default_style)
                    .isNotPreviewDownload(false)
                    .imageEngine(GlideImageEngine.getInstance())
                    .openExternalPreview(0, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_ly:
                finish();
                break;
            case R.id.next_ly:
                // A repeat tap on next, as judged by DeviceInfoUtils for this view id, is ignored
                // so two exports do not start.
                if (DeviceInfoUtils.isRepeatAction(view.getId())) {
                    return;
                }
                exportImage();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        readIntentExtras();
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        // Either field may still be null: the ad helper if its creation threw, the export task if
        // next was never tapped.
        try {
            if (this.adLoader != null) {
                this.adLoader.destroy();
            }
            if (this.exportTask != null) {
                this.exportTask.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
