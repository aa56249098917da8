/*
 * Feeds a list of SiteInfo entries into a banner widget, one full-size ImageView per entry.
 * onCreateHolder builds the bare ImageView, and onBindView loads the entry's icon into it through
 * Glide with a shared crop-and-round transform, then attaches a click handler. The handler picks
 * where the entry's URL opens by matching the entry's title against two fixed strings.
 */
package com.dravedex.imageking.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dravedex.imageking.bean.SiteInfo;
import com.dravedex.imageking.ui.web.BrowserActivity;
import com.youth.banner.adapter.BannerAdapter;

import androidx.annotation.NonNull;

import java.util.List;

public class SiteBannerAdapter extends BannerAdapter<SiteInfo, SiteBannerAdapter.SiteViewHolder> {

    /**
     * Built once per adapter and reused for every bind: CenterCrop runs first, then RoundedCorners
     * clips the cropped image to a 15-pixel corner radius.
     */
    private RequestOptions requestOptions = new RequestOptions()
            .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(15)));

    public SiteBannerAdapter(List<SiteInfo> sites) {
        super(sites);
    }

    @Override
    public void onBindView(SiteViewHolder holder, SiteInfo site, int position, int size) {
        // A failure while starting the Glide load is only printed, so binding still goes on to set
        // the click handler below.
        try {
            Glide.with(holder.imageView.getContext()).load(site.getIcon()).apply(requestOptions).into(holder.imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new listener is set on each bind and replaces the one from the holder's previous
        // entry, so a recycled view opens the site it now shows.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = holder.imageView.getContext();
                try {
                    // Title acts as the route: "none" does nothing, "inside" opens the URL in
                    // BrowserActivity under the "url" extra, and any other title, null included,
                    // hands the URL to the system with ACTION_VIEW.
                    if ("none".equals(site.getTitle())) return;
                    if ("inside".equals(site.getTitle())) {
                        Intent intent = new Intent(context, BrowserActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", site.getUrl());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(site.getUrl()));
                        context.startActivity(intent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public SiteViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new SiteViewHolder(imageView);
    }

    public class SiteViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public SiteViewHolder(@NonNull ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
