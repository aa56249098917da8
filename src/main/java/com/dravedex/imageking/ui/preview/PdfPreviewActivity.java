/*
 * Shows a PDF whose path comes from the launching intent's "data" extra, and lets the user copy it
 * into the app's media library. onCreate reads the path, binds the views, then hands the file to
 * the PDFView, whose page callback keeps the title on the one-based page and total. Tapping save
 * runs saveToLibrary on an io thread behind a loading dialog. It copies the file into a pdf folder
 * under the pictures directory and inserts a DbMediaInfo record. On a non-empty result the main
 * thread posts a "finish" MessageEvent, opens OutputListActivity and closes this screen.
 * readIntentData and initView must both run before renderPdf, which needs filePath and pdfView.
 */
package com.dravedex.imageking.ui.preview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.gyf.immersionbar.ImmersionBar;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.MessageEvent;
import com.dravedex.imageking.dbBase.bean.DbMediaInfo;
import com.dravedex.imageking.service.DbMediaService;
import com.dravedex.imageking.ui.export.OutputListActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.FileIoUtil;
import com.dravedex.imageking.utils.FilePathUtils;
import com.dravedex.imageking.utils.TimeUtils;
import com.dravedex.imageking.utils.ToastUtils2;

import androidx.annotation.Nullable;

import loading.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class PdfPreviewActivity extends BaseActivity implements View.OnClickListener {
    private View lineView;
    private PDFView pdfView;
    private FrameLayout expressContainer;
    private TextView titleView;
    /**
     * Starts empty rather than null, so a launch without extras reaches renderPdf with an empty
     * path, and renderPdf returns without loading anything.
     */
    private String filePath = "";


    /**
     * The viewer reports zero-based pages, so page 0 of 12 is shown as 1 and 12.
     */
    private OnPageChangeListener pageListener = new OnPageChangeListener() {
        @Override
        public void onPageChanged(int page, int pageCount) {
            titleView.setText("" + getString(R.string.picture_preview_image_num, page+1, pageCount));
        }
    };

    /**
     * Receives load failures from the PDFView builder; the toast call has its own try/catch so an
     * exception there does not escape the viewer's callback.
     */
    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(Throwable t) {
            try {
                ToastUtils2.show(AppAplication.getInstance(), "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_pdf);
        readIntentData();
        initView();
        startLoadingPdf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on the io scheduler from exportPdf and returns "success" only when the copy and the
     * database insert both finish without throwing. Otherwise it returns the initial empty value,
     * which exportPdf treats as failure. Any exception is printed and swallowed.
     */
    private String saveToLibrary() {
        String saveResult = "";
        try {
            String saveMineType = FilePathUtils.getExtension(filePath);
            String saveOriginPath = filePath;
            String saveFileSize = FileIoUtil.formatFileSize(new File(filePath).length());
            // Extension, source path and formatted size must all be non-empty, or nothing is
            // copied and no record is written.
            if (TextUtils.isEmpty(saveMineType) || TextUtils.isEmpty(saveFileSize) || TextUtils.isEmpty(saveOriginPath)) {
                return saveResult;
            }
            String folderPath = DeviceInfoUtils.getPicturesDirPath() + "/"+ "pdf" + "/";
            File folder = new File(folderPath);
            // Creates the pdf folder, with any missing parents, on the first save.
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The name is built from a timestamp, not the source name, so the copy always gets a
            // .pdf extension; the stored mime type still comes from the source's extension.
            String fileName = "img_" + "pdf" + "_" + TimeUtils.getTimeStamp() + "." + "pdf";
            String savePath = folderPath + fileName;
            FileIoUtil.copyFile(saveOriginPath, savePath);
            DbMediaInfo dbMediaInfo = new DbMediaInfo();
            dbMediaInfo.setName(fileName);
            dbMediaInfo.setMine_type(saveMineType);
            dbMediaInfo.setSize(saveFileSize);
            // The record points at the new copy under the pictures folder, not at the source path.
            dbMediaInfo.setPath(savePath);
            dbMediaInfo.setCreatTime(System.currentTimeMillis());
            DbMediaService.getInstance().insertMediaList(java.util.Collections.singletonList(dbMediaInfo));
            saveResult = "success";
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return saveResult;
    }

    private void readIntentData() {
        Bundle bundle = getIntent().getExtras();
        // With no extras, filePath keeps its empty default.
        if (bundle != null) {
            filePath =  bundle.getString("data", "");
        }
    }

    /**
     * 开始渲染pdf视图
     */
    private void startLoadingPdf() {
        renderPdf();
    }

    /**
     * 渲染Pdf到界面上显示
     */
    private void renderPdf() {
        try {
            String pdfPath = filePath;
            // An empty path returns silently, with no toast; a path to a missing file shows a
            // toast before returning.
            if (TextUtils.isEmpty(pdfPath)) {
                return;
            }
            File file = new File(pdfPath);
            if (!file.exists()) {
                ToastUtils2.show(AppAplication.getInstance(),"");
                return;
            }
            pdfView.setBackgroundColor(getResources().getColor(R.color.picture_color_black));
            // Opens on page 0 with horizontal swiping, pages fitted to the view width and 15
            // spacing between them. Load errors go to errorListener and page turns go to
            // pageListener.
            pdfView.fromFile(file)
                    .enableSwipe(true)
                    .swipeHorizontal(true)
                    .enableDoubletap(false)
                    .defaultPage(0)
                    .onError(errorListener) //设置出现问题的监听器
                    .enableAnnotationRendering(true)
                    .password(null)
                    .scrollHandle(null)
                    .enableAntialiasing(true)
                    .spacing(15)
                    .autoSpacing(false)
                    .pageFitPolicy(FitPolicy.WIDTH)  // 设置pdf文件的排版
                    .fitEachPage(false)
                    .pageSnap(false)
                    .pageFling(true)
                    .nightMode(false)
                    .enableSwipe(true)
                    .onPageChange(pageListener)
                    .load();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void exportPdf() {
        // The dialog is dismissed in both onNext and onError, so it closes on success and on
        // failure.
        LoadingDialog.show(this, "");
        Observable<String> observable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String result = saveToLibrary();
                emitter.onNext(result);
                emitter.onComplete();
            }
        });
        // The file copy runs on Schedulers.io(), and the result is handled on the main thread,
        // which the dialog, the toast and startActivity need.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String result) {
                        try {
                            LoadingDialog.dismiss();
                            // An empty result means saveToLibrary bailed out or threw; the user
                            // stays on this screen.
                            if (TextUtils.isEmpty(result)) {
                                ToastUtils2.show(AppAplication.getInstance(),"");
                                return;
                            }
                            // Posts a "finish" MessageEvent to EventBus subscribers, then opens
                            // OutputListActivity with inType "showInsertScreen" and finishes this
                            // activity.
                            EventBus.getDefault().post(new MessageEvent("finish"));
                            Intent intent = new Intent(PdfPreviewActivity.this, OutputListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("inType","showInsertScreen");
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            LoadingDialog.dismiss();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void initView() {
        // Applies the status bar style before the views are looked up; the title starts blank
        // until the first page-change callback.
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();

        titleView = findViewById(R.id.tvTitle);
        titleView.setText("");
        findViewById(R.id.back_ly).setOnClickListener(this);
        findViewById(R.id.save_ly).setOnClickListener(this);

        pdfView = findViewById(R.id.pdfView);
        expressContainer = this.findViewById(R.id.express_container);
        lineView = findViewById(R.id.line);
    }


    /**
     * 收到其他界面传递过来的回调消息
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // When DeviceInfoUtils.isRepeatAction returns true for the save id, the tap returns early
        // and no export starts.
        switch (v.getId()) {
            case R.id.back_ly:
                // 返回
                finish();
                break;
            case R.id.save_ly:
                //保存
                if (DeviceInfoUtils.isRepeatAction(v.getId())) {
                    return;
                }
                //保存
                exportPdf();
                break;
            default:
                break;
        }
    }
}
