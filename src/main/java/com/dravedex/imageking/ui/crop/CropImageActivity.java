/*
 * Lets the user pick a crop aspect ratio for one image file, hands the crop to the UCrop library,
 * then re-encodes the result as a JPEG and opens a preview screen with it. onCreate reads the
 * source path from the intent, builds the views and selects the 1:1 ratio. The next button passes
 * startCrop through taskManager, and UCrop's answer arrives in onActivityResult. That feeds
 * cacheCroppedImage, whose background work ends in startPreviewActivity on the main thread. The
 * selected ratio index and the image path are the state these steps share, and an EventBus message
 * of "finish" closes the screen.
 */
package com.dravedex.imageking.ui.crop;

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
import com.dravedex.imageking.utils.FilePathUtils;
import com.dravedex.imageking.utils.ImageUtils;
import com.dravedex.imageking.utils.ToastUtils2;
import com.yalantis.ucrop.UCrop;

import androidx.annotation.Nullable;

import channel.ChannelUtils;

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

/**
 * Is its own click listener for the four ratio buttons plus the back and next buttons; the help
 * button gets a separate anonymous listener.
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ratioLayout1, ratioLayout2, ratioLayout3, ratioLayout4, diyRatioTitleLayout, diyRatioInputLayout;
    private TextView imgInfoText, ratioText1, ratioText2, ratioText3, ratioText4;
    private EditText cropWidthInput, cropHeightInput;
    private ImageView previewImage;
    /**
     * Absolute path of the source image, read once in readIntentData; stays empty when the intent
     * carries no "data" extra.
     */
    private String imagePath = "";
    /**
     * Index of the chosen ratio: 0 is 1:1, 1 is 16:9, 2 is 9:16, 3 is custom. It is -1 only until
     * loadImage selects 0, so startCrop always sees a value from 0 to 3.
     */
    private int selectedRatio = -1;
    private VipGate taskManager;

    //反注册
    private void unregisterEventBus() {
        // EventBus throws if this object is registered twice; catching here keeps a repeated call
        // from crashing the screen.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The "data" key is shared with ImgPreviewActivity, which receives its path under the
            // same key.
            imagePath = bundle.getString("data", "");
        }
    }

    private void loadImage() {
        // Selecting index 0 here gives the screen a default ratio, so the ratio values in
        // startCrop never stay at -1.
        selectRatio(0);
        showImageInfo();
        Glide.with(this).load("file:///" + imagePath).into(previewImage);
    }

    //注册
    private void registerEventBus() {
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCrop() {
        try {
            // Custom ratio only: both fields must be non-blank before parsing, otherwise a toast
            // is shown and no crop starts.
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
            // Element 0 is used as the width and element 1 as the height. The 100x100 defaults
            // below are replaced in every branch.
            int[] imageWidthHeight = ImageUtils.getImageSize(imagePath);
            int imgWidth = imageWidthHeight[0];
            int imgHeight = imageWidthHeight[1];
            int maxWidth = 100;
            int maxHeight = 100;

            // 0: 1:1, 1: 16:9, 2: 9:16, 3: custom width and height
            int ratioX = -1;
            int ratioY = -1;
            // 1:1 caps the output at the shorter side, e.g. an 800x600 image gives a maximum of
            // 600x600.
            if (selectedRatio == 0) {
                ratioX = 1;
                ratioY = 1;
                if (imgWidth <= imgHeight) {
                    maxWidth = imgWidth;
                    maxHeight = imgWidth;
                } else {
                    maxWidth = imgHeight;
                    maxHeight = imgHeight;
                }
            } else if (selectedRatio == 1) {
                ratioY = 9;
                ratioX = 16;
                maxWidth = imgWidth;
                maxHeight = imgWidth * 9 / 16;
            } else if (selectedRatio == 2) {
                ratioY = 16;
                ratioX = 9;
                maxWidth = imgWidth;
                maxHeight = imgWidth * 16 / 9;
            } else if (selectedRatio == 3) {
                ratioX = Integer.parseInt(cropWidthInput.getText().toString().trim());
                ratioY = Integer.parseInt(cropHeightInput.getText().toString().trim());
                maxWidth = Integer.parseInt(cropWidthInput.getText().toString().trim());
                maxHeight = Integer.parseInt(cropHeightInput.getText().toString().trim());
            }
            // A fixed file name in the app files directory, so each crop writes over the previous
            // UCrop output.
            String destinationFileName = DeviceInfoUtils.getFilesDirPath(AppAplication.getInstance()) + "/crop_out_bitmap_cache.bm";
            Uri sourceUri = Uri.fromFile(new File(imagePath));
            Uri destinationUri = Uri.fromFile(new File(destinationFileName));
            UCrop.Options options = new UCrop.Options();
            options.setToolbarTitle("");
            options.setHideBottomControls(false);
            options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
            options.isOpenWhiteStatusBar(true);
            options.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            UCrop uCrop = UCrop.of(sourceUri, destinationUri);
            uCrop.withAspectRatio(ratioX, ratioY);
            uCrop.withMaxResultSize(maxWidth, maxHeight);
            uCrop.withOptions(options);
            // Opens the UCrop screen for a result with this activity as caller; the outcome comes
            // back through onActivityResult with UCrop.REQUEST_CROP.
            uCrop.start(CropImageActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.show(AppAplication.getInstance(),
                    "\u672a\u77e5\u9519\u8bef,\u8bf7\u91cd\u65b0\u6253\u5f00\u9875\u9762\u5c1d\u8bd5!");
        }
    }

    private void initView() {
        // Sets the status bar colour and font and adjusts the layout for the keyboard before the
        // views are looked up.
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
                // The channel string picks which screen the help button opens; the early return
                // keeps the second intent from also starting.
                if ("vivo".equals(ChannelUtils.getChannel())) {
                    Intent intent = new Intent(CropImageActivity.this, TaskVipListActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(CropImageActivity.this, FollowGzhCourseActivity.class);
                startActivity(intent);
            }
        });
        // Created here so it exists before any click on the next button and before onDestroy
        // releases it.
        taskManager = new VipGate();
        taskManager.attachActivity(this);
    }

    private void showImageInfo() {
        try {
            // Any failure, such as an unreadable path, leaves the info text as it was and is only
            // logged.
            int[] widthHeightArray = ImageUtils.getImageSize(imagePath);
            File file = new File(imagePath);
            long originSize = file.length();
            String sizeString = FileIoUtil.formatFileSize(originSize);
            String info = widthHeightArray[0] + "" + widthHeightArray[1] + " " + sizeString;
            imgInfoText.setText(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectRatio(int index) {
        selectedRatio = index;
        // The two lists are built in the same order, so index i names the same button in both,
        // matching the indexes used in startCrop.
        List<LinearLayout> layoutList = new ArrayList<>();
        layoutList.add(ratioLayout1);
        layoutList.add(ratioLayout2);
        layoutList.add(ratioLayout3);
        layoutList.add(ratioLayout4);
        List<TextView> textList = new ArrayList<>();
        textList.add(ratioText1);
        textList.add(ratioText2);
        textList.add(ratioText3);
        textList.add(ratioText4);
        updateRatioViews(index, layoutList, textList);
    }

    private void updateRatioViews(int selectedIndex, List<LinearLayout> layoutList, List<TextView> textList) {
        // Only the matching index is highlighted; an index outside 0 to 3 leaves every button
        // unhighlighted.
        for (int i = 0; i < layoutList.size(); i++) {
            if (i == selectedIndex) {
                layoutList.get(i).setBackgroundResource(R.drawable.shape_bg_radius25_blue);
                textList.get(i).setTextColor(getResources().getColor(R.color.white));
            } else {
                layoutList.get(i).setBackgroundResource(R.drawable.shape_bg_radius25_f1f5f8);
                textList.get(i).setTextColor(getResources().getColor(R.color.color_6e818f));
            }
        }
        // The width and height inputs are shown only for the custom ratio, the one case where
        // startCrop reads them.
        if (selectedIndex == 3) {
            diyRatioTitleLayout.setVisibility(View.VISIBLE);
            diyRatioInputLayout.setVisibility(View.VISIBLE);
        } else {
            diyRatioTitleLayout.setVisibility(View.GONE);
            diyRatioInputLayout.setVisibility(View.GONE);
        }
    }

    private void cacheCroppedImage(final String croppedImagePath) {
        // Shown before the background work starts; both onNext and onError dismiss it.
        LoadingDialog.show(CropImageActivity.this, "");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String imageCachePath = "";
                try {
                    String cacheDir = DeviceInfoUtils.getFilesDirPath(AppAplication.getInstance()) + "/crop_dir/";
                    File cacheFile = new File(cacheDir);
                    // Every file already in crop_dir is deleted, so the directory holds at most
                    // the one JPEG from the latest crop.
                    if (!cacheFile.exists()) {
                        cacheFile.mkdirs();
                    }
                    File[] subFiles = new File(cacheDir).listFiles();
                    if (subFiles != null) {
                        for (int j = 0; j < subFiles.length; j++) {
                            subFiles[j].delete();
                        }
                    }
                    // An empty path, as passed on a UCrop error, skips the copy and emits an empty
                    // result.
                    if (!TextUtils.isEmpty(croppedImagePath)) {
                        String outputPath = cacheDir + System.currentTimeMillis() + ".jpg";
                        Bitmap bitmap = BitmapFactory.decodeFile(croppedImagePath);
                        // The timestamp file name keeps each run's output distinct. The path is
                        // assigned after recycle, so if any step throws, even recycle on a null
                        // bitmap, the emitted path stays empty.
                        ImageUtils.saveJpeg(bitmap, 90, outputPath);
                        bitmap.recycle();
                        imageCachePath = outputPath;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                emitter.onNext(imageCachePath);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String imagePath) {
                try {
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty path reaches startPreviewActivity too, which turns it into a failure
                // toast instead of a preview.
                startPreviewActivity(imagePath);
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

    private void startPreviewActivity(String resultPath) {
        try {
            // An empty path means the crop or re-encode failed, so a toast is shown and no preview
            // opens.
            if (TextUtils.isEmpty(resultPath)) {
                ToastUtils2.show(AppAplication.getInstance(),
                        "\u6570\u636e\u4e3a\u7a7a,\u88c1\u526a\u5931\u8d25,\u8bf7\u91cd\u65b0\u6253\u5f00\u9875\u9762\u5c1d\u8bd5!");
                return;
            }
            // The source file's base name is passed along with the "crop" type and the new path.
            String originName = FilePathUtils.getFileNameWithoutExtension(imagePath);
            Intent intent = new Intent(CropImageActivity.this, ImgPreviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("inType", "crop");
            bundle.putString("data", resultPath);
            bundle.putString("originName", originName);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful UCrop result is copied. Other result codes, such as a cancel, do
        // nothing and leave the user on this screen.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            cacheCroppedImage(resultUri.getPath());
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // The error value is discarded; passing an empty path sends the failure through the
            // same dialog and toast path as an empty result.
            UCrop.getError(data);
            cacheCroppedImage("");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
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
            case R.id.back_ly:
                finish();
                break;
            case R.id.next_ly:
                // Returns early when DeviceInfoUtils.isRepeatAction reports true for this view id,
                // so startCrop is not handed off again.
                if (DeviceInfoUtils.isRepeatAction(view.getId())) {
                    return;
                }
                // startCrop is not called directly but given to taskManager as a Runnable, tagged
                // with this screen's name.
                taskManager.runIfLoggedIn(new Runnable() {
                    @Override
                    public void run() {
                        startCrop();
                    }
                }, "CropImageActivity");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        // The order matters: imagePath must be read before loadImage uses it, and initView must
        // find the views before selectRatio and Glide touch them.
        readIntentData();
        registerEventBus();
        initView();
        loadImage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Guarded so a failure in release still lets the EventBus unregistration below run.
            taskManager.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        unregisterEventBus();
    }

    /**
     * Runs on the main thread; any other message text is ignored.
     */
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

    /**
     * Only defers to the superclass; nothing on this screen is refreshed when it resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
