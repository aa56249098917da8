/*
 * Shows the PDF named by the data extra in a PDFView that pages horizontally, keeps the title in
 * step with the current page, and shares the file through ImageShareHelper when share is tapped.
 * onCreate reads the path, finds the views and only then loads the document, since displayPdf
 * needs both.
 */
package com.dravedex.imageking.ui.preview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.gyf.immersionbar.ImmersionBar;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.service.ImageShareHelper;
import com.dravedex.imageking.utils.ToastUtils2;

import java.io.File;

/**
 * 预览Pdf
 */
public class PdfBrowseActivity extends BaseActivity implements View.OnClickListener {

    private PDFView pdfView;
    private TextView titleText;

    /**
     * Stays empty when no data extra is given, in which case displayPdf shows nothing.
     */
    private String filePath = "";

    /**
     * PDFView reports a zero-based page, so page 0 of 5 reaches the string resource as 1 and 5.
     */
    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageChanged(int currentPage, int pageCount) {
            titleText.setText(getString(R.string.picture_preview_image_num,
                    currentPage + 1, pageCount));
        }
    };

    /**
     * Errors that PDFView reports during load or rendering end in a toast; a failure of the toast
     * itself is only logged.
     */
    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(Throwable e) {
            try {
                ToastUtils2.show(AppAplication.getInstance(),
                        "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.filePath = extras.getString("data", "");
        }
    }

    private void initPdfViewer() {
        displayPdf();
    }

    /**
     * An empty path returns with no message and a missing file shows a toast. Otherwise the file
     * loads at page 0, fitted to page width, with 15 spacing between pages and double-tap zoom
     * off; page changes go to pageChangeListener and errors to errorListener.
     */
    private void displayPdf() {
        try {
            if (TextUtils.isEmpty(this.filePath)) {
                return;
            }
            File file = new File(this.filePath);
            if (!file.exists()) {
                ToastUtils2.show(AppAplication.getInstance(),
                        "");
                return;
            }
            this.pdfView.setBackgroundColor(getResources().getColor(R.color.picture_color_black));
            this.pdfView.fromFile(file)
                    .enableSwipe(true)
                    .swipeHorizontal(true)
                    .enableDoubletap(false)
                    .defaultPage(0)
                    .onError(this.errorListener)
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
                    .onPageChange(this.pageChangeListener)
                    .load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the path to ImageShareHelper with type pdf; any exception is only logged.
     */
    private void sharePdf() {
        try {
            ImageShareHelper.shareFile(this, this.filePath, "pdf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.picture_color_grey, 0.13f)
                .init();
        findViewById(R.id.left_back).setOnClickListener(this);
        findViewById(R.id.share_ly).setOnClickListener(this);
        this.titleText = findViewById(R.id.title);
        this.pdfView = findViewById(R.id.pdfView);
    }

    /**
     * Back closes the screen and share sends the file; other ids are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_back:
                finish();
                break;
            case R.id.share_ly:
                sharePdf();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_browse);
        readIntentExtras();
        initView();
        initPdfViewer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
