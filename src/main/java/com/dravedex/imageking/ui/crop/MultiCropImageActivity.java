/*
 * Lets the user pick a crop shape (square, 16:9, 9:16 or custom), shows the selected images in a
 * banner, and opens CropRectActivity on the first image to choose a region. The offsets and size
 * that come back are then cut from each selected image on an io thread and saved as JPEGs. The
 * saved files are registered with the media store, and the page then opens OutputListActivity.
 * selectRatio sets ratio; startCrop turns it into cWidth, cHeight and batchCrop, which
 * onActivityResult and cropAndSave read after the crop screen returns. onCreate must fill
 * selectList and bind the views before setupPage, because the banner, the image info and the
 * default ratio tab all use them.
 */
package com.dravedex.imageking.ui.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.entity.LocalMedia;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.MessageEvent;
import com.dravedex.imageking.service.VipGate;
import com.dravedex.imageking.dialog.ConfirmDialog;
import com.dravedex.imageking.ui.compress.adapter.BannerImageAdapter;
import com.dravedex.imageking.ui.export.OutputListActivity;
import com.dravedex.imageking.ui.gzh.FollowGzhCourseActivity;
import com.dravedex.imageking.ui.gzh.TaskVipListActivity;
import com.dravedex.imageking.ui.preview.ImgPreviewActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.FileIoUtil;
import com.dravedex.imageking.utils.FilePathUtils;
import com.dravedex.imageking.utils.ImageUtils;
import com.dravedex.imageking.utils.MediaStoreUtils;
import com.dravedex.imageking.utils.ToastUtils2;
import com.yalantis.ucrop.UCrop;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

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

import loading.LoadingDialog;
import ad.AdUtils;
import channel.ChannelUtils;
import media.MediaSaver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MultiCropImageActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout ratio_ly1, ratio_ly2, ratio_ly3, ratio_ly4;
    private TextView ratio_tv1, ratio_tv2, ratio_tv3, ratio_tv4;
    private TextView img_info_tv;

    //选择比例标题   选择比例输出
    private LinearLayout diyratio_title_ly, diyratio_input_ly;
    private EditText crop_width_et, crop_height_et;
    /**
     * Tab index chosen by selectRatio: 0 square, 1 is 16:9, 2 is 9:16, 3 custom. Until a tab is
     * picked it is -1, and startCrop then falls back to aspect -1 and a 100x100 region.
     */
    private int ratio = -1;
    private Banner banner;
    private List<LocalMedia> selectList;
    private ConfirmDialog mDialog;
    private String units = "";

    private String fromTag = "";
    /**
     * cWidth and cHeight hold the region size worked out in startCrop from the first image's
     * pixels; cropAndSave uses them to rescale the returned rectangle for every image.
     */
    private int cWidth = 0;//裁剪区域的宽度
    private int cHeight = 0;//裁剪区域的高度
    /**
     * Kept in a field because the flag must survive the startActivityForResult round trip to
     * onActivityResult.
     */
    private boolean batchCrop = false;//是否批量裁剪

    private MediaSaver mediaSaver;
    private VipGate gateHelper;
    // 批量裁剪任务的订阅
    private Disposable disposable;

    private void unregisterEventBus() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
     *   展示 Banner 示例，
     * */
    private void showBannerPreview() {
        //处理 Uri 为RealPath
        if (selectList == null || selectList.size() <= 0) {
            ToastUtils2.show(AppAplication.getInstance(), "");
            return;
        }
        LoadingDialog.show(this, "");
        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> e) throws Exception {
                List<String> data = new ArrayList<>();
                try {
                    // If reading a path throws, the paths gathered so far are still emitted, so
                    // the banner may show fewer images than were selected.
                    for (int i = 0; i < selectList.size(); i++) {
                        data.add(selectList.get(i).getRealPath());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                e.onNext(data);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<String> data) {
                        try {
                            LoadingDialog.dismiss();
                            // The lifecycle observer ties the banner's autoplay to this activity,
                            // so it pauses and stops with the page.
                            banner.addBannerLifecycleObserver(MultiCropImageActivity.this)//添加生命周期观察者
                                    .setAdapter(new BannerImageAdapter(data))
                                    .setIndicator(new CircleIndicator(MultiCropImageActivity.this)).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            LoadingDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }


                    @Override
                    public void onComplete() {

                    }
                });
    }


    private void initView() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();
        ((TextView) findViewById(R.id.tvTitle)).setText("");

        ratio_ly1 = findViewById(R.id.ratio_ly1);
        ratio_ly2 = findViewById(R.id.ratio_ly2);
        ratio_ly3 = findViewById(R.id.ratio_ly3);
        ratio_ly4 = findViewById(R.id.ratio_ly4);

        ratio_tv1 = findViewById(R.id.ratio_tv1);
        ratio_tv2 = findViewById(R.id.ratio_tv2);
        ratio_tv3 = findViewById(R.id.ratio_tv3);
        ratio_tv4 = findViewById(R.id.ratio_tv4);

        ratio_ly1.setOnClickListener(this);
        ratio_ly2.setOnClickListener(this);
        ratio_ly3.setOnClickListener(this);
        ratio_ly4.setOnClickListener(this);


        findViewById(R.id.back_ly).setOnClickListener(this);
        findViewById(R.id.next_ly).setOnClickListener(this);

        img_info_tv = findViewById(R.id.img_info_tv);
        diyratio_title_ly = findViewById(R.id.diyratio_title_ly);
        diyratio_input_ly = findViewById(R.id.diyratio_input_ly);

        crop_width_et = findViewById(R.id.crop_width_et);
        crop_height_et = findViewById(R.id.crop_height_et);


        banner = findViewById(R.id.banner);

        LinearLayout help_ly = findViewById(R.id.help_ly);//帮助.
        help_ly.setVisibility(View.VISIBLE);
        help_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The channel name chooses which help screen opens.
                if ("vivo".equals(ChannelUtils.getChannel())) {
                    startActivity(new Intent(MultiCropImageActivity.this, TaskVipListActivity.class));
                } else {
                    startActivity(new Intent(MultiCropImageActivity.this, FollowGzhCourseActivity.class));
                }

            }
        });

        gateHelper = new VipGate();
        gateHelper.attachActivity(this);

        mDialog = new ConfirmDialog(this, "");
        // Confirm goes through openCropper(false), so the later crop handles at most the first six
        // images; cancel only shows an ad.
        mDialog.setClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onConfirm() {
                openCropper(MultiCropImageActivity.this, false);
            }

            @Override
            public void cancel() {
                AdUtils.showAd();
            }
        });

        mediaSaver = new MediaSaver();

    }

    /*
     *   裁剪当前图片
     * */

    private String cropAndSave(int offsetX, int offsetY, int imageWidth, int imageHeight, String filepath) {
        try {

            // The file name is appended without a separator, so the directory path from
            // getDcimDirPath is expected to end with one. Inputs that share a base name map to the
            // same output path.
            String outDirPath = DeviceInfoUtils.getDcimDirPath();
            File outDir = new File(outDirPath);
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
            String outFileName = FilePathUtils.getFileNameWithoutExtension(filepath) + ".jpg";
            String outFilePath = outDirPath + outFileName;

            Bitmap sourceBitmap = ImageUtils.loadRotated(filepath);

            //检测选取的图片大小是否比实际区域大,是的话按原图比例换算选取区域
            if (cWidth > 0 && cHeight > 0) {
                if (cWidth > imageWidth || cHeight > imageHeight) {
                    //根据原图
                    int x = cWidth * offsetX / imageWidth;
                    int y = cHeight * offsetY / imageHeight;
                    if (x + cWidth > sourceBitmap.getWidth()) {
                        x = sourceBitmap.getWidth() - cWidth;
                    }
                    if (y + cHeight > sourceBitmap.getHeight()) {
                        y = sourceBitmap.getHeight() - cHeight;
                    }
                    imageWidth = cWidth;
                    imageHeight = cHeight;
                    offsetX = x;
                    offsetY = y;
                }
            }
            //创建一个bitmap，从原始位sourceBitmap定宽（w）和高（h）的区域截取出来
            Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, offsetX, offsetY, imageWidth, imageHeight);
            boolean isOk = ImageUtils.saveJpeg(bitmap, 90, outFilePath);
            // The bitmaps are recycled only once the JPEG (quality 90) has been written.
            if (isOk) {
                sourceBitmap.recycle();
                bitmap.recycle();
                //重新刷新媒体库
                String suffix = FilePathUtils.getExtension(outFilePath);
                String size = FileIoUtil.formatFileSize(new File(outFilePath).length());
                // From Android 11 the file goes through MediaSaver; older versions insert the
                // media store row directly, with the formatted size.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    mediaSaver.saveToGallery(suffix, outFilePath,
                            outFilePath, outDirPath, "crop", true, true);
                } else {
                    MediaStoreUtils.insertMediaInfo(outFileName, suffix, outFilePath, size, outFilePath);
                }
                // Only whether this string is empty matters to cropAllImages.
                return "success";
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void readIntentData() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            // selectList stays null when the intent has no extras; showBannerPreview and
            // showImageInfo check for that, and startCrop's catch shows an error toast.
            selectList = data.getParcelableArrayList("data");
        }
    }
    /**
     * Static forwarders let the anonymous dialog and gate callbacks reach the private instance
     * methods.
     */
    public static void openCropper(MultiCropImageActivity activity, boolean flag) {
        activity.startCrop(flag);
    }

    public static void confirmCrop(MultiCropImageActivity activity, boolean useAdPositive) {
        activity.handleCropConfirm(useAdPositive);
    }

    private void setupPage() {
        // Square is the default tab; this needs the ratio views bound by initView.
        selectRatio(0);
        //显示图片信息
        showImageInfo();
        //显示banner 列表
        showBannerPreview();
    }

    private void registerEventBus() {
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ly:
                finish();
                break;
            case R.id.next_ly:
                // Repeated taps on the same id are ignored, so two crop screens cannot be stacked.
                if (DeviceInfoUtils.isRepeatAction(v.getId()))return;
                // The gate picks one of two callbacks. The first starts a batch crop of every
                // image straight away; the second shows the confirm dialog, which limits the crop
                // to six images.
                gateHelper.runIfLoggedInOrElse(new Runnable() {
                    @Override
                    public void run() {
                        MultiCropImageActivity.confirmCrop(MultiCropImageActivity.this, true);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        MultiCropImageActivity.confirmCrop(MultiCropImageActivity.this, false);
                    }
                }, "MultiCropImageActivity");
                break;
            //比例
            case R.id.ratio_ly1:
                selectRatio(0);
                break;
            case R.id.ratio_ly2:
                selectRatio(1);
                break;
            case R.id.ratio_ly3:
                selectRatio( 2);
                break;
            case R.id.ratio_ly4:
                //自定义输出
                selectRatio(3);
                break;
        }
    }

    /**
     * Fits the chosen shape inside the first image, records that size in cWidth and cHeight, and
     * starts CropRectActivity. The offsets come back through onActivityResult.
     */
    private void startCrop(boolean batch) {
        batchCrop = batch;
        try {
            int aspectX;
            int aspectY;
            //读取宽度和高度
            int[] imageSize = ImageUtils.getImageSize(selectList.get(0).getRealPath());
            int imageWidth = imageSize[0];
            int imageHeight = imageSize[1];
            if (ratio == 0) {
                aspectX = 1;
                aspectY = 1;
                // For a square, the shorter side is used for both sides; 4000x3000 becomes
                // 3000x3000.
                if (imageWidth == imageHeight) {
                    //原始图像长宽相等的裁剪
                } else if (imageWidth > imageHeight) {
                    //原始图像宽大于高的裁剪。限制到 最大高度
                    imageWidth = imageHeight;
                } else {
                    //原始图像宽小于高的裁剪
                    imageHeight = imageWidth;
                }
            } else if (ratio == 1) {
                aspectX = 16;
                aspectY = 9;

                int nWidth = imageWidth;
                // Full width is tried first. For 4000x3000, the height 2250 fits, so the region is
                // 4000x2250. For 2000x1000, the height would be 1125 > 1000, so the region becomes
                // 1777x1000 (integer division truncates).
                int nHeight = imageWidth * 9 / 16;
                if (nHeight > imageHeight) {
                    nWidth = imageHeight * 16 / 9;
                    nHeight = imageHeight;
                }
                imageWidth = nWidth;
                imageHeight = nHeight;
            } else if (ratio == 2) {
                aspectX = 9;
                aspectY = 16;

                int nHeight = imageHeight;
                // This is the mirror of 16:9 with height kept first: 4000x3000 gives 1687x3000.
                // For 1000x2000, the width 1125 > 1000, so the region becomes 1000x1777.
                int nWidth = imageHeight * 9 / 16;
                if (nWidth > imageWidth) {
                    nHeight = imageWidth * 16 / 9;
                    nWidth = imageWidth;
                }
                imageWidth = nWidth;
                imageHeight = nHeight;

            } else if (ratio == 3) {
                // Empty or non-numeric input throws NumberFormatException, which the catch below
                // turns into the error toast.
                imageWidth = Integer.parseInt(crop_width_et.getText().toString().trim());
                imageHeight = Integer.parseInt(crop_height_et.getText().toString().trim());
                aspectX = imageWidth;
                aspectY = imageHeight;
            } else {
                aspectX = -1;
                aspectY = -1;
                imageWidth = 100;
                imageHeight = 100;
            }

            //裁剪输出的缓存文件
            String cachePath = DeviceInfoUtils.getFilesDirPath(AppAplication.getInstance()) + "/crop_out_bitmap_cache.bm";

            UCrop.Options options = new UCrop.Options();
            String sourcePath = selectList.get(0).getRealPath();
            Uri inUri = Uri.fromFile(new File(sourcePath));
            Uri outUri = Uri.fromFile(new File(cachePath));
            options.setToolbarTitle("");
            options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
            options.isOpenWhiteStatusBar(true);
            options.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            options.setHideBottomControls(true);
            options.setRotateEnabled(false);
            Intent intent = new Intent(this, CropRectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(UCrop.EXTRA_INPUT_URI, inUri);
            bundle.putParcelable(UCrop.EXTRA_OUTPUT_URI, outUri);


            //记录裁剪的宽度和高度
            cWidth = imageWidth;
            cHeight = imageHeight;
            // Preset tabs pass a fixed aspect and a max size. The custom tab passes neither and
            // turns on free-style cropping, so the typed width and height only set cWidth and
            // cHeight for the rescale in cropAndSave.
            if (ratio != 3) {
                bundle.putFloat(UCrop.EXTRA_ASPECT_RATIO_X, aspectX);
                bundle.putFloat(UCrop.EXTRA_ASPECT_RATIO_Y, aspectY);
                bundle.putInt(UCrop.EXTRA_MAX_SIZE_X, imageWidth);//用于比例
                bundle.putInt(UCrop.EXTRA_MAX_SIZE_Y, imageHeight);//用于比例
            }
            if (ratio == 3) {
                options.setFreeStyleCropEnabled(true);
            }

            // putAll runs after the explicit extras, so an option using the same key would replace
            // them.
            bundle.putAll(options.getOptionBundle());

            intent.putExtras(bundle);

            // The result comes back to onActivityResult under this same request code.
            startActivityForResult(intent, UCrop.REQUEST_MULTI_CROP);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.show(AppAplication.getInstance(), "未知错误,请重新打开页面尝试!");
        }

    }


    private void showImageInfo() {
        try {
            if (selectList != null && selectList.size() > 0) {
                // Only the first image is described; any read failure is logged and the text is
                // left as it was.
                int[] imageSize = ImageUtils.getImageSize(selectList.get(0).getRealPath());
                //字节大小
                String fileSize = FileIoUtil.formatFileSize(new File(selectList.get(0).getRealPath()).length());
                img_info_tv.setText("" + imageSize[0] + "" + imageSize[1] + " " + fileSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectRatio(int index) {
        ratio = index;

        // The lists are built in tab order, so index i matches the i-th tab and its label.
        List<LinearLayout> linearLayouts = new ArrayList<>();
        linearLayouts.add(ratio_ly1);
        linearLayouts.add(ratio_ly2);
        linearLayouts.add(ratio_ly3);
        linearLayouts.add(ratio_ly4);

        List<TextView> textViews = new ArrayList<>();
        textViews.add(ratio_tv1);
        textViews.add(ratio_tv2);
        textViews.add(ratio_tv3);
        textViews.add(ratio_tv4);

        updateRatioTabs(index, linearLayouts, textViews);
    }

    private void updateRatioTabs(int index, List<LinearLayout> linearLayouts, List<TextView> textViews) {
        for (int i = 0; i < linearLayouts.size(); i++) {
            if (i == index) {
                linearLayouts.get(i).setBackgroundResource(R.drawable.shape_bg_radius25_blue);
                textViews.get(i).setTextColor(getResources().getColor(R.color.white));
            } else {
                linearLayouts.get(i).setBackgroundResource(R.drawable.shape_bg_radius25_f1f5f8);
                textViews.get(i).setTextColor(getResources().getColor(R.color.color_6e818f));
            }
        }
        // The custom width and height inputs are visible only while the custom tab is selected.
        if (index == 3) {
            diyratio_title_ly.setVisibility(View.VISIBLE);
            diyratio_input_ly.setVisibility(View.VISIBLE);
        } else {
            diyratio_title_ly.setVisibility(View.GONE);
            diyratio_input_ly.setVisibility(View.GONE);
        }
    }

    /**
     * true starts a batch crop at once; false asks first through the confirm dialog, whose confirm
     * calls startCrop(false).
     */
    private void handleCropConfirm(boolean batch) {
        if (batch) {
            startCrop(true);
        } else {
            try {
                mDialog.showDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //裁剪图片
    private void cropAllImages(int offsetX, int offsetY, int imageWidth, int imageHeight, boolean batch) {
        // An empty or null list shows a toast and never opens the loading dialog.
        if (selectList == null || selectList.size() <= 0) {
            ToastUtils2.show(AppAplication.getInstance(), "");
            return;
        }
        LoadingDialog.show(this, "");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                String result = "success";
                try {
                    // The same rectangle is applied to every image. A failed image clears result,
                    // but the loop goes on, so other images are still saved even when the run is
                    // reported as failed. An exception thrown here stops the loop for the images
                    // that remain.
                    for (int i = 0; i < selectList.size(); i++) {
                        if (batch) {
                            if (TextUtils.isEmpty(cropAndSave(offsetX, offsetY, imageWidth, imageHeight, selectList.get(i).getRealPath()))) result = "";
                        } else {
                            //非批量裁剪,最多只处理前6张
                            if (i < 6) {
                                if (TextUtils.isEmpty(cropAndSave(offsetX, offsetY, imageWidth, imageHeight, selectList.get(i).getRealPath()))) result = "";
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result = "";
                }

                e.onNext(result);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that onDestroy can drop a result that is still pending.
                        disposable = d;
                    }

                    @Override
                    public void onNext(String data) {
                        try {
                            LoadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On failure the page stays open; on success the output list opens and
                        // this page closes.
                        if (TextUtils.isEmpty(data)) {
                            ToastUtils2.show(AppAplication.getInstance(), "数据为空,裁剪失败,请重新打开页面尝试!");
                            return;
                        }

                        ToastUtils2.show(AppAplication.getInstance(), "批量裁剪图片完成!");

                        Intent intent = new Intent(MultiCropImageActivity.this, OutputListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("inType", "showInsertScreen");
                        intent.putExtras(bundle);
                        startActivity(intent);

                        //关闭
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            LoadingDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }


                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_MULTI_CROP) {
                if (data != null) {
                    // A missing extra reads as 0, so a result without a size is caught by the zero
                    // check below.
                    int offsetX = data.getIntExtra(UCrop.EXTRA_OUTPUT_OFFSET_X, 0);
                    int offsetY = data.getIntExtra(UCrop.EXTRA_OUTPUT_OFFSET_Y, 0);
                    int imageWidth = data.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, 0);
                    int imageHeight = data.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, 0);

                    if (imageWidth == 0 || imageHeight == 0) {
                        ToastUtils2.show(AppAplication.getInstance(), "选取区域不可小于0,请重新选择");
                        return;
                    }

                    //开始裁剪数据
                    cropAllImages(offsetX, offsetY, imageWidth, imageHeight, batchCrop);
                }
            } else if (resultCode == UCrop.RESULT_ERROR) {
                ToastUtils2.show(AppAplication.getInstance(), "未知错误,请重新打开页面尝试");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPreview(String data) {
        //打开预览界面
        try {
            if (TextUtils.isEmpty(data)) {
                ToastUtils2.show(AppAplication.getInstance(), "数据为空,裁剪失败,请重新打开页面尝试!");
                return;
            }
            Intent intent = new Intent(this, ImgPreviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("inType", "crop");
            bundle.putString("data", data);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_crop_image);
        // The intent data is read first because setupPage needs selectList; initView must come
        // before setupPage, which styles the ratio tabs.
        readIntentData();
        registerEventBus();
        initView();
        setupPage();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // The gate is released and a crop still running is disposed before EventBus
            // unregisters.
            gateHelper.release();
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        unregisterEventBus();
    }


    //接收事件更新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        try {
            String message = event.getMessage();
            if ("finish".equals(message)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
