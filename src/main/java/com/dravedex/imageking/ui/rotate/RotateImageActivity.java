/*
 * Lets the user pick a rotation for an image whose path arrives in the intent extras under "data",
 * shows it with its size info, and writes rotated copies as JPEG files. Tapping one of the first
 * three options stores its index in rotateIndex, restyles the option buttons, and runs an RxJava
 * job on the io thread that loads the image, rotates it with a Matrix, clears rotate_dir and saves
 * a new file, then refreshes the preview and info text on the main thread. The next button runs
 * the same job but opens ImgPreviewActivity with the output path instead. EventBus is registered
 * in onCreate and unregistered in onDestroy, and a "finish" message closes the page.
 */
package com.dravedex.imageking.ui.rotate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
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
import com.dravedex.imageking.utils.Logger;
import com.dravedex.imageking.utils.ToastUtils2;

import androidx.annotation.Nullable;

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
import channel.ChannelUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 旋转
 */
public class RotateImageActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Width and height inputs inside diyInputLayout, which updateRatioViews makes visible only
     * while option index 3 is selected.
     */
    private EditText cropWidthInput, cropHeightInput;
    private LinearLayout diyTitleLayout;
    private LinearLayout diyInputLayout;
    private TextView imgInfoText;
    /**
     * Attached to this activity in initView and released in onDestroy, where the release is
     * wrapped so that a failure there still lets EventBus unregister.
     */
    private VipGate serviceHelper;
    /**
     * The four option buttons and their labels; selectRatio lists them in this order as indexes 0
     * to 3, which the rotate jobs map to angles, so reordering them changes which angle each
     * button applies.
     */
    private LinearLayout ratio_ly1, ratio_ly2, ratio_ly3, ratio_ly4;
    private TextView ratio_tv1, ratio_tv2, ratio_tv3, ratio_tv4;
    private ImageView previewImage;

    // 当前选中的旋转方式: 0 不旋转, 1 旋转90度, 2 旋转180度
    private int rotateIndex = -1;
    /**
     * Source image path; it stays empty when the intent has no extras, and the rotate jobs then
     * skip the bitmap work and emit an empty result.
     */
    private String filePath = "";

    // 初始化执行数据
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initAllDatas fills filePath before initViewDatas reads it, and initView
        // must find the views before selectRatio restyles them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate_image);
        initAllDatas();
        initView();
        initViewDatas();
    }

    private void initAllDatas() {
        readIntentData();
        registerEventBus();
    }

    /**
     * 界面初始化
     */
    private void initView() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();

        TextView tvTitle = findViewById(R.id.tvTitle);
        // The title text is cleared rather than set from a resource.
        tvTitle.setText("");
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
        imgInfoText = findViewById(R.id.img_info_tv);

        diyTitleLayout = findViewById(R.id.diyratio_title_ly);
        diyInputLayout = findViewById(R.id.diyratio_input_ly);

        cropWidthInput = findViewById(R.id.crop_width_et);
        cropHeightInput = findViewById(R.id.crop_height_et);

        previewImage = findViewById(R.id.preview_iv);

        // The help entry opens TaskVipListActivity when the build channel matches one specific
        // value and FollowGzhCourseActivity for every other channel.
        LinearLayout helpLy = findViewById(R.id.help_ly);
        helpLy.setVisibility(View.VISIBLE);
        helpLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("vivo".equals(ChannelUtils.getChannel())) {
                    startActivity(new Intent(RotateImageActivity.this, TaskVipListActivity.class));
                } else {
                    startActivity(new Intent(RotateImageActivity.this, FollowGzhCourseActivity.class));
                }
            }
        });

        serviceHelper = new VipGate();
        serviceHelper.attachActivity(this);
    }

    private void initViewDatas() {
        // Starts with index 0 (no rotation) selected without running a rotate job, so the preview
        // and info show the untouched original file.
        selectRatio(0);
        showImageInfo();
        //预览
        Glide.with(this).load("file:///" + filePath).into(previewImage);
    }

    private void readIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key falls back to "", the same empty value the rotate jobs and
            // openPreviewPage treat as "no image".
            filePath = bundle.getString("data", "");
        }
    }

    private void registerEventBus() {
        try {
            // Any exception from registration is only logged, so the page still opens even if it
            // will not receive the "finish" event.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * rotateIndex is written here before onClick starts a rotate job; the job reads the field
     * later on the io thread, so the selection must be stored first.
     */
    private void selectRatio(int ratioIndex) {
        rotateIndex = ratioIndex;
        List<LinearLayout> ratioLys = new ArrayList<>();
        ratioLys.add(ratio_ly1);
        ratioLys.add(ratio_ly2);
        ratioLys.add(ratio_ly3);
        ratioLys.add(ratio_ly4);

        List<TextView> ratioTvs = new ArrayList<>();
        ratioTvs.add(ratio_tv1);
        ratioTvs.add(ratio_tv2);
        ratioTvs.add(ratio_tv3);
        ratioTvs.add(ratio_tv4);

        updateRatioViews(ratioIndex, ratioLys, ratioTvs);
    }

    /**
     * For ratioIndex 1 the second button gets the blue background and white text while the other
     * three get the light background and grey text; a value outside 0 to 3 leaves all four
     * unselected.
     */
    private void updateRatioViews(int ratioIndex, List<LinearLayout> ratioLys, List<TextView> ratioTvs) {
        for (int i = 0; i < ratioLys.size(); i++) {
            if (i == ratioIndex) {
                //选中
                ratioLys.get(i).setBackgroundResource(R.drawable.shape_bg_radius25_blue);
                ratioTvs.get(i).setTextColor(getResources().getColor(R.color.white));
            } else {//未选中
                ratioLys.get(i).setBackgroundResource(R.drawable.shape_bg_radius25_f1f5f8);
                ratioTvs.get(i).setTextColor(getResources().getColor(R.color.color_6e818f));
            }
        }

        //自定义尺寸处理
        if (ratioIndex == 3) {
            diyTitleLayout.setVisibility(View.VISIBLE);
            diyInputLayout.setVisibility(View.VISIBLE);
        } else {
            diyTitleLayout.setVisibility(View.GONE);
            diyInputLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rotates the original image by the selected angle and shows the result on this page, updating
     * both the preview and the size text.
     */
    private void rotateAndShow(final String path) {
        // The dialog is shown on the calling main thread and is dismissed in onNext or onError,
        // whichever arrives.
        LoadingDialog.show(RotateImageActivity.this, "");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Empty string is the failure signal: it is what gets emitted when path is empty
                // or when any step throws, so the observer always receives exactly one onNext.
                String tempFilePath = "";
                try {
                    //旋转
                    int rotate = 0;
                    // Index 1 gives 90 degrees and index 2 gives 180; index 0 and any other value,
                    // such as 3, leave the angle at 0, so the matrix does no rotation.
                    if (rotateIndex == 0) {
                        rotate = 0;
                    } else {
                        if (rotateIndex == 1) {
                            rotate = 90;
                        } else if (rotateIndex == 2) {
                            rotate = 180;
                        }
                    }
                    Logger.log("jumm", "angle--" + rotate);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);

                    //保存返回
                    String tempCachePath = DeviceInfoUtils.getFilesDirPath(AppAplication.getInstance()) + "/rotate_dir/";
                    File tempFile = new File(tempCachePath);
                    if (!tempFile.exists()) {
                        tempFile.mkdirs();
                    }
                    // Every file already in the folder is deleted before writing, so earlier
                    // outputs from either rotate job are removed on each run.
                    File rootFile = new File(tempCachePath);
                    File[] files = rootFile.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            files[i].delete();
                        }
                    }

                    if (!TextUtils.isEmpty(path)) {
                        // A millisecond timestamp names each output, so successive runs never
                        // reuse a file name.
                        String newFilePath = tempCachePath + System.currentTimeMillis() + ".jpg";
                        Bitmap tempOriBitmap = ImageUtils.loadRotated(path);
                        // createBitmap applies the matrix with filtering; with 90 degrees a 400 by
                        // 300 source yields a 300 by 400 bitmap, while 0 degrees keeps the size.
                        Bitmap newTempBitmap = Bitmap.createBitmap(tempOriBitmap, 0, 0, tempOriBitmap.getWidth(), tempOriBitmap.getHeight(), matrix, true);
                        ImageUtils.saveJpeg(newTempBitmap, 90, newFilePath);

                        // Only the source bitmap is recycled, after the rotated copy has been
                        // saved.
                        tempOriBitmap.recycle();
                        tempFilePath = newFilePath;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Emitted after the try block so the result, empty or not, reaches onNext even
                // when the work failed.
                emitter.onNext(tempFilePath);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                try {
                    LoadingDialog.dismiss();
                    // On an empty result only the dialog is dismissed; the preview and info text
                    // keep showing the previous image.
                    if (!TextUtils.isEmpty(s)) {
                        File tempFile = new File(s);
                        // Dimensions and byte size are read back from the saved file, so the text
                        // reflects the rotated image rather than the original.
                        int[] sizeArr = ImageUtils.getImageSize(s);
                        setImageInfoText(sizeArr[0], sizeArr[1], tempFile.length());
                        //返回更新预览图片
                        Glide.with(RotateImageActivity.this).load("file:///" + s).into(previewImage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The error path only closes the dialog; no message is shown to the user.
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


    /**
     * Same rotate-and-save work as rotateAndShow, but the output path is handed to the preview
     * page instead of this screen.
     */
    private void rotateAndPreview(String path) {
        LoadingDialog.show(RotateImageActivity.this, "");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String tempFilePath = "";
                try {
                    //旋转
                    int rotate = 0;
                    if (rotateIndex == 0) {
                        rotate = 0;
                    } else {
                        if (rotateIndex == 1) {
                            rotate = 90;
                        } else if (rotateIndex == 2) {
                            rotate = 180;
                        }
                    }
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);

                    //保存返回
                    String tempCachePath = DeviceInfoUtils.getFilesDirPath(AppAplication.getInstance()) + "/rotate_dir/";
                    File tempFile = new File(tempCachePath);
                    if (!tempFile.exists()) {
                        tempFile.mkdirs();
                    }
                    File rootFile = new File(tempCachePath);
                    File[] files = rootFile.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            files[i].delete();
                        }
                    }

                    if (!TextUtils.isEmpty(path)) {
                        String newFilePath = tempCachePath + System.currentTimeMillis() + ".jpg";
                        Bitmap tempOriBitmap = ImageUtils.loadRotated(path);
                        Bitmap newTempBitmap = Bitmap.createBitmap(tempOriBitmap, 0, 0, tempOriBitmap.getWidth(), tempOriBitmap.getHeight(), matrix, true);
                        ImageUtils.saveJpeg(newTempBitmap, 90, newFilePath);

                        tempOriBitmap.recycle();
                        tempFilePath = newFilePath;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                emitter.onNext(tempFilePath);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                try {
                    LoadingDialog.dismiss();
                    //跳转过去大图预览展示页面
                    openPreviewPage(s);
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


    private void showImageInfo() {
        try {
            // Reads the original file; any exception, such as an unreadable path, is logged and
            // leaves the text unchanged.
            int[] sizeArr = ImageUtils.getImageSize(filePath);
            String imgSize = FileIoUtil.formatFileSize(new File(filePath).length());
            imgInfoText.setText("" + sizeArr[0] + "" + sizeArr[1] + " " + imgSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setImageInfoText(int imgWidth, int imgHeight, long imgSize) {
        try {
            String imgSizeStr = FileIoUtil.formatFileSize(imgSize);
            // Called with the rotated file's values from rotateAndShow; formatting failures are
            // caught and logged.
            imgInfoText.setText("" + imgWidth + "" + imgHeight + " " + imgSizeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Opens ImgPreviewActivity with inType "rotate" and the output under "data", the same key this
     * page reads its own input from.
     */
    private void openPreviewPage(String path) {
        try {
            if (TextUtils.isEmpty(path)) {
                ToastUtils2.show(AppAplication.getInstance(), "数据为空,旋转失败,请重新打开页面尝试!");
                return;
            }
            Intent intent = new Intent(RotateImageActivity.this, ImgPreviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("inType", "rotate");
            bundle.putString("data", path);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ly:
                finish();
                break;
            case R.id.next_ly:
                // Returns early when DeviceInfoUtils.isRepeatAction reports a repeat for this view
                // id, so rapid taps do not start several jobs.
                if (DeviceInfoUtils.isRepeatAction(v.getId())) {
                    return;
                }
                rotateAndPreview(filePath);
                break;
            // Each of the first three options rotates the original filePath, not the previous
            // output, so angles never accumulate: choosing 90 and then 180 gives 180 from the
            // original.
            case R.id.ratio_ly1:
                selectRatio(0);
                rotateAndShow(filePath);
                break;
            case R.id.ratio_ly2:
                selectRatio(1);
                rotateAndShow(filePath);
                break;
            case R.id.ratio_ly3:
                selectRatio(2);
                rotateAndShow(filePath);
                break;
            case R.id.ratio_ly4:
                // The fourth option only reveals the custom inputs and starts no job; pressing
                // next afterwards saves the image with angle 0.
                selectRatio(3);
                break;
            default:
        }
    }

    /**
     * 事件监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        try {
            if ("finish".equals(event.getMessage())) {
                finish();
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

    @Override
    public void onDestroy() {
        // The helper is released before EventBus is unregistered, and each step catches its own
        // exceptions so one failure does not skip the other.
        super.onDestroy();
        try {
            serviceHelper.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        unregisterEventBus();
    }
}
