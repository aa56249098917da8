/*
 * Binds the same card layout as SpecificAdapter, showing title, icon and description, but with no
 * dragging and with the delLy area hidden, so entries cannot be switched between shown and hidden
 * from this list. It draws every item it is given, whatever that item's shown flag.
 */
package com.dravedex.imageking.ui.specific;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.HomeMenuBean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class SpecificMenuAdapter extends BaseQuickAdapter<HomeMenuBean, BaseViewHolder> {
    public SpecificMenuAdapter(@Nullable List<HomeMenuBean> data) {
        super(R.layout.item_specific_list, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, HomeMenuBean homeMenuBean) {
        try {
            TextView textView = baseViewHolder.getView(R.id.nameTv);
            textView.setText(homeMenuBean.getTitle());
            ImageView imageView = baseViewHolder.getView(R.id.thumb_iv);
            Glide.with(imageView.getContext()).load(Integer.valueOf(homeMenuBean.getIcon())).into(imageView);
            TextView contentTv = baseViewHolder.getView(R.id.descTv);
            contentTv.setText(homeMenuBean.getDes());
            LinearLayout delLy = baseViewHolder.getView(R.id.delLy);
            // GONE removes the toggle area from the layout, so it neither shows nor takes space or
            // taps.
            delLy.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
