/*
 * Full-screen pager over a list of LocalMedia items passed in the "previewSelectList" extra,
 * opened at the "position" extra. initWidgets binds the views, reads both extras and builds
 * PreviewPagerAdapter. The adapter reads previewList directly and caches inflated page views by
 * position. Each page shows a Glide-loaded PhotoView, or a SubsamplingScaleImageView for long
 * images. The title holds the one-based index and the count, and is rewritten on page selection
 * and on delete. Share hands the current page's path to ImageShareHelper. Delete removes the item
 * and broadcasts its position, and closes the screen once the list is empty. finish clears the
 * adapter's cache and destroys the shared PictureSelectionConfig.
 */
package com.dravedex.imageking.ui.preview;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureBaseActivity;
import com.luck.picture.lib.broadcast.BroadcastManager;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.photoview.PhotoView;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.luck.picture.lib.tools.AttrsUtils;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.tools.ScreenUtils;
import com.luck.picture.lib.tools.ToastUtils;
import com.luck.picture.lib.widget.PreviewViewPager;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.dravedex.imageking.R;
import com.dravedex.imageking.service.ImageShareHelper;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicturePreviewActivity extends PictureBaseActivity implements View.OnClickListener {
    private TextView titleText;
    private ImageButton leftBackButton;
    private PreviewViewPager pager;
    private PreviewPagerAdapter adapter;
    /**
     * Shared with the adapter, whose getCount reads it live; removals take effect on screen only
     * after notifyDataSetChanged.
     */
    private final List<LocalMedia> previewList = new ArrayList<>();
    private int currentPosition = 0;
    /**
     * Read once in initWidgets and used by the adapter to size each PhotoView to the screen width.
     */
    private int screenWidth, screenHeight;
    private String pendingTitle, pendingPath;
    private View titleBar;

    @Override
    public void initPictureSelectorStyle() {
        PictureParameterStyle style = PictureSelectionConfig.style;
        if (style != null) {
            if (style.pictureTitleTextColor != 0) {
                titleText.setTextColor(style.pictureTitleTextColor);
            }
            if (PictureSelectionConfig.style.pictureTitleTextSize != 0) {
                titleText.setTextSize(PictureSelectionConfig.style.pictureTitleTextSize);
            }
            if (PictureSelectionConfig.style.pictureLeftBackIcon != 0) {
                leftBackButton.setImageResource(PictureSelectionConfig.style.pictureLeftBackIcon);
            }
            if (PictureSelectionConfig.style.pictureTitleBarBackgroundColor != 0) {
                titleBar.setBackgroundColor(PictureSelectionConfig.style.pictureTitleBarBackgroundColor);
            }
        } else {
            int titleBgColor = AttrsUtils.getTypeValueColor(getContext(), R.attr.picture_ac_preview_title_bg);
            if (titleBgColor != 0) {
                titleBar.setBackgroundColor(titleBgColor);
            } else {
                titleBar.setBackgroundColor(colorPrimary);
            }
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_picture_preview;
    }

    @Override
    public void initWidgets() {
        super.initWidgets();
        titleBar = findViewById(R.id.titleBar);
        titleText = findViewById(R.id.picture_title);
        leftBackButton = findViewById(R.id.left_back);
        pager = findViewById(R.id.preview_pager);
        // Defaults to the first item when the caller passes no position.
        currentPosition = getIntent().getIntExtra("position", 0);
        findViewById(R.id.share_ly).setOnClickListener(this);
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        screenHeight = ScreenUtils.getScreenHeight(getContext());
        Intent intent = getIntent();
        List<LocalMedia> selects = intent.getParcelableArrayListExtra("previewSelectList");
        // A null or empty extra leaves previewList empty, so the pager has no pages.
        if (selects != null && selects.size() > 0) {
            previewList.addAll(selects);
        }
        leftBackButton.setOnClickListener(this);
        initViewPageAdapterData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        exitAnimation();
    }

    private void initViewPageAdapterData() {
        titleText.setText(getString(R.string.picture_preview_image_num, currentPosition + 1,
                previewList.size()));
        adapter = new PreviewPagerAdapter();
        pager.setAdapter(adapter);
        // setCurrentItem comes after setAdapter so the pager has pages to move to.
        pager.setCurrentItem(currentPosition);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the title and currentPosition in step with swipes; position is zero-based,
                // so page 2 of 5 shows as 3 and 5.
                titleText.setText(getString(R.string.picture_preview_image_num,
                        position + 1,
                        previewList.size())
                );
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void exitAnimation() {
        // The exit animation is read from the static PictureSelectionConfig.windowAnimationStyle.
        overridePendingTransition(R.anim.picture_anim_fade_in,
                PictureSelectionConfig.windowAnimationStyle.activityPreviewExitAnimation);
    }

    private void sharePicture() {
        //分享
        try {
            // Reads the pager's current item rather than the currentPosition field. On an empty
            // list, get throws IndexOutOfBoundsException, which the catch swallows, so nothing is
            // shared.
            int currentPosition = pager.getCurrentItem();
            String shareImagePath = previewList.get(currentPosition).getPath();
            ImageShareHelper.shareFile(PicturePreviewActivity.this, shareImagePath, "image");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_back) {
            finish();
            exitAnimation();
        } else if (id == R.id.ib_delete) {
            if (previewList.size() > 0) {
                int position = pager.getCurrentItem();
                // The item is removed at the pager's current index. The same index is sent in the
                // broadcast, so listeners can drop the matching entry from their own list.
                previewList.remove(position);
                adapter.removeCacheView(position);
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                BroadcastManager.getInstance(getContext())
                        .action("com.luck.picture.lib.action.delete_preview_position")
                        .extras(bundle)
                        .broadcast();
                if (previewList.size() == 0) {
                    // When the last item is deleted, the screen closes through onBackPressed,
                    // which also runs the exit animation.
                    onBackPressed();
                } else {
                    titleText.setText(getString(R.string.picture_preview_image_num,
                            currentPosition + 1,
                            previewList.size())
                    );
                    currentPosition = position;
                    // Because getItemPosition returns POSITION_NONE, this call makes the pager
                    // destroy and re-instantiate every visible page against the shortened list.
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (id == R.id.share_ly) {
            //分享
            sharePicture();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PictureConfig.APPLY_STORAGE_PERMISSIONS_CODE) {
            // Checks each grant result separately. A granted entry calls showDownLoadDialog, and
            // each denied entry shows its own toast, so several denials give several toasts.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    showDownLoadDialog();
                } else {
                    ToastUtils.s(getContext(), getString(R.string.picture_jurisdiction));
                }
            }
        }
    }

    private void showDownLoadDialog() {
    }

    @Override
    public void finish() {
        // Clears the cached views and destroys the shared selection config after the activity is
        // finished.
        super.finish();
        if (adapter != null) {
            adapter.clear();
        }
        PictureSelectionConfig.destroy();
    }

    public class PreviewPagerAdapter extends PagerAdapter {
        /**
         * destroyItem trims the cache only after it holds more than 20 views.
         */
        private static final int MAX_CACHE_SIZE = 20;
        private final SparseArray<View> viewCache = new SparseArray<>();

        @Override
        public int getCount() {
            return previewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Treats every page as changed, so notifyDataSetChanged always rebuilds the visible
            // pages instead of keeping stale ones after a delete.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView;
            // Reuses the view cached for this position when there is one, so swiping back to a
            // page does not inflate its layout again.
            if (viewCache.get(position) == null) {
                itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.picture_image_preview, container, false);
                viewCache.put(position, itemView);
            } else {
                itemView = viewCache.get(position);
            }
            PhotoView imageView = itemView.findViewById(R.id.preview_image);

            SubsamplingScaleImageView longImg = itemView.findViewById(R.id.longImg);

            LocalMedia media = previewList.get(position);
            // Sizes the PhotoView from the media's aspect ratio. Example: a 1000x3000 image with
            // screen width 1080 gives ceil(3000*1080/1000) = 3240; on a 2340-high screen that
            // stays 3240. A 1000x1500 image gives 1620, which is below 2340, so the height becomes
            // 1620+2340 = 3960. Media with a zero dimension keep the layout's own params.
            float minValue = Math.min(media.getWidth(), media.getHeight());
            float maxValue = Math.max(media.getHeight(), media.getWidth());
            if (minValue > 0 && maxValue > 0) {
                int heightScaleValue = (int) Math.ceil((maxValue * screenWidth) / minValue);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                params.width = screenWidth;
                params.height = heightScaleValue < screenHeight ? heightScaleValue + screenHeight : heightScaleValue;
                params.gravity = Gravity.CENTER;
            }
            String path = media.getPath();
            ImageView ivPlay = itemView.findViewById(R.id.iv_play);
            ivPlay.setVisibility(View.GONE);
            // Exactly one of the two image views is visible per page, chosen by
            // MediaUtils.isLongImg.
            boolean isLongImage = MediaUtils.isLongImg(media);
            imageView.setVisibility(isLongImage ? View.GONE : View.VISIBLE);
            longImg.setVisibility(isLongImage ? View.VISIBLE : View.GONE);
            PictureMimeType.isHasHttp(path);
            if (isLongImage) {
                // Paths that PictureMimeType recognises as content URIs are parsed as they are;
                // any other path is treated as a local file.
                Uri uri = PictureMimeType.isContent(path) ? Uri.parse(path)
                        : Uri.fromFile(new File(path));
                displayLongPic(uri, longImg);
            } else {
                Glide.with(itemView.getContext())
                        .load(PictureMimeType.isContent(path) ? Uri.parse(path) : Uri.fromFile(new File(path)))
                        .into(imageView);
            }
            // Adds the page at child index 0; the pager matches pages to views through
            // isViewFromObject, not child order.
            container.addView(itemView, 0);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            if (viewCache.size() > MAX_CACHE_SIZE) {
                viewCache.remove(position);
            }
        }

        public void removeCacheView(int position) {
            // Removes by index into the SparseArray, guarded by the array's current size, rather
            // than by key.
            if (position < viewCache.size()) {
                viewCache.removeAt(position);
            }
        }

        private void clear() {
            viewCache.clear();
        }
    }

    private void displayLongPic(Uri longImageUri, SubsamplingScaleImageView longImg) {
        // Allows pinch and quick-scale zoom, with a 100 ms double-tap zoom centred on the tap. The
        // minimum scale is center crop, and the image starts from a state of scale 0 at (0,0) with
        // no rotation.
        longImg.setQuickScaleEnabled(true);
        longImg.setZoomEnabled(true);
        longImg.setDoubleTapZoomDuration(100);
        longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        longImg.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
        longImg.setImage(ImageSource.uri(longImageUri), new ImageViewState(0, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
    }

}
