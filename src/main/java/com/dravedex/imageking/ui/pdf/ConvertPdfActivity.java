/*
 * Builds a PDF from the images passed in the intent, saves it to the DCIM directory and records it
 * in the media database. onCreate reads the LocalMedia list, registers on EventBus, wires the
 * views and shows the images in a banner after collecting their real paths on an io thread.
 * Tapping next goes through VipGate.runIfLoggedInOrElse: the first branch converts every image,
 * and the second shows a confirm dialog whose confirm converts only the first six. Conversion
 * parses the four margin fields, writes the PDF through PdfCreator on an io thread, copies it out
 * through MediaStore or a plain file copy depending on API level, then opens OutputListActivity. A
 * "finish" MessageEvent closes the screen.
 */
package com.dravedex.imageking.ui.pdf;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ad.AdUtils;

import channel.ChannelUtils;

import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.entity.LocalMedia;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.MessageEvent;
import com.dravedex.imageking.dbBase.bean.DbMediaInfo;
import com.dravedex.imageking.dialog.ConfirmDialog;
import com.dravedex.imageking.service.DbMediaService;
import com.dravedex.imageking.service.VipGate;
import com.dravedex.imageking.ui.compress.adapter.BannerImageAdapter;
import com.dravedex.imageking.ui.export.OutputListActivity;
import com.dravedex.imageking.ui.gzh.FollowGzhCourseActivity;
import com.dravedex.imageking.ui.gzh.TaskVipListActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.FileIoUtil;
import com.dravedex.imageking.utils.MediaStoreUtils;
import com.dravedex.imageking.utils.FilePathUtils;
import com.dravedex.imageking.utils.TimeUtils;
import com.dravedex.imageking.utils.ToastUtils2;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pdf.PdfCreator;

/**
 * @Description: 由图片生成pdf对应的转换activity
 */
public class ConvertPdfActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown by handlePermissionResult on the false path. Confirming runs convertPdf(false), which
     * keeps at most six images; cancelling only forwards to AdUtils.onDialogCancel.
     */
    private ConfirmDialog confirmDialog;
    /**
     * The four margin inputs. generatePdf trims their text and parses it as int, treating empty
     * text as 0.
     */
    private EditText topEditText;
    private EditText bottomEditText;
    private EditText leftEditText;
    private EditText rightEditText;
    private Banner banner;
    /**
     * Images from the "data" extra. It stays null when the intent has no extras, so
     * loadBannerImages and convertPdf both check for null or empty before using it.
     */
    private List<LocalMedia> mediaList;
    /**
     * Created and attached in initView, used by the next button and released in onDestroy.
     */
    private VipGate permissionRequester;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_pdf);
        // readIntentData and initView must both run before initBanner, because the banner reads
        // mediaList and needs the banner field that initView assigns.
        readIntentData();
        registerEventBus();
        initView();
        initBanner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release sits in its own try so that a failure there still lets unregisterEventBus run
        // below.
        try {
            permissionRequester.release();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        unregisterEventBus();
    }

    /**
     * Runs on the main thread for any MessageEvent on the default bus; only the message "finish"
     * closes the screen, such as the one PdfToImgActivity posts after a successful export.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent messageEvent) {
        try {
            if ("finish".equals(messageEvent.getMessage())) {
                this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_ly:
                finish();
                break;
            case R.id.next_ly: {
                // Returns early when DeviceInfoUtils.isRepeatAction reports a repeat for this view
                // id, so a quick second tap does not start another request.
                if (DeviceInfoUtils.isRepeatAction(view.getId())) {
                    return;
                }
                // The first runnable leads to handlePermissionResult(true), which converts all
                // images; the second leads to handlePermissionResult(false), which shows the
                // confirm dialog. Both go through the static bridge because they are anonymous
                // classes.
                permissionRequester.runIfLoggedInOrElse(new Runnable() {
                    @Override
                    public void run() {
                        callHandlePermissionResult(ConvertPdfActivity.this, true);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        callHandlePermissionResult(ConvertPdfActivity.this, false);
                    }
                }, "ConvertPdfActivity");
            }
            break;
            default:
                break;
        }
    }

    private void readIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            mediaList = bundle.getParcelableArrayList("data");
        }
    }

    private void initView() {
        ImmersionBar.with(this).keyboardEnable(true).statusBarDarkFont(false, 0.2f).fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();
        ((TextView) findViewById(R.id.tvTitle)).setText("");
        findViewById(R.id.back_ly).setOnClickListener(this);
        findViewById(R.id.next_ly).setOnClickListener(this);
        banner = findViewById(R.id.banner);
        topEditText = findViewById(R.id.top_et);
        bottomEditText = findViewById(R.id.bottom_et);
        leftEditText = findViewById(R.id.left_et);
        rightEditText = findViewById(R.id.right_et);

        LinearLayout helpLy = findViewById(R.id.help_ly);
        helpLy.setVisibility(View.VISIBLE);
        helpLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks the help screen by the build channel: one particular channel value opens
                // TaskVipListActivity and every other channel opens FollowGzhCourseActivity.
                if ("vivo".equals(ChannelUtils.getChannel())) {
                    Intent intent = new Intent(ConvertPdfActivity.this, TaskVipListActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ConvertPdfActivity.this, FollowGzhCourseActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Attached here, before any click can reach onClick, because onClick calls it without a
        // null check.
        permissionRequester = new VipGate();
        permissionRequester.attachActivity(this);

        confirmDialog = new ConfirmDialog(ConvertPdfActivity.this, "");
        // On confirm the dialog starts the limited conversion, with daFuZhi false.
        confirmDialog.setClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onConfirm() {
                callConvertPdf(ConvertPdfActivity.this, false);
            }

            @Override
            public void cancel() {
                AdUtils.onDialogCancel();
            }
        });
    }

    private void initBanner() {
        loadBannerImages();
    }

    private void loadBannerImages() {
        // With no images, only a toast is shown and the banner is never set up.
        if (mediaList != null && mediaList.size() > 0) {
            LoadingDialog.show(ConvertPdfActivity.this, "");
            Observable.create(new ObservableOnSubscribe<List<String>>() {
                @Override
                public void subscribe(ObservableEmitter<List<String>> e) throws Exception {
                    // Collects getRealPath for each item on the io thread. An exception in the
                    // middle is only logged, so the banner gets the paths gathered up to that
                    // point, which may be an empty list.
                    List<String> list = new ArrayList<>();
                    try {
                        for (int i = 0; i < mediaList.size(); i++) {
                            list.add(mediaList.get(i).getRealPath());
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    // onNext is always emitted, and it dismisses the loading dialog shown above.
                    e.onNext(list);
                    e.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<String>>() {

                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(List<String> list) {
                    try {
                        LoadingDialog.dismiss();
                        // Dismiss comes before the banner setup, so a failure while building the
                        // adapter still clears the dialog. addBannerLifecycleObserver ties the
                        // banner's autoplay to this activity's lifecycle.
                        banner.addBannerLifecycleObserver(ConvertPdfActivity.this).setAdapter(new BannerImageAdapter(list)).setIndicator(new CircleIndicator(ConvertPdfActivity.this)).start();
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
        } else {
            ToastUtils2.show(AppAplication.getInstance(), "");
        }
    }

    private void registerEventBus() {
        try {
            EventBus.getDefault().register(this);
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

    /**
     * Entry point for both conversion paths. It repeats the empty check because the confirm dialog
     * can call it independently of the banner load.
     */
    private void convertPdf(boolean daFuZhi) {
        if (mediaList != null && mediaList.size() > 0) {
            generatePdf(daFuZhi);
        } else {
            ToastUtils2.show(AppAplication.getInstance(), "");
        }
    }

    /**
     * Shows a loading dialog, then builds and exports the PDF on an io thread and emits the saved
     * file name, or "" on any failure. On the main thread it either shows a failure toast or opens
     * the output list and finishes.
     */
    private void generatePdf(boolean daFuZhi) {
        LoadingDialog.show(ConvertPdfActivity.this, "");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // output holds the temporary PDF path from PdfCreator. fileName is the value
                // emitted to onNext, where an empty string means failure.
                String output = "";
                String fileName;
                try {
                    String topStr = topEditText.getText().toString().trim();
                    String bottomStr = bottomEditText.getText().toString().trim();
                    String leftStr = leftEditText.getText().toString().trim();
                    String rightStr = rightEditText.getText().toString().trim();
                    // Non-numeric text makes parseInt throw NumberFormatException, which the catch
                    // below turns into an empty fileName and the failure toast. For example, top
                    // "10" with the other fields blank gives PdfCreator(0, 0, 10, 0), since the
                    // constructor takes left, right, top, bottom in that order.
                    int topCount = 0;
                    if (!TextUtils.isEmpty(topStr)) {
                        topCount = Integer.parseInt(topStr);
                    }
                    int bottomCount = 0;
                    if (!TextUtils.isEmpty(bottomStr)) {
                        bottomCount = Integer.parseInt(bottomStr);
                    }
                    int leftCount = 0;
                    if (!TextUtils.isEmpty(leftStr)) {
                        leftCount = Integer.parseInt(leftStr);
                    }
                    int rightCount = 0;
                    if (!TextUtils.isEmpty(rightStr)) {
                        rightCount = Integer.parseInt(rightStr);
                    }
                    PdfCreator pdfUtils = new PdfCreator(leftCount, rightCount, topCount, bottomCount);
                    // The list size is read through the static accessor on each pass. When daFuZhi
                    // is true every image is added; when it is false only indices 0 to 5 are
                    // added, so 9 selected images yield a 6-page PDF.
                    for (int i = 0; i < callGetMediaList(ConvertPdfActivity.this).size(); i++) {
                        if (daFuZhi) {
                            pdfUtils.addImage(((LocalMedia) callGetMediaList(ConvertPdfActivity.this).get(i)).getRealPath());
                        } else {
                            // 否则最多只取前6张图片
                            if (i < 6) {
                                pdfUtils.addImage(((LocalMedia) callGetMediaList(ConvertPdfActivity.this).get(i)).getRealPath());
                            }
                        }
                    }
                    // The PDF is written to PdfCreator's own path and closed before being copied
                    // into DCIM, and the temporary file is deleted afterwards in both branches.
                    output = pdfUtils.getPdfPath();
                    pdfUtils.writePdf(output);
                    pdfUtils.close();
                    String targetPath = DeviceInfoUtils.getDcimDirPath();
                    File file = new File(targetPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The timestamped name is appended to the DCIM path with no separator added
                    // between them.
                    fileName = TimeUtils.getTimeStamp() + ".pdf";
                    String targetFilePath = targetPath + fileName;
                    // On API 30 and above the file goes through MediaStore. An empty destPath
                    // marks failure, and saveMediaInfo then skips the record because no such file
                    // exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        String destPath = MediaStoreUtils.saveToMediaStore(AppAplication.instance, output, targetFilePath, "pdf");
                        if (TextUtils.isEmpty(destPath)) fileName = "";
                        saveMediaInfo(destPath);
                        // 删除app里面的临时文件
                        FileIoUtil.deleteFile(output);
                    } else {
                        // On older versions a plain copy is used. A failed copy clears fileName,
                        // but the record is still attempted; saveMediaInfo skips it when the
                        // target file is missing.
                        if (!FileIoUtil.copyFile(output, targetFilePath)) fileName = "";
                        saveMediaInfo(targetFilePath);
                        // 删除app里面的临时文件
                        FileIoUtil.deleteFile(output);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    fileName = "";
                }
                // Emitted after the catch too, so onNext always runs and the loading dialog is
                // always dismissed on the normal path.
                e.onNext(fileName);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String path) {
                try {
                    LoadingDialog.dismiss();
                    // An empty name leaves the user on this screen with a toast so they can retry.
                    // Otherwise the success toast is followed by the output list, opened with
                    // inType "showInsertScreen", and this activity finishes.
                    if (TextUtils.isEmpty(path)) {
                        ToastUtils2.show(AppAplication.getInstance(), "");
                    } else {
                        ToastUtils2.show(AppAplication.getInstance(), "\u751f\u6210PDF\u6210\u529f,\u6587\u4ef6\u540d\u4e3a" + path);
                        Intent intent = new Intent(ConvertPdfActivity.this, OutputListActivity.class);
                        Bundle bundle = new Bundle();
                        // 直接带参数让跳转到插屏
                        bundle.putString("inType", "showInsertScreen");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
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


    /**
     * true converts every image straight away; false asks first through the confirm dialog, which
     * converts at most six images.
     */
    private void handlePermissionResult(boolean daFuZhi) {
        if (daFuZhi) {
            convertPdf(true);
        } else {
            try {
                confirmDialog.showDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts one DbMediaInfo for the saved PDF, using the extension as the mime type, the
     * formatted size, the name, the path and the current time. It returns early when the file is
     * missing or the extension or size is empty, and it logs any exception so that a failed record
     * never fails the export.
     */
    private void saveMediaInfo(String outPath) {
        try {
            String mimeType = FilePathUtils.getExtension(outPath);
            File file = new File(outPath);
            if (!file.exists()) {
                return;
            }
            String sizeString = FileIoUtil.formatFileSize(file.length());
            if (!TextUtils.isEmpty(mimeType) && !TextUtils.isEmpty(sizeString) && !TextUtils.isEmpty(outPath)) {
                String fileName = new File(outPath).getName();

                DbMediaInfo mediaInfo = new DbMediaInfo();
                mediaInfo.setName(fileName);
                mediaInfo.setMine_type(mimeType);
                mediaInfo.setSize(sizeString);
                mediaInfo.setPath(outPath);
                mediaInfo.setCreatTime(System.currentTimeMillis());
                DbMediaService.getInstance().insertMediaList(java.util.Collections.singletonList(mediaInfo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static bridges that let the anonymous callbacks above reach private members of the activity.
     */
    static void callHandlePermissionResult(ConvertPdfActivity convertPdfActivity, boolean daFuZhi) {
        convertPdfActivity.handlePermissionResult(daFuZhi);
    }

    static void callConvertPdf(ConvertPdfActivity convertPdfActivity, boolean daFuZhi) {
        convertPdfActivity.convertPdf(daFuZhi);
    }

    /**
     * Returns a raw List, so callers cast each element to LocalMedia.
     */
    static List callGetMediaList(ConvertPdfActivity convertPdfActivity) {
        return convertPdfActivity.mediaList;
    }

}
