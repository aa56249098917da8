/*
 * Loads the picture selector's images with Glide: full previews, folder covers and grid
 * thumbnails, all through one lazily created instance. The preview overload that gets a long-image
 * view decodes a bitmap and measures it. It then shows the bitmap either in the ordinary ImageView
 * or in the subsampling view, reporting the start and end of loading to the callback.
 */
package com.dravedex.imageking.ui.preview.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * 相册图片加载引擎(Glide)
 */
public class GlideImageEngine implements ImageEngine {

    private static GlideImageEngine instance;

    private GlideImageEngine() {
    }

    /**
     * Checked twice, the second time under the class lock, so concurrent first calls still create
     * just one engine.
     */
    public static GlideImageEngine getInstance() {
        if (instance == null) {
            synchronized (GlideImageEngine.class) {
                if (instance == null) {
                    instance = new GlideImageEngine();
                }
            }
        }
        return instance;
    }

    /**
     * 预览大图
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Glide chooses the resource type itself here, and the request follows the lifecycle of
        // context.
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 预览大图,长图交给长图控件显示
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // asBitmap lets the size be measured, and the CustomViewTarget lets the code choose which
        // of the two views shows the result.
        Glide.with(context).asBitmap().load(url).into(new CustomViewTarget<ImageView, Bitmap>(imageView) {
            @Override
            protected void onResourceLoading(@Nullable Drawable placeholder) {
                // callback may be null, so every call is guarded. Loading shows the spinner, and
                // both failure and success hide it.
                if (callback != null) {
                    callback.onShowLoading();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (callback != null) {
                    callback.onHideLoading();
                }
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (callback != null) {
                    callback.onHideLoading();
                }
                // Without a long-image view nothing counts as long, so the ordinary view always
                // shows the result.
                boolean isLong = longImageView != null
                        && MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                imageView.setVisibility(isLong ? View.GONE : View.VISIBLE);
                if (longImageView != null) {
                    longImageView.setVisibility(isLong ? View.VISIBLE : View.GONE);
                }
                if (isLong) {
                    // isLong implies longImageView is not null. The long view starts from a state
                    // of scale 0, centre (0, 0) and no rotation, cropped to fill, with quick-scale
                    // and zoom allowed.
                    longImageView.setQuickScaleEnabled(true);
                    longImageView.setZoomEnabled(true);
                    longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    longImageView.setImage(ImageSource.cachedBitmap(resource),
                            new ImageViewState(0, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
                } else {
                    imageView.setImageBitmap(resource);
                }
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * 相册目录封面
     */
    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // 180x180, centre-cropped; asBitmap shows only the first frame of an animated file.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView);
    }

    /**
     * 相册列表缩略图
     */
    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // 200x200, centre-cropped; without asBitmap, an animated file may play in the grid.
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }
}
