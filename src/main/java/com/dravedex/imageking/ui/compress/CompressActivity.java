/*
 * Re-encodes one image as a JPEG at a chosen size and quality, shows the result's pixel size and
 * byte size, and on the start button hands the output to a preview screen. The image path comes
 * from the "data" extra, and ratioIndex, qualityIndex, keepExif and the two custom size fields are
 * the shared state that compressImage reads. updatePreviewInfo (run on ratio or quality clicks and
 * on size edits) and compressAndPreview both run compressImage on an RxJava io thread and handle
 * the path on the main thread behind a loading dialog. onCreate reads the intent before finding
 * views and setting defaults, because the defaults read both imgPath and the views. A "finish"
 * MessageEvent on EventBus closes the screen.
 */
package com.dravedex.imageking.ui.compress;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.dravedex.imageking.utils.ExifHelper;
import com.dravedex.imageking.utils.ImageUtils;
import com.dravedex.imageking.utils.FilePathUtils;
import com.dravedex.imageking.utils.SpUtils;
import com.dravedex.imageking.utils.ToastUtils2;

import loading.LoadingDialog;
import channel.ChannelUtils;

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

//图片压缩
public class CompressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Preference key under which the keep-EXIF choice persists between visits; read by
     * loadKeepExifOption and written on each toggle.
     */
    private static final String KEEP_EXIF_KEY = "compress_keep_exif";
    /**
     * Selected size option, numbered like the five ratio rows: 0 keeps the original size, 1 is 80
     * percent, 2 is 50 percent, 3 uses the typed width and height, 4 is 30 percent. It stays -1
     * until setupDefaults selects 1, and at -1 compressImage leaves w and h at 0.
     */
    private int ratioIndex= -1;
    /**
     * Selected quality row from 0 to 3, which compressImage maps to JPEG quality 90, 80, 50 or 30;
     * any other value, including the initial -1, gives 100.
     */
    private int qualityIndex=-1;
    private boolean keepExif = false;

    /**
     * Source image path; stays empty when the intent carries no extras or no "data" key.
     */
    private String imgPath ="";
    private String lastPath = "";

    private LinearLayout ratioLayout1,ratioLayout2,ratioLayout3,ratioLayout4,ratioLayout5;
    private LinearLayout qualityLayout1,qualityLayout2,qualityLayout3,qualityLayout4;
    private TextView ratioText1,ratioText2,ratioText3,ratioText4,ratioText5;
    private TextView qualityText1,qualityText2,qualityText3,qualityText4;

    private TextView oldInfoText,newInfoText;
    private ImageView previewImage;

    private LinearLayout diySizeTitleLayout,diyRatioInputLayout;
    private EditText cropWidthInput,cropHeightInput;
    private LinearLayout exifOptionLayout;
    private ImageView exifCheckIv;
    private TextView exifOptionText;
    /**
     * Gate for the start button, used in startCompress; attached to this activity in initView and
     * released in onDestroy.
     */
    private VipGate taskExecutor;

    /**
     * 注销事件监听
     */
    private void unregisterEventBus(){
        try {
            EventBus.getDefault().unregister(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 更新预览信息
     */
    private void updatePreviewInfo() {
        String widthStr = cropWidthInput.getText().toString().trim();
        String heightStr = cropHeightInput.getText().toString().trim();

        // With the custom option an empty field would make Integer.parseInt throw inside
        // compressImage, so the run is skipped silently while the user is still typing.
        if (ratioIndex == 3) {
            if (TextUtils.isEmpty(widthStr)) {
                return;
            }

            if (TextUtils.isEmpty(heightStr)) {
                return;
            }
        }

        // The dialog is dismissed in both onNext and onError, so it closes whether compressImage
        // returns a path or the stream errors.
        LoadingDialog.show(this,"");
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // compressImage catches its own exceptions and returns "" on failure, so ordinary
                // failures arrive in onNext as an empty string rather than in onError.
                String savePath = compressImage();
                e.onNext(savePath);
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())//在子线程执行
                .observeOn(AndroidSchedulers.mainThread())//回调、消费事件在主线程
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        try {
                            LoadingDialog.dismiss();
                            // An empty path means compressImage failed; the result text is cleared
                            // so a size from an earlier run is not left on screen.
                            if (!TextUtils.isEmpty(s)){
                                //获取新图的尺寸和大小
                                File file = new File(s);
                                int[] size = ImageUtils.getImageSize(s);
                                long imgSize = file.length();
                                showResultInfo(size[0], size[1], imgSize);
                            } else {
                                newInfoText.setText("");
                            }

                        }catch (Exception e){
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

    /**
     * 文本变化监听
     */
    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                String text = s.toString().trim();
                // Only non-empty text starts a run, so clearing a field leaves the last result
                // showing. Every qualifying keystroke starts a full compression, even when a
                // non-custom ratio is selected and the fields are hidden.
                if (!TextUtils.isEmpty(text)){
                    updatePreviewInfo();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    //初始化界面
    private void initView(){
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();
        ((TextView)findViewById(R.id.tvTitle)).setText("");

        ratioLayout1 = findViewById(R.id.ratio_ly1);
        ratioLayout2 = findViewById(R.id.ratio_ly2);
        ratioLayout3 = findViewById(R.id.ratio_ly3);
        ratioLayout4 = findViewById(R.id.ratio_ly4);
        ratioLayout5 = findViewById(R.id.ratio_ly5);
        qualityLayout1 = findViewById(R.id.quality_ly1);
        qualityLayout2 = findViewById(R.id.quality_ly2);
        qualityLayout3 = findViewById(R.id.quality_ly3);
        qualityLayout4 = findViewById(R.id.quality_ly4);

        ratioText1 = findViewById(R.id.ratio_tv1);
        ratioText2 = findViewById(R.id.ratio_tv2);
        ratioText3 = findViewById(R.id.ratio_tv3);
        ratioText4 = findViewById(R.id.ratio_tv4);
        ratioText5 = findViewById(R.id.ratio_tv5);
        qualityText1 = findViewById(R.id.quality_tv1);
        qualityText2 = findViewById(R.id.quality_tv2);
        qualityText3 = findViewById(R.id.quality_tv3);
        qualityText4 = findViewById(R.id.quality_tv4);

        ratioLayout1.setOnClickListener(this);
        ratioLayout2.setOnClickListener(this);
        ratioLayout3.setOnClickListener(this);
        ratioLayout4.setOnClickListener(this);
        ratioLayout5.setOnClickListener(this);
        qualityLayout1.setOnClickListener(this);
        qualityLayout2.setOnClickListener(this);
        qualityLayout3.setOnClickListener(this);
        qualityLayout4.setOnClickListener(this);
        findViewById(R.id.back_ly).setOnClickListener(this);
        findViewById(R.id.start_ly).setOnClickListener(this);

        oldInfoText = findViewById(R.id.oldimg_info_tv);
        newInfoText = findViewById(R.id.newimg_info_tv);
        previewImage = findViewById(R.id.preview_iv);

        diySizeTitleLayout = findViewById(R.id.diysize_title_ly);
        diyRatioInputLayout = findViewById(R.id.diyratio_input_ly);
        cropWidthInput = findViewById(R.id.crop_width_et);
        cropHeightInput = findViewById(R.id.crop_height_et);

        LinearLayout helpLayout = findViewById(R.id.help_ly);
        helpLayout.setVisibility(View.VISIBLE);
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help row opens a different screen depending on the build channel: "vivo"
                // opens TaskVipListActivity, every other channel opens FollowGzhCourseActivity.
                String channel = ChannelUtils.getChannel();
                if ("vivo".equals(channel)){
                    Intent intent = new Intent(CompressActivity.this, TaskVipListActivity.class);
                    startActivity(intent);
                }else {

                    Intent intent = new Intent(CompressActivity.this, FollowGzhCourseActivity.class);

                    startActivity(intent);
                }

            }
        });

        taskExecutor = new VipGate();
        taskExecutor.attachActivity(this);

        exifOptionLayout = findViewById(R.id.option_exif_ly);
        exifCheckIv = findViewById(R.id.option_exif_check_iv);
        exifOptionText = findViewById(R.id.option_exif_tv);
        exifOptionLayout.setOnClickListener(this);
    }

    /**
     * 开始压缩图片
     */
    private String compressImage(){
        String filePath="";
        try {
            //获取原始图片的宽高大小等属性
            int[] sizes = ImageUtils.getImageSize(imgPath);
            int width = sizes[0];
            int height = sizes[1];

            int w = 0;
            int h = 0;

            // The percentage options scale the width and derive the height to keep the aspect
            // ratio, with integer truncation. Example: a 1000 by 600 source with option 1 gives w
            // = 800 and h = 600 * 800 / 1000 = 480.
            if (ratioIndex == 0) {
                w = sizes[0];
                h = sizes[1];
            } else if (ratioIndex == 1) {
                w = (int) (width * 0.8);
                h = height * w / width;
            } else if (ratioIndex == 2) {
                w = (int) (width * 0.5);
                h = height * w / width;
            } else if (ratioIndex == 3) {
                // The custom option takes the typed values unchanged, so the aspect ratio may
                // differ from the source; non-numeric text throws at parseInt and the catch turns
                // the result into "".
                String widthStr = cropWidthInput.getText().toString().trim();
                String heightStr = cropHeightInput.getText().toString().trim();

                w = Integer.parseInt(widthStr);
                h = Integer.parseInt(heightStr);
            } else if (ratioIndex == 4) {
                w = (int) (width * 0.3);
                h = height * w / width;
            }

            int imgQuality = 100;

            // Example: qualityIndex 2 gives JPEG quality 50, while an unset index of -1 falls
            // through all branches and keeps 100.
            if (qualityIndex == 0)
                imgQuality = 90;
            else if (qualityIndex == 1)
                imgQuality = 80;
            else if (qualityIndex == 2)
                imgQuality = 50;
            else if (qualityIndex == 3)
                imgQuality = 30;

            //输出目录
            String outDir = DeviceInfoUtils.getFilesDirPath(AppAplication.getInstance()) + "/compress_dir/";
            File file = new File(outDir);
            // mkdirs creates any missing parent folders under the app files directory.
            if (!file.exists()) {
                file.mkdirs();
            }

            //清空文件夹
            File[] files = new File(outDir).listFiles();
            // listFiles gives null when the folder cannot be listed. Every call deletes all files
            // in the folder before writing, so only the newest output survives and a path returned
            // by an earlier run no longer exists.
            if (files!=null){
                for (int j = 0; j < files.length; j++) {
                    files[j].delete();
                }
            }

            //保存文件
            filePath = outDir + System.currentTimeMillis() + ".jpg";

            Bitmap bitmap = ImageUtils.loadRotated(imgPath);
            boolean ret = false;
            // Option 0 re-encodes the loaded bitmap at its own size; every other option first
            // scales it to w by h.
            if (ratioIndex == 0) {
                ret = ImageUtils.saveJpeg(bitmap, imgQuality, filePath);
            } else {
                ret = ImageUtils.scaleAndSaveBitmap(bitmap, w, h, imgQuality, filePath);
            }
            // A failed save returns "" so callers handle it like any other failure, and no EXIF
            // copy is attempted.
            if (!ret) {
                return "";
            }
            bitmap.recycle();
            // EXIF is copied from the source onto the written JPEG only when the toggle is on,
            // after the file exists.
            if (keepExif) {
                ExifHelper.copyExifAttributes(imgPath, filePath);
            }
        }catch (Exception e){
            // Any exception, including a bad custom size or a failed EXIF copy, ends as an empty
            // path.
            filePath = "";
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * 获取传递的数据
     */
    private void readIntentData(){
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            imgPath = bundle.getString("data", "");
        }
    }

    /**
     * 设置默认参数
     */
    private void setupDefaults() {
        // Defaults are the 80 percent size and quality 80.
        selectRatio(1);
        selectQuality(1);
        loadKeepExifOption();
        // showOriginalInfo fills the custom fields with 800 by 800; because the watcher is
        // attached only afterwards, those setText calls start no compression run, and the single
        // call below produces the initial result.
        showOriginalInfo();
        // 默认尺寸填好后再监听输入
        cropWidthInput.addTextChangedListener(textWatcher);
        cropHeightInput.addTextChangedListener(textWatcher);
        // 加载原图
        Glide.with(this).load("file:///" + imgPath).into(previewImage);
        updatePreviewInfo();
    }


    /**
     * Both arguments are overwritten, so the custom fields always start at 800 by 800, whatever
     * the source size.
     */
    private void setDefaultCropSize(int width, int height) {
        try {
            width = 800;
            height = 800;

            String widthStr = String.valueOf(width);
            String heightStr = String.valueOf(height);

            cropWidthInput.setText(widthStr);
            cropHeightInput.setText(heightStr);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册事件监听
     */
    private void registerEventBus(){
        try {
            EventBus.getDefault().register(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadKeepExifOption() {
        // Returns false when the key was never stored; the cast expects SpUtils to return a
        // Boolean when it is given a Boolean default.
        keepExif = (Boolean) SpUtils.get(this, KEEP_EXIF_KEY, Boolean.FALSE);
        updateExifOption();
    }

    private void showResultInfo(int width, int height, long size) {
        try {
            String sizeStr = FileIoUtil.formatFileSize(size);
            String info = width + "" + height + " " + sizeStr;
            newInfoText.setText(info);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void showOriginalInfo() {
        try {
            // Reads the source's dimensions and file length for the original-info line, then seeds
            // the custom size fields.
            int[] sizes = ImageUtils.getImageSize(imgPath);
            int width = sizes[0];
            int height = sizes[1];
            File file = new File(imgPath);
            long imgSize = file.length();
            String sizeStr = FileIoUtil.formatFileSize(imgSize);
            String info = width + "" + height + " " + sizeStr;
            oldInfoText.setText(info);

            // 设置默认裁切大小
            setDefaultCropSize(width, height);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Stores the index and repaints the four quality rows; it does not start compression, which
     * click handlers do by calling updatePreviewInfo afterwards.
     */
    private void selectQuality(int qualityIndex) {
        this.qualityIndex = qualityIndex;

        // 为了便于管理选项
        List<LinearLayout> qualityLayouts = new ArrayList<>();
        qualityLayouts.add(qualityLayout1);
        qualityLayouts.add(qualityLayout2);
        qualityLayouts.add(qualityLayout3);
        qualityLayouts.add(qualityLayout4);
        List<TextView> qualityText = new ArrayList<>();
        qualityText.add(qualityText1);
        qualityText.add(qualityText2);
        qualityText.add(qualityText3);
        qualityText.add(qualityText4);

        highlightOption(qualityIndex, qualityLayouts, qualityText);
    }

    /**
     * Works like selectQuality for the five ratio rows, and also shows the custom width and height
     * inputs only for index 3.
     */
    private void selectRatio(int ratioIndex) {
        this.ratioIndex = ratioIndex;

        // 为了便于管理选项
        List<LinearLayout> ratioLayouts = new ArrayList<>();
        ratioLayouts.add(ratioLayout1);
        ratioLayouts.add(ratioLayout2);
        ratioLayouts.add(ratioLayout3);
        ratioLayouts.add(ratioLayout4);
        ratioLayouts.add(ratioLayout5);
        List<TextView> ratioText = new ArrayList<>();
        ratioText.add(ratioText1);
        ratioText.add(ratioText2);
        ratioText.add(ratioText3);
        ratioText.add(ratioText4);
        ratioText.add(ratioText5);

        highlightOption(ratioIndex, ratioLayouts, ratioText);

        if (ratioIndex == 3){
            //显示布局
            diySizeTitleLayout.setVisibility(View.VISIBLE);
            diyRatioInputLayout.setVisibility(View.VISIBLE);
        }else {
            //隐藏布局
            diySizeTitleLayout.setVisibility(View.GONE);
            diyRatioInputLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Entry i of layouts must pair with entry i of texts. The selected row gets the blue
     * background and white text, and all others get the light background and gray text; an index
     * outside the range leaves every row unselected.
     */
    private void highlightOption(int index, List<LinearLayout> layouts, List<TextView> texts) {
        for (int i = 0; i < layouts.size(); i++) {
            if (i == index) {
                layouts.get(i).setBackgroundResource(R.drawable.shape_bg_radius5_blue);
                texts.get(i).setTextColor(getResources().getColor(R.color.white));
            } else {
                layouts.get(i).setBackgroundResource(R.drawable.shape_bg_radius5_f1f5f8);
                texts.get(i).setTextColor(getResources().getColor(R.color.color_6e818f));
            }
        }
    }

    /**
     * Uses the same background pipeline as updatePreviewInfo but sends the path to openPreview; on
     * error only the dialog closes and no message is shown.
     */
    private void compressAndPreview() {
        LoadingDialog.show(this,"");
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                String savePath = compressImage();
                e.onNext(savePath);
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())//在子线程执行
                .observeOn(AndroidSchedulers.mainThread())//回调、消费事件在主线程
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        try {
                            LoadingDialog.dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Called outside the try so the preview still opens if dismissing the
                        // dialog throws; an empty path leads to a toast in openPreview.
                        openPreview(s);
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

    private void startCompress() {
        String widthStr = cropWidthInput.getText().toString().trim();
        String heightStr = cropHeightInput.getText().toString().trim();
        // The same empty checks as updatePreviewInfo, but here a toast tells the user, since they
        // pressed start.
        if (ratioIndex == 3) {
            if (TextUtils.isEmpty(widthStr)) {
                ToastUtils2.show(AppAplication.getInstance(), "自定义尺寸宽不能为空!");
                return;
            }

            if (TextUtils.isEmpty(heightStr)) {
                ToastUtils2.show(AppAplication.getInstance(), "自定义尺寸高不能为空!");
                return;
            }
        }
        // Compression and preview run only through the VipGate, with this screen's name passed as
        // a tag; what happens when the gate does not run the task is decided inside VipGate.
        taskExecutor.runIfLoggedIn(new Runnable() {
            @Override
            public void run() {
                compressAndPreview();
            }
        }, "CompressActivity");

    }

    private void openPreview(String savePath) {
        try {
            if (TextUtils.isEmpty(savePath)) {
                ToastUtils2.show(AppAplication.getInstance(), "数据为空,裁剪失败,请重新打开页面尝试!");
                return;
            }

            String originName = FilePathUtils.getFileNameWithoutExtension(imgPath);
            Intent intent = new Intent(CompressActivity.this, ImgPreviewActivity.class);
            Bundle bundle = new Bundle();
            // Extras for ImgPreviewActivity: "inType" is "slim", "originName" is the source file
            // name without its extension, and "data" is the output path.
            bundle.putString("inType", "slim");
            bundle.putString("originName", originName);
            bundle.putString("data", savePath);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateExifOption() {
        // Only repaints from the current flag: blue stroke and primary color when on, gray when
        // off.
        if (keepExif) {
            exifOptionLayout.setBackgroundResource(R.drawable.shape_bg_radius20_stroke_blue);
            exifCheckIv.setColorFilter(getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
            exifOptionText.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            exifOptionLayout.setBackgroundResource(R.drawable.shape_bg_radius20_stroke_gray);
            exifCheckIv.setColorFilter(getResources().getColor(R.color.color_6e818f), android.graphics.PorterDuff.Mode.SRC_IN);
            exifOptionText.setTextColor(getResources().getColor(R.color.color_6e818f));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Every ratio, quality and start click is filtered by DeviceInfoUtils.isRepeatAction on
        // the view id, while back and the EXIF toggle are not. Each ratio or quality change starts
        // a new result run.
        switch (view.getId()){
            case R.id.ratio_ly1:
                if (DeviceInfoUtils.isRepeatAction(id))
                    return;
                selectRatio(0);
                updatePreviewInfo();
                break;
            case R.id.ratio_ly2:
                if (DeviceInfoUtils.isRepeatAction(id))
                    return;
                selectRatio(1);
                updatePreviewInfo();
                break;
            case R.id.ratio_ly3:
                if (DeviceInfoUtils.isRepeatAction(id))
                    return;
                selectRatio(2);
                updatePreviewInfo();
                break;
            case R.id.ratio_ly4:
                if (DeviceInfoUtils.isRepeatAction(id))
                    return;
                selectRatio(3);
                updatePreviewInfo();
                break;
            case R.id.ratio_ly5:
                if (DeviceInfoUtils.isRepeatAction(id))
                    return;
                selectRatio(4);
                updatePreviewInfo();
                break;
            case R.id.quality_ly1:
                if (DeviceInfoUtils.isRepeatAction(id))
                    return;
                selectQuality(0);
                updatePreviewInfo();
                break;
            case R.id.quality_ly2:
                if (DeviceInfoUtils.isRepeatAction(id))
                    return;
                selectQuality(1);
                updatePreviewInfo();
                break;
            case R.id.quality_ly3:
                if (DeviceInfoUtils.isRepeatAction(id))
                    return;
                selectQuality(2);
                updatePreviewInfo();
                break;
            case R.id.quality_ly4:
                if (DeviceInfoUtils.isRepeatAction(id))
                    return;
                selectQuality(3);
                updatePreviewInfo();
                break;
            case R.id.back_ly:
                finish();
                break;
            case R.id.option_exif_ly:
                // The toggle is saved at once but does not rerun the result; the new flag applies
                // at the next compression.
                keepExif = !keepExif;
                SpUtils.put(this, KEEP_EXIF_KEY, keepExif);
                updateExifOption();
                break;
            case R.id.start_ly:
                if (DeviceInfoUtils.isRepeatAction(id))
                    return;
                startCompress();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compress);
        readIntentData();
        registerEventBus();
        initView();
        setupDefaults();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Releases the gate attached in initView and stops EventBus delivery to this finished
            // activity.
            taskExecutor.release();
            unregisterEventBus();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 接收事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {

        try {
            // Only the "finish" message is handled; any other message is ignored.
            if ("finish".equals(event.getMessage())){
                //结束页面
                finish();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
