/*
 * Feeds a list of image path strings into the banner carousel: onCreateHolder makes each page a
 * full-size ImageView, and onBindView has Glide load that page's string into it.
 */
package com.dravedex.imageking.ui.compress.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.youth.banner.adapter.BannerAdapter;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 图片轮播的adapter
 */
public class BannerImageAdapter extends BannerAdapter<String,BannerImageAdapter.ImageHolder> {

    /**
     * Adapter constructor
     *
     * @param mDatas this is a data which adapter used
     */
    public BannerImageAdapter(List<String> mDatas) {
        // The list goes to the banner adapter base class; ConvertImageActivity passes its own
        // imagePaths list here.
        super(mDatas);
    }

    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {

        //图片加载自己实现,这里用的是 ImageView
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // FIT_CENTER keeps the whole image visible at its aspect ratio instead of cropping it.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ImageHolder(imageView);
    }

    @Override
    public void onBindView(BannerImageAdapter.ImageHolder holder, String data, int position, int size) {
        Glide.with(holder.imageView.getContext())
                .load(data)
                .into(holder.imageView);
    }

    /**
     * The ImageView is the item's root view and is held directly, so onBindView needs no lookup.
     */
    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageHolder(@NonNull ImageView view) {
            super(view);
            this.imageView = view;
        }
    }
}
