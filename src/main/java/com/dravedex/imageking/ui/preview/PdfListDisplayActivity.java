/*
 * Shows a PDF one page per screen in a ViewPager, drawing each page into a bitmap with PdfiumCore
 * only when the pager asks for it. initWidgets finds the views, reads the data path and opens the
 * document, which sets pageCount and builds the adapter; if opening fails, the pager gets no
 * adapter. The document and file stream stay open while the screen lives, since pages render
 * lazily, and onDestroy closes both. The adapter caches inflated page views by position, and
 * finish clears that cache.
 */
package com.dravedex.imageking.ui.preview;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureBaseActivity;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.photoview.PhotoView;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.luck.picture.lib.tools.AttrsUtils;
import com.luck.picture.lib.tools.ScreenUtils;
import com.luck.picture.lib.tools.ToastUtils;
import com.luck.picture.lib.widget.PreviewViewPager;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.dravedex.imageking.R;
import com.dravedex.imageking.service.ImageShareHelper;
import com.dravedex.imageking.utils.Logger;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Pdf多页预览
 */

public class PdfListDisplayActivity extends PictureBaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private TextView titleText;
    /**
     * Zero-based page on screen; it sets the first pager item and title, and onPageSelected
     * updates it.
     */
    private int currentPage = 0;
    private PdfiumCore pdfiumCore;
    private PdfDocument pdfDocument = null;
    private PreviewViewPager viewPager;
    private PageAdapter adapter;
    /**
     * Stays 0 if openPdf fails, and the adapter uses it as its page count.
     */
    private int pageCount = 0;
    /**
     * Kept open after openPdf because the document was created from a duplicate of its descriptor;
     * onDestroy closes it.
     */
    private FileInputStream fileStream;
    private String filePath = "";
    /**
     * Screen size in pixels, read once in initWidgets and used to size each page view.
     */
    private int screenWidth;
    private int screenHeight;
    private View titleBar;

    /**
     * Builds the adapter, jumps to currentPage and keeps the title and currentPage in step with
     * swipes; only openPdf calls it, after pageCount is known.
     */
    private void initViewPageAdapterData() {
        this.adapter = new PageAdapter();
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.setCurrentItem(this.currentPage);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                titleText.setText(getString(R.string.picture_preview_image_num,
                        position + 1, pageCount));
                currentPage = position;
            }
        });
    }

    /**
     * Runs right after finish so this transition uses the fade-in and the library's preview exit
     * animation.
     */
    private void exitAnimation() {
        overridePendingTransition(R.anim.picture_anim_fade_in,
                PictureSelectionConfig.windowAnimationStyle.activityPreviewExitAnimation);
    }

    /**
     * Opens the file, gives Pdfium a duplicate of its descriptor, reads the page count and shows
     * page 1 of n before building the pager. Any failure is only logged and leaves pageCount at 0
     * and the adapter unset.
     */
    private void openPdf() {
        try {
            this.fileStream = new FileInputStream(filePath);
            this.pdfDocument = pdfiumCore.newDocument(ParcelFileDescriptor.dup(this.fileStream.getFD()));
            this.pageCount = pdfiumCore.getPageCount(pdfDocument);
            this.titleText.setText(getString(R.string.picture_preview_image_num,
                    currentPage + 1,
                    pageCount));
            initViewPageAdapterData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.filePath = extras.getString("data", "");
        }
    }

    private void sharePdf() {
        try {
            ImageShareHelper.shareFile(this, this.filePath, "pdf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showDownLoadDialog() {

    }

    @Override
    public int getResourceId() {
        return R.layout.activity_picture_preview;
    }

    @Override
    public void initWidgets() {
        // Order matters: the title and pager must be found and pdfiumCore created before openPdf
        // runs, and readIntentExtras must set filePath before that.
        super.initWidgets();
        this.titleBar = findViewById(R.id.titleBar);
        this.titleText = findViewById(R.id.picture_title);
        this.backButton = findViewById(R.id.left_back);
        this.viewPager = findViewById(R.id.preview_pager);
        findViewById(R.id.share_ly).setOnClickListener(this);
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        screenHeight = ScreenUtils.getScreenHeight(getContext());
        this.backButton.setOnClickListener(this);
        this.pdfiumCore = new PdfiumCore(this);
        readIntentExtras();
        openPdf();
    }

    @Override
    public void finish() {
        // After the base finish, drops the cached page views and calls
        // PictureSelectionConfig.destroy on the library's static config.
        super.finish();
        if (null != adapter) {
            adapter.clear();
        }
        PictureSelectionConfig.destroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        exitAnimation();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_back:
                finish();
                exitAnimation();
                break;
            case R.id.share_ly:
                sharePdf();
                break;
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Closes the Pdfium document before the stream whose descriptor was duplicated for it;
            // super.onDestroy runs in finally even if closing throws.
            if (this.pdfDocument != null) {
                this.pdfiumCore.closeDocument(this.pdfDocument);
            }
            // also when the file opened but could not be read as a PDF
            if (this.fileStream != null) {
                this.fileStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each grant result is handled on its own, so two granted permissions call
        // showDownLoadDialog twice and each denied one shows its own toast.
        switch (requestCode) {
            case PictureConfig.APPLY_STORAGE_PERMISSIONS_CODE:
                int length = grantResults.length;
                for (int i = 0; i < length; i++) {
                    int grantResult = grantResults[i];
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        showDownLoadDialog();
                    } else {
                        ToastUtils.s(getContext(), getString(R.string.picture_jurisdiction));
                    }

                }
                break;
        }
    }

    /**
     * With a library style set, each title value is applied only when non-zero, zero meaning not
     * set. With no style, the title bar takes the theme's preview title colour, or colorPrimary
     * when that attribute resolves to 0.
     */
    @Override
    public void initPictureSelectorStyle() {
        PictureParameterStyle pictureParameterStyle = PictureSelectionConfig.style;
        if (pictureParameterStyle != null) {
            if (pictureParameterStyle.pictureTitleTextColor != 0) {
                titleText.setTextColor(pictureParameterStyle.pictureTitleTextColor);
            }
            if (PictureSelectionConfig.style.pictureTitleTextSize != 0) {
                titleText.setTextSize(PictureSelectionConfig.style.pictureTitleTextSize);
            }
            if (PictureSelectionConfig.style.pictureLeftBackIcon != 0) {
                backButton.setImageResource(PictureSelectionConfig.style.pictureLeftBackIcon);
            }
            if (PictureSelectionConfig.style.pictureTitleBarBackgroundColor != 0) {
                titleBar.setBackgroundColor(PictureSelectionConfig.style.pictureTitleBarBackgroundColor);
            }
        } else {
            int previewTitleBgColor = AttrsUtils.getTypeValueColor(getContext(), R.attr.picture_ac_preview_title_bg);
            if (previewTitleBgColor != 0) {
                titleBar.setBackgroundColor(previewTitleBgColor);
            } else {
                titleBar.setBackgroundColor(colorPrimary);
            }
        }
    }

    /**
     * Creates each page view on demand from the open document, reusing a view already inflated for
     * that position.
     */
    public class PageAdapter extends PagerAdapter {

        /**
         * destroyItem evicts only when the cache holds more than this many views, so the cache can
         * reach 11 entries before one is dropped.
         */
        private static final int MAX_CACHE_SIZE = 10;

        private final SparseArray<View> cachedViews = new SparseArray<>();

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged instead
            // of keeping the old views.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View contentView = cachedViews.get(position);
            if (contentView == null) {
                contentView = LayoutInflater.from(container.getContext()).inflate(R.layout.picture_image_preview, container, false);
                cachedViews.put(position, contentView);
            }

            PhotoView imageView = contentView.findViewById(R.id.preview_image);
            SubsamplingScaleImageView longImageView = contentView.findViewById(R.id.longImg);
            // The page must be opened in Pdfium before its size is read or it is rendered.
            pdfiumCore.openPage(pdfDocument, position);

            int width = pdfiumCore.getPageWidth(pdfDocument, position);
            int height = pdfiumCore.getPageHeight(pdfDocument, position);

            // w is the shorter side and h the longer, so the view is sized as if the page were
            // upright. A 595 by 842 page on a 1080 pixel wide screen gives ceil(842 * 1080 / 595)
            // = 1529; on a 2340 pixel tall screen that is below the screen height, so the view
            // gets 1529 + 2340 = 3869. Nothing is resized when either side is 0.
            float w = Math.min(width, height);
            float h = Math.max(height, width);
            if (w > 0 && h > 0) {
                int realHeight = (int) Math.ceil(h * screenWidth / w);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                params.width = screenWidth;
                params.height = realHeight < screenHeight ? realHeight + screenHeight : realHeight;
                params.gravity = Gravity.CENTER;
            }
            // The shared preview layout also holds a play icon and a long-image view; both are
            // hidden so only the PhotoView shows.
            ImageView playIcon = contentView.findViewById(R.id.iv_play);
            playIcon.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            longImageView.setVisibility(View.GONE);
            Logger.log("jutt", "width-" + width);
            Logger.log("jutt", "Height-" + height);
            // RGB_565 halves the memory of ARGB_8888 at slightly lower quality
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            // Draws the whole page into the bitmap at the width and height read above, and Glide
            // then shows that bitmap in the PhotoView.
            pdfiumCore.renderPageBitmap(pdfDocument, bitmap, position, 0, 0, width, height);
            Glide.with(contentView.getContext())
                    .load(bitmap)
                    .into(imageView);

            // The view is added at index 0 and returned as the pager's key object, which
            // isViewFromObject compares by identity.
            container.addView(contentView, 0);
            return contentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the pager. Once the cache holds more than MAX_CACHE_SIZE
            // entries, this position's view is also dropped and is inflated again if its page
            // returns.
            container.removeView((View) object);
            if (cachedViews.size() > MAX_CACHE_SIZE) {
                cachedViews.remove(position);
            }
        }

        public void removeCacheView(int index) {
            // index is a slot of the SparseArray in ascending key order, not a page position;
            // indexes at or beyond the cache size are ignored.
            if (index < cachedViews.size()) {
                cachedViews.removeAt(index);
            }
        }

        private void clear() {
            // Drops every cached view; finish calls this.
            cachedViews.clear();
        }
    }



}
