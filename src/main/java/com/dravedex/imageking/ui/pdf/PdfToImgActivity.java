/*
 * Shows a PDF from the "data" extra in a horizontally swiping PDFView and saves the page currently
 * on screen as a JPEG in the DCIM directory. Page changes keep currentPage and the title in sync.
 * The save button passes through StoragePermissionService, then VipGate.runIfLoggedIn, then
 * exportPdfToImages, which renders the page through savePageImage on an io thread. On success it
 * posts "finish" on EventBus, opens OutputListActivity and closes itself.
 */
package com.dravedex.imageking.ui.pdf;

import android.content.Intent;
import android.os.Build;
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
import com.dravedex.imageking.service.StoragePermissionService;
import com.dravedex.imageking.service.VipGate;
import com.dravedex.imageking.ui.export.OutputListActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.FileIoUtil;
import com.dravedex.imageking.utils.MediaStoreUtils;
import com.dravedex.imageking.utils.FilePathUtils;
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

import loading.LoadingDialog;

import media.MediaSaver;

import org.greenrobot.eventbus.EventBus;

import pdf.PdfPageRenderer;

/**
 * @Description: PDF转图片对应的界面
 */
public class PdfToImgActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout expressContainer;
    /**
     * Defaults to "" so that loadPdfFile returns quietly when the intent has no extras.
     */
    private String pdfPath = "";
    private TextView titleView;
    private VipGate permissionRequester;
    private PDFView pdfView;
    private View lineView;
    /**
     * Zero-based index of the page on screen. pageChangeListener writes it on the main thread, and
     * savePageImage reads it on the io thread.
     */
    private int currentPage = 0;
    private MediaSaver mediaSaver;

    /**
     * Renders currentPage to a JPEG in DCIM and registers it with the gallery. It returns the
     * image path, or "" when creating or rendering the file fails.
     */
    private String savePageImage() {
        String output;
        String targetPath;
        String srcPictureName;
        try {
            targetPath = DeviceInfoUtils.getDcimDirPath();
            File file = new File(targetPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // 保存一张截屏
            int pageIndex = currentPage + 1;
            // The page number is one-based and zero-padded below 10. If the file name without
            // extension is "doc", currentPage 2 gives "doc-03.jpg" and currentPage 11 gives
            // "doc-12.jpg".
            srcPictureName = FilePathUtils.getFileNameWithoutExtension(pdfPath) + "-" + (pageIndex < 10 ? ("0" + pageIndex) : (pageIndex)) + ".jpg";
            output = targetPath + srcPictureName;

            // A false result from PdfPageRenderer shows a toast and returns "", which
            // exportPdfToImages treats as failure.
            boolean ready = PdfPageRenderer.renderPageToImage(PdfToImgActivity.this, pdfPath, currentPage, output);
            if (!ready) {
                ToastUtils2.show(AppAplication.getInstance(), "");
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Errors while registering the image are only logged and output is still returned, so the
        // export counts as a success once the render has worked.
        try {
            String mimeType = FilePathUtils.getExtension(output);
            String sizeString = FileIoUtil.formatFileSize(new File(output).length());

            // On API 30 and above the image is saved through MediaSaver.saveToGallery; older
            // versions insert the record through MediaStoreUtils.insertMediaInfo with the name,
            // mime type and size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                this.mediaSaver.saveToGallery(mimeType, output, output, targetPath, "pdfImage", true, true);
            } else {
                MediaStoreUtils.insertMediaInfo(srcPictureName, mimeType, output, sizeString, output);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    private void initPdfView() {
        loadPdfFile();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadPdfFile() {
        try {
            // An empty path shows nothing, while a path to a missing file shows a toast; in both
            // cases the view stays empty.
            if (TextUtils.isEmpty(pdfPath)) {
                return;
            }
            File pdfFile = new File(pdfPath);
            if (!pdfFile.exists()) {
                ToastUtils2.show(AppAplication.getInstance(), "");
                return;
            }
            pdfView.setBackgroundColor(getResources().getColor(R.color.picture_color_black));

            // Opens on page 0 with horizontal swiping, fit to width, 15 spacing and double tap
            // disabled. Load errors go to errorListener, and page changes go to
            // pageChangeListener, which keeps currentPage in sync for saving.
            pdfView.fromFile(pdfFile).enableSwipe(true)
                    .swipeHorizontal(true)
                    .enableDoubletap(false)
                    .defaultPage(0)
                    .onError(errorListener)
                    .enableAnnotationRendering(true)
                    .password(null)
                    .scrollHandle(null)
                    .enableAntialiasing(true)
                    .spacing(15)
                    .autoSpacing(false)
                    .pageFitPolicy(FitPolicy.WIDTH)
                    .fitEachPage(false)
                    .pageSnap(false)
                    .pageFling(true)
                    .nightMode(false)
                    .enableSwipe(true)
                    // 页码变化监听
                    .onPageChange(pageChangeListener)
                    .load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_to_img);
        // readIntentData must set pdfPath and initView must set pdfView before initPdfView loads
        // the file.
        readIntentData();
        initView();
        initPdfView();
    }

    @Override
    public void onDestroy() {
        // The gate is released before super.onDestroy, and any exception from release is only
        // logged.
        try {
            permissionRequester.release();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        super.onDestroy();
    }

    private void readIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            pdfPath = bundle.getString("data", "");
        }
    }

    private void initView() {
        ImmersionBar.with(this).keyboardEnable(true).statusBarDarkFont(false, 0.2f).fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary).init();
        titleView = findViewById(R.id.tvTitle);
        titleView.setText("");
        findViewById(R.id.back_ly).setOnClickListener(this);
        findViewById(R.id.save_ly).setOnClickListener(this);
        pdfView = findViewById(R.id.pdfView);

        expressContainer = findViewById(R.id.express_container);
        lineView = findViewById(R.id.line);

        permissionRequester = new VipGate();
        permissionRequester.attachActivity(this);
        mediaSaver = new MediaSaver();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_ly:
                finish();
                break;
            case R.id.save_ly: {
                if (DeviceInfoUtils.isRepeatAction(view.getId())) {
                    return;
                }
                // A save needs the storage permission first, then a logged-in check tagged with
                // this screen's name, and only then starts the export. The static accessors are
                // used because the runnables are anonymous classes.
                StoragePermissionService.getInstance().checkAndRun(this,
                        StoragePermissionService.storageType, new Runnable() {
                            @Override
                            public void run() {
                                callGetPermissionRequester(PdfToImgActivity.this).runIfLoggedIn(new Runnable() {
                                    @Override
                                    public void run() {
                                        callExportPdfToImages(PdfToImgActivity.this);
                                    }
                                }, "PdfToImgActivity");
                            }
                        });
            }
            break;
            default:
                break;
        }
    }

    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageChanged(int page, int pageCount) {
            currentPage = page;
            // Shows a one-based page number: page 0 of 5 fills picture_preview_image_num with 1
            // and 5.
            titleView.setText("" + getString(R.string.picture_preview_image_num, (page + 1), pageCount));
        }
    };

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

    /**
     * Shows a loading dialog and runs savePageImage off the main thread. Back on the main thread
     * it dismisses the dialog and either shows a failure toast for an empty path or moves on to
     * the output list.
     */
    private void exportPdfToImages() {
        LoadingDialog.show(this, "");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                String output = savePageImage();
                e.onNext(output);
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
                    if (TextUtils.isEmpty(path)) {
                        ToastUtils2.show(AppAplication.getInstance(), "");
                        return;
                    }

                    // Closes any subscriber that handles "finish", such as ConvertPdfActivity,
                    // before the output list opens.
                    EventBus.getDefault().post(new MessageEvent("finish"));

                    // 前往导出列表的界面
                    Intent intent = new Intent(PdfToImgActivity.this, OutputListActivity.class);
                    // inType "showInsertScreen" is the same extra ConvertPdfActivity sends to
                    // OutputListActivity after a successful conversion.
                    Bundle bundle = new Bundle();
                    // 直接带参数让跳转到插屏
                    bundle.putString("inType", "showInsertScreen");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                try {
                    LoadingDialog.dismiss();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Static bridges used by the nested permission callbacks in onClick.
     */
    static void callExportPdfToImages(PdfToImgActivity pdfToImgActivity) {
        pdfToImgActivity.exportPdfToImages();
    }

    static VipGate callGetPermissionRequester(PdfToImgActivity pdfToImgActivity) {
        return pdfToImgActivity.permissionRequester;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
