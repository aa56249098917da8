/*
 * Lets the user crop the image whose path arrives in the "data" extra to one of six sizes: five
 * fixed pixel pairs or one custom width and height. Tapping a ratio tile stores its index in
 * selectedRatioIndex and restyles the tiles. Next checks the custom inputs, then hands cropImage
 * to backgroundTask.runIfLoggedIn, which decides whether the crop starts. cropImage launches UCrop
 * with the chosen aspect and maximum size, and the result returns through onActivityResult. From
 * there saveCroppedImage re-encodes the crop as a JPEG on an io thread, registers it for the
 * gallery, opens OutputListActivity and finishes. A "finish" MessageEvent on EventBus also closes
 * the screen.
 */
package com.dravedex.imageking.ui.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.MessageEvent;
import com.dravedex.imageking.service.VipGate;
import com.dravedex.imageking.ui.export.OutputListActivity;
import com.dravedex.imageking.ui.gzh.FollowGzhCourseActivity;
import com.dravedex.imageking.ui.gzh.TaskVipListActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.ExifHelper;
import com.dravedex.imageking.utils.FileIoUtil;
import com.dravedex.imageking.utils.FilePathUtils;
import com.dravedex.imageking.utils.ImageUtils;
import com.dravedex.imageking.utils.MediaStoreUtils;
import com.dravedex.imageking.utils.ToastUtils2;
import com.yalantis.ucrop.UCrop;

import androidx.annotation.Nullable;

import loading.LoadingDialog;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import channel.ChannelUtils;

import media.MediaSaver;

/**
 * Implements OnClickListener itself, so a single onClick switch serves the six ratio tiles, back
 * and next.
 */
public class CertificateCropImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tiles 1 to 6 map to ratio indexes 0 to 5 in selectRatio, cropImage and saveCroppedImage, and
     * index 5 is the custom size.
     */
    private LinearLayout ratioLayout1;
    private LinearLayout ratioLayout2;
    private LinearLayout ratioLayout3;
    private LinearLayout ratioLayout4;
    private LinearLayout ratioLayout5;
    private LinearLayout ratioLayout6;

    private TextView ratioText1;
    private TextView ratioText2;
    private TextView ratioText3;
    private TextView ratioText4;
    private TextView ratioText5;
    private TextView ratioText6;

    /**
     * Badge texts are recolored together with their tile and label in updateRatioStyles.
     */
    private TextView ratioBadgeText1;
    private TextView ratioBadgeText2;
    private TextView ratioBadgeText3;
    private TextView ratioBadgeText4;
    private TextView ratioBadgeText5;
    private TextView ratioBadgeText6;

    private TextView imageInfoText;
    private LinearLayout customSizeTitleLayout;
    private LinearLayout customRatioInputLayout;
    private EditText cropWidthInput;
    private EditText cropHeightInput;
    private ImageView previewImage;

    /**
     * Attached to this activity in initView and released in onDestroy.
     */
    private VipGate backgroundTask;
    /**
     * Stays -1 only until loadImage calls selectRatio(0). cropImage, onClick and the background
     * thread in saveCroppedImage all read it.
     */
    private int selectedRatioIndex = -1;
    /**
     * Stays empty when the intent carries no extras. Every later file operation uses this path.
     */
    private String imagePath = "";

    private MediaSaver mediaSaver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_crop_image);

        // Order matters: imagePath must be read before loadImage uses it, and initView must find
        // the views before loadImage's selectRatio restyles them.
        readIntentData();
        registerEventBus();
        initView();
        loadImage();
    }

    /**
     * Any exception from unregistering is printed and ignored, so onDestroy always completes.
     */
    private void unregisterEventBus() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing key falls back to "", not null.
            imagePath = bundle.getString("data", "");
        }
    }

    private void loadImage() {
        // The first tile is preselected, so a crop always has a known index.
        selectRatio(0);
        updateImageInfo();
        Glide.with(this).load("file:///" + imagePath)
                .into(previewImage);
    }

    private void initView() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();

        TextView titleText = findViewById(R.id.tvTitle);
        // The title is deliberately set blank.
        titleText.setText("");

        ratioLayout1 = findViewById(R.id.ratio_ly1);
        ratioLayout2 = findViewById(R.id.ratio_ly2);
        ratioLayout3 = findViewById(R.id.ratio_ly3);
        ratioLayout4 = findViewById(R.id.ratio_ly4);
        ratioLayout5 = findViewById(R.id.ratio_ly5);
        ratioLayout6 = findViewById(R.id.ratio_ly6);

        ratioText1 = findViewById(R.id.ratio_tv1);
        ratioText2 = findViewById(R.id.ratio_tv2);
        ratioText3 = findViewById(R.id.ratio_tv3);
        ratioText4 = findViewById(R.id.ratio_tv4);
        ratioText5 = findViewById(R.id.ratio_tv5);
        ratioText6 = findViewById(R.id.ratio_tv6);

        ratioBadgeText1 = findViewById(R.id.ratio_bm_tv1);
        ratioBadgeText2 = findViewById(R.id.ratio_bm_tv2);
        ratioBadgeText3 = findViewById(R.id.ratio_bm_tv3);
        ratioBadgeText4 = findViewById(R.id.ratio_bm_tv4);
        ratioBadgeText5 = findViewById(R.id.ratio_bm_tv5);
        ratioBadgeText6 = findViewById(R.id.ratio_bm_tv6);

        ratioLayout1.setOnClickListener(this);
        ratioLayout2.setOnClickListener(this);
        ratioLayout3.setOnClickListener(this);
        ratioLayout4.setOnClickListener(this);
        ratioLayout5.setOnClickListener(this);
        ratioLayout6.setOnClickListener(this);
        findViewById(R.id.back_ly).setOnClickListener(this);
        findViewById(R.id.next_ly).setOnClickListener(this);

        imageInfoText = findViewById(R.id.img_info_tv);
        customSizeTitleLayout = findViewById(R.id.diysize_title_ly);
        customRatioInputLayout = findViewById(R.id.diyratio_input_ly);
        cropWidthInput = findViewById(R.id.crop_width_et);
        cropHeightInput = findViewById(R.id.crop_height_et);
        previewImage = findViewById(R.id.preview_iv);

        // The help entry opens TaskVipListActivity when ChannelUtils reports the "vivo" channel,
        // and FollowGzhCourseActivity otherwise.
        LinearLayout helpLayout = findViewById(R.id.help_ly);
        helpLayout.setVisibility(View.VISIBLE);
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String channel = ChannelUtils.getChannel();
                if("vivo".equals(channel)) {
                    Intent intent = new Intent(CertificateCropImageActivity.this, TaskVipListActivity.class);
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(CertificateCropImageActivity.this, FollowGzhCourseActivity.class);
                    startActivity(intent);
                }
            }
        });

        backgroundTask = new VipGate();
        backgroundTask.attachActivity(this);

        // Used only in saveCroppedImage on API 30 and higher.
        mediaSaver = new MediaSaver();
    }

    private void registerEventBus() {
        try {
            // Registration must happen so onMoonEvent receives "finish"; any exception is printed
            // and ignored.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the UCrop request from selectedRatioIndex and starts it. It returns without starting
     * when a custom field is empty, and shows a generic error toast for any exception.
     */
    private void cropImage() {
        try {
            // If reading the size throws, the catch below shows the error toast and no crop
            // starts.
            int[] imageSize = ImageUtils.getImageSize(imagePath);
            int imageWidth = imageSize[0];
            int imageHeight = imageSize[1];

            int cropRatioX = -1;
            int cropRatioY = -1;
            int maxWidth = -1;
            int maxHeight = -1;

            // Each fixed index uses the same pair as both aspect and maximum result size. For
            // example, index 0 gives aspect 295:413 and an output of at most 295 by 413 pixels.
            int ratioIndex = selectedRatioIndex;
            if (ratioIndex == 0) {
                cropRatioX = 295;
                cropRatioY = 413;
                maxWidth = 295;
                maxHeight = 413;
            } else if (ratioIndex == 1) {
                cropRatioX = 260;
                cropRatioY = 378;
                maxWidth = 260;
                maxHeight = 378;
            } else if (ratioIndex == 2) {
                cropRatioX = 390;
                cropRatioY = 567;
                maxWidth = 390;
                maxHeight = 567;
            } else if (ratioIndex == 3) {
                cropRatioX = 413;
                cropRatioY = 579;
                maxWidth = 413;
                maxHeight = 579;
            } else if (ratioIndex == 4) {
                cropRatioX = 413;
                cropRatioY = 531;
                maxWidth = 413;
                maxHeight = 531;
            } else if (ratioIndex == 5) {
                // The empty check repeats the one in onClick. Non-numeric or out-of-range text
                // makes Integer.parseInt throw, which lands in the catch. For example, "600" and
                // "800" give aspect 600:800 capped at 600 by 800.
                String widthText = cropWidthInput.getText().toString().trim();
                String heightText = cropHeightInput.getText().toString().trim();

                if (TextUtils.isEmpty(widthText)) {
                    ToastUtils2.show(AppAplication.getInstance(), "自定义宽度不能为空!");
                    return;
                }

                if (TextUtils.isEmpty(heightText)) {
                    ToastUtils2.show(AppAplication.getInstance(), "自定义高度不能为空!");
                    return;
                }

                cropRatioX = Integer.parseInt(widthText);
                cropRatioY = Integer.parseInt(heightText);
                maxWidth = cropRatioX;
                maxHeight = cropRatioY;
            } else {
                // Reached only for an index outside 0 to 5, such as the initial -1. The aspect is
                // -1:-1 and the result is capped at 100 by 100.
                cropRatioX = -1;
                cropRatioY = -1;
                maxWidth = 100;
                maxHeight = 100;
            }

            String rootDirPath = DeviceInfoUtils.getFilesDirPath(AppAplication.getInstance());
            // A fixed file name in the app files directory, so each crop overwrites the previous
            // cached output.
            String destOutputPath = rootDirPath + "/" + "crop_out_bitmap_cache.bm";

            Uri sourceUri = Uri.fromFile(new File(imagePath));
            Uri destUri = Uri.fromFile(new File(destOutputPath));
            UCrop.Options options = new UCrop.Options();

            options.setToolbarTitle("");//裁剪页面标题
            options.setHideBottomControls(false);//是否同事隐藏底部控件

            //顶部工具栏颜色
            options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
            // Title blank, primary-colored toolbar and status bar, bottom controls hidden by the
            // later call, rotation off.
            options.isOpenWhiteStatusBar(true);
            //状态栏
            options.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            //底部控制器
            options.setHideBottomControls(true);
            //旋转
            options.setRotateEnabled(false);
            // Quality 100 keeps UCrop's output lossless enough before the JPEG re-encode at 90 in
            // saveCroppedImage.
            options.setCompressionQuality(100);

            UCrop uCrop = UCrop.of(sourceUri, destUri);
            uCrop.withAspectRatio(cropRatioX, cropRatioY);
            uCrop.withMaxResultSize(maxWidth, maxHeight);
            uCrop.withOptions(options);

            // UCrop opens its own activity, and its result returns to onActivityResult with
            // UCrop.REQUEST_CROP.
            uCrop.start(this);
        } catch (Exception e) {
            e.printStackTrace();

            ToastUtils2.show(AppAplication.getInstance(), "未知错误,请重新打开页面尝试!");
        }
    }

    /**
     * Shows the pixel size and the formatted file size. On any exception the text is left
     * unchanged.
     */
    private void updateImageInfo() {
        try {
            int[] imageSize = ImageUtils.getImageSize(imagePath);
            int imageWidth = imageSize[0];
            int imageHeight = imageSize[1];

            File file = new File(imagePath);

            // file.length() is 0 for a missing file, so a bad path shows a zero size rather than
            // failing here.
            String fileSizeString = FileIoUtil.formatFileSize(file.length());

            imageInfoText.setText(imageWidth + "" + imageHeight + " " + fileSizeString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the index and restyles the tiles. The three lists are built in tile order, so list
     * position equals ratio index.
     */
    private void selectRatio(int ratioIndex) {
        selectedRatioIndex = ratioIndex;

        List<LinearLayout> ratioLayouts = new ArrayList<>();
        ratioLayouts.add(ratioLayout1);
        ratioLayouts.add(ratioLayout2);
        ratioLayouts.add(ratioLayout3);
        ratioLayouts.add(ratioLayout4);
        ratioLayouts.add(ratioLayout5);
        ratioLayouts.add(ratioLayout6);

        List<TextView> ratioTexts = new ArrayList<>();
        ratioTexts.add(ratioText1);
        ratioTexts.add(ratioText2);
        ratioTexts.add(ratioText3);
        ratioTexts.add(ratioText4);
        ratioTexts.add(ratioText5);
        ratioTexts.add(ratioText6);

        List<TextView> badgeTexts = new ArrayList<>();
        badgeTexts.add(ratioBadgeText1);
        badgeTexts.add(ratioBadgeText2);
        badgeTexts.add(ratioBadgeText3);
        badgeTexts.add(ratioBadgeText4);
        badgeTexts.add(ratioBadgeText5);
        badgeTexts.add(ratioBadgeText6);

        updateRatioStyles(ratioIndex, ratioLayouts, ratioTexts, badgeTexts);

        // The custom size title and inputs appear only for index 5 and are hidden for all fixed
        // sizes.
        if (ratioIndex == 5) {
            customSizeTitleLayout.setVisibility(View.VISIBLE);
            customRatioInputLayout.setVisibility(View.VISIBLE);
        } else {
            customSizeTitleLayout.setVisibility(View.GONE);
            customRatioInputLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Expects the three lists to have equal length. Any selectedIndex outside their range paints
     * every tile unselected.
     */
    private void updateRatioStyles(int selectedIndex,
                                   List<LinearLayout> ratioLayouts,
                                   List<TextView> ratioTexts,
                                   List<TextView> badgeTexts) {
        for (int i = 0; i < ratioLayouts.size(); i++) {
            if (i == selectedIndex) {
                ratioLayouts.get(i).setBackgroundResource(R.drawable.shape_bg_radius25_blue);
                ratioTexts.get(i).setTextColor(getResources().getColor(R.color.white));
                badgeTexts.get(i).setTextColor(getResources().getColor(R.color.white));
            } else {
                ratioLayouts.get(i).setBackgroundResource(R.drawable.shape_bg_radius25_f1f5f8);
                ratioTexts.get(i).setTextColor(getResources().getColor(R.color.color_6e818f));
                badgeTexts.get(i).setTextColor(getResources().getColor(R.color.color_6e818f));
            }
        }
    }

    /**
     * Writes the crop as a JPEG under the DCIM folder on an io thread. On the main thread it then
     * either shows a failure toast or moves to OutputListActivity.
     */
    private void saveCroppedImage(String croppedImagePath) {
        // Shown on the calling thread. onNext or onError dismisses it.
        LoadingDialog.show(this, "");

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> observableEmitter) throws Exception {
                // stays empty when there is nothing to save or the image could not be written
                String resultPath = "";

                try {
                    String namePrefix = "";

                    if (selectedRatioIndex == 0) {
                        namePrefix = "";
                    } else if (selectedRatioIndex == 1) {
                        namePrefix = "";
                    } else if (selectedRatioIndex == 2) {
                        namePrefix = "";
                    } else if (selectedRatioIndex == 3) {
                        namePrefix = "";
                    } else if (selectedRatioIndex == 4) {
                        namePrefix = "";
                    } else if (selectedRatioIndex == 5) {
                        namePrefix = "";
                    }

                    // savePath is folderPath concatenated directly with the name, so folderPath
                    // must end with a separator.
                    String folderPath = DeviceInfoUtils.getDcimDirPath();

                    File folderFile = new File(folderPath);
                    if (!folderFile.exists()) {
                        folderFile.mkdirs();
                    }
                    // namePrefix is "" in every branch, so for imagePath ".../IMG_1.png" the name
                    // becomes "_IMG_1.jpg".
                    String finalFileName = namePrefix + "_" + FilePathUtils.getFileNameWithoutExtension(imagePath) + ".jpg";
                    String savePath = folderPath + finalFileName;

                    // An empty croppedImagePath, as sent on a UCrop error, skips writing and emits
                    // "".
                    if (!TextUtils.isEmpty(croppedImagePath)) {
                        Bitmap inBitmap = BitmapFactory.decodeFile(croppedImagePath);
                        // Re-encodes at quality 90. A false return throws into the outer catch, so
                        // resultPath stays empty.
                        if (!ImageUtils.saveJpeg(inBitmap, 90, savePath)) {
                            throw new java.io.IOException("not written: " + savePath);
                        }

                        try {
                            // Failing to set the DPI is printed but does not stop the save.
                            ExifHelper.setJpegDpi(savePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Recycled only after saveJpeg and the DPI step have finished with the
                        // file.
                        inBitmap.recycle();

                        try {
                            String mimeType = FilePathUtils.getExtension(savePath);
                            File file = new File(savePath);
                            String fileSizeString = FileIoUtil.formatFileSize(file.length());
                            // API 30 and higher registers the file through MediaSaver, and older
                            // versions through MediaStoreUtils. Failures here are printed and the
                            // save still counts as done.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                mediaSaver.saveToGallery(mimeType,
                                        savePath,
                                        savePath,
                                        folderPath,
                                        "cert", true, true);
                            }
                            else {
                                MediaStoreUtils.insertMediaInfo(finalFileName, mimeType, savePath, fileSizeString, savePath);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Set only after the JPEG was written, so a non-empty result means the
                        // file exists at savePath.
                        resultPath = savePath;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Exactly one value is emitted, so onNext runs once on the main thread for both
                // success and failure.
                observableEmitter.onNext(resultPath);
                observableEmitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(String savedPath) {
                        try {
                            LoadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An empty path means nothing was saved, so it shows a toast and keeps
                        // this screen open.
                        if (TextUtils.isEmpty(savedPath)) {
                            ToastUtils2.show(AppAplication.getInstance(), "数据为空,裁剪失败,请重新打开页面尝试!");
                            return;
                        }

                        // On success it opens the output list with inType "showInsertScreen" and
                        // then closes this screen.
                        Intent intent = new Intent(CertificateCropImageActivity.this, OutputListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("inType", "showInsertScreen");
                        intent.putExtras(bundle);
                        startActivity(intent);

                        finish();
                    }

                    // Only reached if something throws outside the inner try. It dismisses the
                    // dialog without a toast.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful crop passes UCrop's output file path on to be saved.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri outUri = UCrop.getOutput(data);

            saveCroppedImage(outUri.getPath());
        }

        // On a UCrop error the empty path makes saveCroppedImage show the failure toast.
        if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
            saveCroppedImage("");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_ly:
                finish();
                break;
            case R.id.next_ly:
                // Returns early when DeviceInfoUtils.isRepeatAction reports a repeated tap on this
                // view id.
                if (DeviceInfoUtils.isRepeatAction(view.getId())) {
                    return;
                }

                // Empty custom fields are rejected here, before the gate, so the user sees the
                // toast without going through runIfLoggedIn.
                if (selectedRatioIndex == 5) {
                    String widthText = cropWidthInput.getText().toString().trim();
                    String heightText = cropHeightInput.getText().toString().trim();

                    if (TextUtils.isEmpty(widthText)) {
                        ToastUtils2.show(AppAplication.getInstance(), "自定义宽度不能为空!");
                        return;
                    }

                    if (TextUtils.isEmpty(heightText)) {
                        ToastUtils2.show(AppAplication.getInstance(), "自定义高度不能为空!");
                        return;
                    }
                }

                // cropImage runs only if and when backgroundTask.runIfLoggedIn invokes the
                // Runnable. The string identifies this screen to it.
                backgroundTask.runIfLoggedIn(new Runnable() {
                    @Override
                    public void run() {
                        cropImage();
                    }
                }, "CertificateCropImageActivity");
                break;
            // Each tile passes its zero-based index, so tile 6 selects the custom size 5.
            case R.id.ratio_ly1:
                selectRatio(0);
                break;
            case R.id.ratio_ly2:
                selectRatio(1);
                break;
            case R.id.ratio_ly3:
                selectRatio(2);
                break;
            case R.id.ratio_ly4:
                selectRatio(3);
                break;
            case R.id.ratio_ly5:
                selectRatio(4);
                break;
            case R.id.ratio_ly6:
                selectRatio(5);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Release is wrapped so an exception there cannot skip unregistering from EventBus.
        super.onDestroy();
        try {
            backgroundTask.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        unregisterEventBus();
    }

    /**
     * Delivered on the main thread, so finish is called safely from any posting thread. Only the
     * message "finish" has an effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent messageEvent) {
        try {
            String messageAction = messageEvent.getMessage();
            if ("finish".equals(messageAction)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
