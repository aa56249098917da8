/*
 * Converts the images whose paths arrive in the launching Intent into JPG, PNG or WebP copies in
 * the DCIM directory and registers each copy with the media store. onCreate reads the paths and
 * wires the views, then selects JPG and shows the paths in a banner. On start, VipGate picks one
 * of two callbacks: one converts every image, the other shows a confirm dialog whose confirm
 * converts only the first nine. Conversion runs on an RxJava io thread, and a main-thread observer
 * either reports failure or opens the output list and finishes; onDestroy disposes the stored
 * subscription.
 */
package com.dravedex.imageking.ui.convert;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.dialog.ConfirmDialog;
import com.dravedex.imageking.service.VipGate;
import com.dravedex.imageking.ui.compress.adapter.BannerImageAdapter;
import com.dravedex.imageking.ui.export.OutputListActivity;
import com.dravedex.imageking.ui.gzh.FollowGzhCourseActivity;
import com.dravedex.imageking.ui.gzh.TaskVipListActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.FileIoUtil;
import com.dravedex.imageking.utils.ImageUtils;
import com.dravedex.imageking.utils.MediaStoreUtils;
import com.dravedex.imageking.utils.FilePathUtils;
import com.dravedex.imageking.utils.ToastUtils2;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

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
 * 格式转换
 */
public class ConvertImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index of the chosen output format (0 jpg, 1 png, 2 webp), matching ratioLayout1 to 3; it is
     * -1 until initData selects 0, and convertImage falls back to jpg for any other value.
     */
    private int selectedRatio = -1;

    private LinearLayout ratioLayout1;
    private LinearLayout ratioLayout2;
    private LinearLayout ratioLayout3;

    private TextView ratioText1;
    private TextView ratioText2;
    private TextView ratioText3;

    private Banner banner;

    private TextView infoText;

    /**
     * Filled by readIntentData; this same list object is handed to the banner adapter, so it must
     * be filled before initBanner runs.
     */
    private  ArrayList<String> imagePaths = new ArrayList<>();

    private VipGate vipGate;


    private ConfirmDialog confirmDialog;

    private MediaSaver mediaSaver;
    // 转换任务的订阅
    private Disposable disposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_image);
        // Order matters: the paths must be read before initData builds the banner from them, and
        // initView must find the views before initData styles and fills them.
        readIntentData();
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Releases the gate and cuts any running conversion so its observer cannot act on a
            // destroyed activity; errors here are only logged.
            vipGate.release();
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "success" once the bitmap is written, or an empty string when saving fails or
     * anything throws; convertAll only checks whether the result is empty.
     */
    private String convertImage(String imagePath) {
        String result="";
        try {
            String suffix = "jpg";
            switch (selectedRatio) {
                case 0:
                    suffix = "jpg";
                    break;
                case 1:
                    suffix = "png";
                    break;
                case 2:
                    // the third image format the project writes (FilePathUtils.isImageFile, ImageUtils.saveBitmap)
                    suffix = "webp";
                    break;
                default:
                    break;
            }
            // The file name is appended directly to this path, so the path must end with a
            // separator; the directory is created if it is absent.
            String saveFileDir = DeviceInfoUtils.getDcimDirPath();
            File saveDir = new File(saveFileDir);
            if(!saveDir.exists()){
                saveDir.mkdirs();
            }
            // Example: a base name of photo with selectedRatio 1 gives photo.png inside the DCIM
            // directory.
            String newImageName = FilePathUtils.getFileNameWithoutExtension(imagePath)+"."+suffix;
            String newImagePath = saveFileDir+newImageName;

            Bitmap bitmap = ImageUtils.loadRotated(imagePath);

            boolean isSaved = ImageUtils.saveBitmap(bitmap,suffix,newImagePath);
            if(isSaved){
                // The size is read from the new file so it can go into the media record below.
                bitmap.recycle();          // 回收图片所占的内存
                String fileSizeStr = FileIoUtil.formatFileSize(
                        new File(newImagePath).length()
                );
                // On Android 11 (API 30) and later the copy is registered through MediaSaver under
                // the convert tag; earlier versions pass the name, type, path and formatted size
                // to MediaStoreUtils.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    mediaSaver.saveToGallery(suffix,
                            newImagePath, newImagePath, saveFileDir,
                            "convert", true, true);
                }else {
                    MediaStoreUtils.insertMediaInfo(
                            newImageName,
                            suffix,
                            newImagePath,
                            fileSizeStr,
                            newImagePath
                    );
                }

                result = "success";
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
    private void initBanner() {
        //设置图片加载器
        banner.addBannerLifecycleObserver(this)//添加生命周期观察者
                .setAdapter(new BannerImageAdapter(imagePaths))
                .setIndicator(new CircleIndicator(this));
        banner.start();
    }

    private void readIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A non-empty list under "data" takes priority; otherwise a non-empty single string
            // under the same key becomes the only path; with neither, the list stays empty.
            ArrayList<String> sdCardImagePathList = bundle.getStringArrayList("data");
            if(sdCardImagePathList!=null && sdCardImagePathList.size()>0){
                imagePaths.clear();
                imagePaths.addAll(sdCardImagePathList);
            } else if (!TextUtils.isEmpty(bundle.getString("data"))) {
                // the output list hands over one path as a string
                imagePaths.add(bundle.getString("data"));
            }
        }
    }

    private void initView() {
        ImmersionBar.with(this).
                keyboardEnable(true).
                statusBarDarkFont(false, 0.2f).
                fitsSystemWindows(true).
                statusBarColor(R.color.colorPrimary)
                .init();

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("");

        ratioLayout1 = findViewById(R.id.ratio_ly1);
        ratioLayout2 = findViewById(R.id.ratio_ly2);
        ratioLayout3 = findViewById(R.id.ratio_ly3);
        ratioText1 = findViewById(R.id.ratio_tv1);
        ratioText2 = findViewById(R.id.ratio_tv2);
        ratioText3 = findViewById(R.id.ratio_tv3);

        ratioLayout1.setOnClickListener(this);
        ratioLayout2.setOnClickListener(this);
        ratioLayout3.setOnClickListener(this);

        findViewById(R.id.back_ly).setOnClickListener(this);
        findViewById(R.id.start_ly).setOnClickListener(this);

        infoText = findViewById(R.id.oldimg_info_tv);

        banner = findViewById(R.id.banner);

        LinearLayout helpLayout = findViewById(R.id.help_ly);
        helpLayout.setVisibility(View.VISIBLE);

        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help entry opens a different screen for the vivo channel than for every
                // other channel.
                if("vivo".equals(ChannelUtils.getChannel())){
                    startActivity(
                            new Intent(ConvertImageActivity.this, TaskVipListActivity.class)
                    );
                }else {
                    startActivity(
                            new Intent(ConvertImageActivity.this, FollowGzhCourseActivity.class)
                    );
                }
            }
        });
        // The gate is attached here and released in onDestroy.
        vipGate = new VipGate();
        vipGate.attachActivity(this);
        confirmDialog = new ConfirmDialog(this, "");
        // Confirming runs the limited conversion of the first nine images; cancelling only
        // notifies AdUtils.
        confirmDialog.setClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onConfirm() {
                convertAll(false);
            }
            @Override
            public void cancel() {
                AdUtils.onDialogCancel();
            }
        });
        mediaSaver = new MediaSaver();
    }

    private void initData() {
        // 默认选择jpg格式
        selectRatio(0);
        clearInfoText();
        initBanner();
    }

    private void clearInfoText() {
        try {
            infoText.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectRatio(int ratioIndex) {
        selectedRatio = ratioIndex;
        // The views are gathered in the same order as the format indices, so updateRatioStyles can
        // match position i to format i.
        List<LinearLayout> layoutArray = new ArrayList<>();
        layoutArray.add(ratioLayout1);
        layoutArray.add(ratioLayout2);
        layoutArray.add(ratioLayout3);
        List<TextView> textViewArray = new ArrayList<>();
        textViewArray.add(ratioText1);
        textViewArray.add(ratioText2);
        textViewArray.add(ratioText3);
        updateRatioStyles(ratioIndex, layoutArray, textViewArray);
    }

    /**
     * Gives only the entry at selectedIndex the blue background and white text and resets the
     * others to grey; an index outside 0 to 2, such as the initial -1, leaves all three grey.
     */
    private void updateRatioStyles(int selectedIndex, List<LinearLayout> layoutArray, List<TextView> textViewArray) {
        for (int i = 0; i < layoutArray.size(); ++i) {
            if (i == selectedIndex) {
                layoutArray.get(i).setBackgroundResource(R.drawable.shape_bg_radius5_blue);
                textViewArray.get(i).setTextColor(getResources().getColor(R.color.white));
            } else {
                layoutArray.get(i).setBackgroundResource(R.drawable.shape_bg_radius5_f1f5f8);
                textViewArray.get(i).setTextColor(getResources().getColor(R.color.color_6e818f));
            }
        }
    }



    /**
     * The true branch converts at once with no limit; the false branch shows the confirm dialog
     * first, which leads to convertAll(false).
     */
    private void onVipResult(boolean isVipActive) {
        if (isVipActive) {
            convertAll(true);
        } else {
            try{
                confirmDialog.showDialog();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void convertAll(boolean isVipActive) {
        // The loading dialog stays up until onNext or onError dismisses it.
        LoadingDialog.show(this, "");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // 非VIP最多转换前9张
                String result = "sucess";
                // One failed file empties the result, but the loop goes on with the rest. Example:
                // 12 paths with isVipActive false converts indices 0 to 8 and skips 9 to 11; the
                // result stays non-empty if those nine all save.
                for (int i = 0; i < imagePaths.size(); ++i) {
                    if(isVipActive){
                        if (TextUtils.isEmpty(convertImage(imagePaths.get(i)))) result = "";
                    }else {
                        if(i<9){
                            if (TextUtils.isEmpty(convertImage(imagePaths.get(i)))) result = "";
                        }
                    }
                }
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that onDestroy can dispose the task.
                        disposable = d;
                    }

                    @Override
                    public void onNext(String s) {
                        try {
                            LoadingDialog.dismiss();
                        // An empty result means at least one file failed; the activity stays open
                        // so the user can try again.
                        if (TextUtils.isEmpty(s)) {
                            ToastUtils2.show(AppAplication.getInstance(),"");
                            return;
                        }

                        ToastUtils2.show(AppAplication.getInstance(),"图片转换成功!");
                        // On success the output list opens with inType showInsertScreen, and this
                        // screen finishes.
                        Intent intent = new Intent(ConvertImageActivity.this, OutputListActivity.class);
                        Bundle bundle  = new Bundle();
                        bundle.putString("inType","showInsertScreen");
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
                            // Only errors thrown outside convertImage land here, because
                            // convertImage catches its own exceptions; per-file failures arrive
                            // through onNext as an empty result instead.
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
    public void onClick(View v) {
        int id = v.getId();
        switch (v.getId()) {
            case R.id.ratio_ly1:
                // Each debounced branch passes the clicked id to DeviceInfoUtils.isRepeatAction
                // and drops the click when it reports a repeat; back is not debounced.
                if(DeviceInfoUtils.isRepeatAction(id)){
                    return;
                }
                selectRatio(0);
                break;
            case R.id.ratio_ly2:
                if(DeviceInfoUtils.isRepeatAction(id)){
                    return;
                }
                selectRatio(1);
                break;
            case R.id.ratio_ly3:
                if(DeviceInfoUtils.isRepeatAction(id)){
                    return;
                }
                selectRatio(2);
                break;
            case R.id.start_ly:
                if(DeviceInfoUtils.isRepeatAction(id)){
                    return;
                }
                // The first callback converts every image and the second routes through the
                // confirm dialog; the last argument names this screen to the gate.
                vipGate.runIfLoggedInOrElse(new Runnable() {
                    @Override
                    public void run() {
                        onVipResult(true);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        onVipResult(false);
                    }
                }, "ConvertImageActivity");
                break;
            case R.id.back_ly:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
