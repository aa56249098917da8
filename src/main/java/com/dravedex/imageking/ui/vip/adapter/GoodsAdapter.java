/*
 * Shows GoodsInfo packages in item_goods_list rows and highlights one chosen package. convert
 * fills the name and prices, strikes through the original price and toggles the popular tag. It
 * then picks the selected or normal box background by comparing the row's layout position with
 * selectedPosition. setSelectedPosition only stores the value, so rows change only once they are
 * rebound.
 */
package com.dravedex.imageking.ui.vip.adapter;

import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.GoodsInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class GoodsAdapter extends BaseQuickAdapter<GoodsInfo, BaseViewHolder> {

    /**
     * -1 means no package is chosen; any other value is compared with adapter layout positions.
     */
    private int selectedPosition = -1;

    public GoodsAdapter(@Nullable List<GoodsInfo> data) {
        super(R.layout.item_goods_list, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, GoodsInfo item) {
        try {
            TextView nameTv = holder.getView(R.id.nameTv);
            TextView unitPriceTv = holder.getView(R.id.unitPriceTv);
            TextView payPriceTv = holder.getView(R.id.payPriceTv);
            TextView originalPriceTv = holder.getView(R.id.originalPriceTv);
            TextView popTagTv = holder.getView(R.id.popTagTv);
            LinearLayout goodBoxLl = holder.getView(R.id.goodBox);

            nameTv.setText(item.getName());
            unitPriceTv.setText("¥ " + item.getUnit_price());
            payPriceTv.setText(item.getPay_price());
            originalPriceTv.setText("原价:¥" + item.getOriginal_price());

            //添加删除线
            originalPriceTv.setPaintFlags(originalPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            if (item.isPop_tag()) {
                popTagTv.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the tag's space, so tagged and untagged rows
                // line up.
                popTagTv.setVisibility(View.INVISIBLE);
            }

            //选中的套餐切换背景
            if (selectedPosition != -1 && selectedPosition == holder.getLayoutPosition()) {
                goodBoxLl.setBackgroundResource(R.drawable.shape_bg_white_dbc18e_r8_line_on);
            } else {
                // Both branches set a background, so a recycled row never keeps an earlier
                // highlight.
                goodBoxLl.setBackgroundResource(R.drawable.shape_bg_white_dbc18e_r8_line);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
