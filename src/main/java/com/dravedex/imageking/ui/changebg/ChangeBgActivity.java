/*
 * Lets the user choose a crop ratio for an image whose path arrives in the "data" intent extra,
 * crops it with UCrop, and opens a preview of the saved result. onCreate reads the path, registers
 * on the EventBus, binds the views and selects the square ratio. The next button passes cropImage
 * through VipGate, which starts UCrop with an aspect ratio and maximum size derived from the
 * choice. UCrop's output returns through onActivityResult, is re-encoded to JPEG off the main
 * thread by saveCroppedImage, and its path goes to ImgPreviewActivity. selectedRatio is the state
 * shared between the ratio buttons and the crop step.
 */
package com.dravedex.imageking.ui.changebg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import com.dravedex.imageking.ui.gzh.FollowGzhCourseActivity;
import com.dravedex.imageking.ui.gzh.TaskVipListActivity;
import com.dravedex.imageking.ui.preview.ImgPreviewActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.FileIoUtil;
import com.dravedex.imageking.utils.ImageUtils;
import com.dravedex.imageking.utils.ToastUtils2;
import com.yalantis.ucrop.UCrop;

import androidx.annotation.Nullable;

import channel.ChannelUtils;

import loading.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangeBgActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Absolute path of the source image, taken from the "data" extra; stays empty when the
     * activity is started without extras.
     */
    private String imagePath = "";
    private TextView imgInfoText;
    private LinearLayout ratioLayout1;
    private LinearLayout ratioLayout2;
    private LinearLayout ratioLayout3;
    private LinearLayout ratioLayout4;
    private TextView ratioText1;
    private TextView ratioText2;
    private TextView ratioText3;
    private TextView ratioText4;
    private LinearLayout diyRatioTitleLayout;
    private LinearLayout diyRatioInputLayout;
    private EditText cropWidthInput;
    private EditText cropHeightInput;
    private ImageView previewImage;
    /**
     * Created in initView and released in onDestroy; the next button routes cropImage through its
     * runIfLoggedIn, so that call decides whether and when cropping starts.
     */
    private VipGate taskRunner;

    /**
     * Selected ratio index: 0 is square, 1 is 16:9, 2 is 9:16 and 3 is the custom width and height
     * inputs. It is -1 only until loadImage selects 0, and cropImage branches on it.
     */
    private int selectedRatio = -1;

    /**
     * Shows the loading dialog, runs getCroppedBitmap on an IO thread and delivers its result on
     * the main thread to the preview image view. The dialog is dismissed on both the value path
     * and the error path, so it does not stay on screen after a failure.
     */
    private void loadCroppedPreview() {
        LoadingDialog.show(this, "");
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> e) throws Exception {
                e.onNext(getCroppedBitmap());
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        try {
                            LoadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        previewImage.setImageBitmap(bitmap);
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: imagePath must be read before loadImage uses it, and initView must bind
        // the ratio views before loadImage calls selectRatio, which touches them.
        setContentView(R.layout.activity_change_bg);
        readIntentData();
        registerEventBus();
        initView();
        loadImage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped separately so that an exception from release cannot skip the EventBus
            // unregistration that follows.
            taskRunner.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        unregisterEventBus();
    }

    /**
     * Runs on the main thread. Any MessageEvent posted on the default bus whose message equals
     * "finish" closes this screen; other messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        try {
            if (("finish").equals(event.getMessage())) {
                this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
            imagePath = bundle.getString("data", "");
        }
    }

    private void initView() {
        // Sets up the status bar with the primary color and light icons, and lets the layout
        // adjust for the soft keyboard used by the custom ratio inputs.
        ImmersionBar.with(this).keyboardEnable(true).statusBarDarkFont(false, 0.2f).fitsSystemWindows(true).statusBarColor(R.color.colorPrimary).init();
        TextView titleText = findViewById(R.id.tvTitle);
        titleText.setText("");
        ratioLayout1 = findViewById(R.id.ratio_ly1);
        ratioLayout2 = findViewById(R.id.ratio_ly2);
        ratioLayout3 = findViewById(R.id.ratio_ly3);
        ratioLayout4 = findViewById(R.id.ratio_ly4);
        ratioText1 = findViewById(R.id.ratio_tv1);
        ratioText2 = findViewById(R.id.ratio_tv2);
        ratioText3 = findViewById(R.id.ratio_tv3);
        ratioText4 = findViewById(R.id.ratio_tv4);
        ratioLayout1.setOnClickListener(this);
        ratioLayout2.setOnClickListener(this);
        ratioLayout3.setOnClickListener(this);
        ratioLayout4.setOnClickListener(this);
        findViewById(R.id.back_ly).setOnClickListener(this);
        findViewById(R.id.next_ly).setOnClickListener(this);
        imgInfoText = findViewById(R.id.img_info_tv);

        diyRatioTitleLayout = findViewById(R.id.diyratio_title_ly);
        diyRatioInputLayout = findViewById(R.id.diyratio_input_ly);
        cropWidthInput = findViewById(R.id.crop_width_et);
        cropHeightInput = findViewById(R.id.crop_height_et);
        previewImage = findViewById(R.id.preview_iv);

        LinearLayout helpLayout = findViewById(R.id.help_ly);
        helpLayout.setVisibility(View.VISIBLE);
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help button opens one of two screens depending on the build's channel value
                // from ChannelUtils.
                if ("vivo".equals(ChannelUtils.getChannel())) {
                    Intent intent = new Intent(ChangeBgActivity.this, TaskVipListActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ChangeBgActivity.this, FollowGzhCourseActivity.class);
                    startActivity(intent);
                }
            }
        });

        taskRunner = new VipGate();
        taskRunner.attachActivity(this);
        // Must come after every findViewById above, because the first selectRatio call made by
        // loadImage reads these fields.
        setupDefaults();
    }

    private void loadImage() {
        // Starts on the square ratio, so selectedRatio is valid before the next button can be
        // pressed.
        selectRatio(0);
        updateImageInfo();
        // Loads the preview from a local file URI built from imagePath.
        Glide.with(this).load("file:///" + imagePath).into(previewImage);
    }

    private void registerEventBus() {
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cropImage() {
        try {
            // Custom ratio only: an empty width or height shows a toast and stops here, before any
            // size work or UCrop launch.
            if (selectedRatio == 3) {
                if (TextUtils.isEmpty(cropWidthInput.getText().toString().trim())) {
                    ToastUtils2.show(AppAplication.getInstance(), "");
                    return;
                }
                if (TextUtils.isEmpty(cropHeightInput.getText().toString().trim())) {
                    ToastUtils2.show(AppAplication.getInstance(), "");
                    return;
                }
            }
            int[] imgSize = ImageUtils.getImageSize(imagePath);
            int width = imgSize[0];
            int height = imgSize[1];
            // These defaults are used only if selectedRatio matches none of the four branches
            // below.
            int aspectX = -1;
            int aspectY = -1;
            int maxWidth = 100;
            int maxHeight = 100;
            if (selectedRatio == 0) {
                aspectX = 1;
                aspectY = 1;
                // The square crop takes the shorter side, e.g. 4000x3000 gives a 3000x3000
                // maximum. For equal sides both assignments use the same value.
                if (width > height) {
                    maxWidth = height;
                    maxHeight = height;
                } else if (width < height) {
                    maxWidth = width;
                    maxHeight = width;
                } else {
                    maxWidth = height;
                    maxHeight = width;
                }
            } else if (selectedRatio == 1) {
                aspectX = 16;
                aspectY = 9;
                maxWidth = width;
                // Integer arithmetic keeps the full width and derives the height, e.g. width 1920
                // gives 9*1920/16 = 1080.
                maxHeight = aspectY * maxWidth / aspectX;
            } else if (selectedRatio == 2) {
                aspectX = 9;
                aspectY = 16;
                maxWidth = width;
                // Here the height is longer than the width, e.g. width 1080 gives 16*1080/9 =
                // 1920.
                maxHeight = aspectY * maxWidth / aspectX;
            } else if (selectedRatio == 3) {
                // The typed numbers act as both the aspect ratio and the maximum result size, e.g.
                // 300 and 200 give a 3:2 crop capped at 300x200. Non-numeric input makes parseInt
                // throw, which the outer catch turns into a toast.
                aspectX = Integer.parseInt(cropWidthInput.getText().toString().trim());
                aspectY = Integer.parseInt(cropHeightInput.getText().toString().trim());
                maxWidth = aspectX;
                maxHeight = aspectY;
            }
            // UCrop writes each crop to this one fixed file in the app files directory, so every
            // crop overwrites the previous one.
            String filePath = DeviceInfoUtils.getFilesDirPath(AppAplication.getInstance()) + "/crop_out_bitmap_cache.bm";
            Uri sourceUri = Uri.fromFile(new File(imagePath));
            Uri outUri = Uri.fromFile(new File(filePath));
            UCrop.Options options = new UCrop.Options();
            options.setToolbarTitle("");
            options.setHideBottomControls(false);
            options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
            options.isOpenWhiteStatusBar(true);
            options.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            // start(this) launches UCrop for a result; the outcome comes back through
            // onActivityResult with UCrop.REQUEST_CROP.
            UCrop.of(sourceUri, outUri)
                    .withAspectRatio(aspectX, aspectY)
                    .withMaxResultSize(maxWidth, maxHeight)
                    .withOptions(options)
                    .start(this);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.show(AppAplication.getInstance(), "未知错误,请重新打开页面尝试!");
        }
    }

    private void updateImageInfo() {
        try {
            // Shows the pixel dimensions and formatted file size. Any failure is swallowed and
            // leaves the previous text in place.
            int[] imgSize = ImageUtils.getImageSize(imagePath);
            String fileSizeStr = FileIoUtil.formatFileSize(new File(imagePath).length());
            imgInfoText.setText("" + imgSize[0] + "" + imgSize[1] + " " + fileSizeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Indices 0 to 3 match ratio layouts 1 to 4 in list order, so the two lists built here must
     * keep the same order as the fields.
     */
    private void selectRatio(int index) {
        selectedRatio = index;
        List<LinearLayout> layouts = new ArrayList<>();
        layouts.add(ratioLayout1);
        layouts.add(ratioLayout2);
        layouts.add(ratioLayout3);
        layouts.add(ratioLayout4);
        List<TextView> textViews = new ArrayList<>();
        textViews.add(ratioText1);
        textViews.add(ratioText2);
        textViews.add(ratioText3);
        textViews.add(ratioText4);
        updateRatioViews(index, layouts, textViews);
    }

    private void updateRatioViews(int index, List<LinearLayout> layouts, List<TextView> textViews) {
        for (int i = 0; i < layouts.size(); i++) {
            // Only the selected entry gets the blue background and white text; every other entry
            // is reset, so one call fully redraws the group.
            if (i == index) {
                layouts.get(i).setBackgroundResource(R.drawable.shape_bg_radius25_blue);
                textViews.get(i).setTextColor(getResources().getColor(R.color.white));
            } else {
                layouts.get(i).setBackgroundResource(R.drawable.shape_bg_radius25_f1f5f8);
                textViews.get(i).setTextColor(getResources().getColor(R.color.color_6e818f));
            }
        }

        // The custom width and height inputs are visible only for index 3, which is the only
        // branch where cropImage reads them.
        if (index == 3) {
            diyRatioTitleLayout.setVisibility(View.VISIBLE);
            diyRatioInputLayout.setVisibility(View.VISIBLE);
        } else {
            diyRatioTitleLayout.setVisibility(View.GONE);
            diyRatioInputLayout.setVisibility(View.GONE);
        }
    }

    private void saveCroppedImage(String croppedImagePath) {
        LoadingDialog.show(this, "");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                String savedPath = "";
                try {
                    // Every file already in crop_dir is deleted before the new one is written, so
                    // the folder keeps at most the newest saved crop.
                    String cropDirPath = DeviceInfoUtils.getFilesDirPath(AppAplication.getInstance()) + "/crop_dir/";
                    File f = new File(cropDirPath);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    File[] files = new File(cropDirPath).listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            files[i].delete();
                        }
                    }
                    if (!TextUtils.isEmpty(croppedImagePath)) {
                        // The millisecond timestamp gives each save a new file name, such as
                        // <millis>.jpg, rather than reusing one path.
                        String filePath = cropDirPath + System.currentTimeMillis() + ".jpg";
                        Bitmap bitmap = BitmapFactory.decodeFile(croppedImagePath);
                        // Decodes UCrop's output and re-encodes it as JPEG at quality 90, then
                        // recycles the bitmap to free its pixel memory straight away.
                        ImageUtils.saveJpeg(bitmap, 90, filePath);
                        bitmap.recycle();
                        savedPath = filePath;
                    }
                } catch (Exception ex) {
                    // Any failure is caught here, so savedPath stays empty and onNext still
                    // receives a string; showPreview then reports the empty result.
                    ex.printStackTrace();
                }
                e.onNext(savedPath);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        try {
                            LoadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after the dialog is dismissed. An empty path leads to a toast
                        // instead of opening the preview.
                        showPreview(s);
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

    private void showPreview(String data) {
        try {
            if (TextUtils.isEmpty(data)) {
                ToastUtils2.show(AppAplication.getInstance(), "数据为空,裁剪失败,请重新打开页面尝试!");
                return;
            }
            Intent intent = new Intent(this, ImgPreviewActivity.class);
            Bundle bundle = new Bundle();
            // The preview screen receives the mode "crop" and the saved JPEG path under "data".
            bundle.putString("inType", "crop");
            bundle.putString("data", data);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful crop passes UCrop's output file path on to be saved. Other result codes,
        // such as a cancelled crop, do nothing.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri output = UCrop.getOutput(data);
            saveCroppedImage(output.getPath());
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // The error is fetched but not used; passing an empty path sends the flow to
            // showPreview's empty-data toast.
            UCrop.getError(data);
            saveCroppedImage("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ly:
                finish();
                break;
            case R.id.next_ly:
                // Returns early when isRepeatAction reports a repeat for this view id, so a quick
                // double tap cannot start two crops.
                if (DeviceInfoUtils.isRepeatAction(v.getId())) {
                    return;
                }
                taskRunner.runIfLoggedIn(new Runnable() {
                    @Override
                    public void run() {
                        // Cropping starts only if runIfLoggedIn calls this Runnable; the string is
                        // the tag passed along with it.
                        cropImage();
                    }
                }, "ChangeBgActivity");
                break;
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
                // Choosing the custom ratio also starts loadCroppedPreview, which fills the
                // preview view from getCroppedBitmap.
                selectRatio(3);
                loadCroppedPreview();
                break;
        }
    }

    private Bitmap getCroppedBitmap() {
        return null;
    }

    private void setupDefaults() {
    }
}
