/*
 * Binds one editable menu card per HomeMenuBean in the draggable grid of the menu settings screen:
 * title, icon drawable id and description, plus a shown or hidden look. The delLy area is
 * registered as a child click, so the screen's item child click listener receives it and flips the
 * entry's shown flag.
 */
package com.dravedex.imageking.ui.specific;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.HomeMenuBean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class SpecificAdapter extends BaseItemDraggableAdapter<HomeMenuBean, BaseViewHolder> {
    public SpecificAdapter(@Nullable List<HomeMenuBean> data) {
        super(R.layout.item_specific_list, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, HomeMenuBean homeMenuBean) {
        try {
            TextView textView = baseViewHolder.getView(R.id.nameTv);
            textView.setText(homeMenuBean.getTitle());
            ImageView imageView = baseViewHolder.getView(R.id.thumb_iv);
            // Integer.valueOf makes Glide treat the value as a drawable resource id.
            Glide.with(imageView.getContext()).load(Integer.valueOf(homeMenuBean.getIcon())).into(imageView);
            TextView contentTv = baseViewHolder.getView(R.id.descTv);
            contentTv.setText(homeMenuBean.getDes());
            baseViewHolder.addOnClickListener(R.id.delLy);
            CardView cardView = baseViewHolder.getView(R.id.item_box);
            ImageView reduceImg = baseViewHolder.getView(R.id.reduceAddIv);
            // Both branches set the card colour, the minus or plus badge and the title colour,
            // because a recycled holder still carries the look of the item it showed before.
            if (homeMenuBean.isShow()) {
                cardView.setCardBackgroundColor(reduceImg.getContext().getResources().getColor(R.color.white));
                reduceImg.setImageResource(R.drawable.ic_home_menu_item_spec_reduce);
                textView.setTextColor(reduceImg.getContext().getResources().getColor(R.color.color_2d6cc5));
            } else {
                cardView.setCardBackgroundColor(reduceImg.getContext().getResources().getColor(R.color.color_bcbcbc));
                reduceImg.setImageResource(R.drawable.ic_home_menu_item_spec_add);
                textView.setTextColor(reduceImg.getContext().getResources().getColor(R.color.color_999999));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
