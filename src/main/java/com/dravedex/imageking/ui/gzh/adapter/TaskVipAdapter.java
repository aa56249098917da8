/*
 * Binds each RqTaskVipInfo to one item_taskvip row: the title and description come from the item,
 * and the item's type decides which of the three button areas show. All three visibilities and
 * texts are set in every branch, so a recycled row never keeps the look of an earlier item. Taps
 * on the three button containers are registered on the holder and reach the adapter's child-click
 * listener, which the owning screen sets.
 */
package com.dravedex.imageking.ui.gzh.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.RqTaskVipInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class TaskVipAdapter extends BaseQuickAdapter<RqTaskVipInfo, BaseViewHolder> {


    public TaskVipAdapter(@Nullable List<RqTaskVipInfo> data) {
        // Every row inflates the same item_taskvip layout, and the list may start as null, as the
        // parameter annotation allows.
        super(R.layout.item_taskvip, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, RqTaskVipInfo item) {
        // A missing view or a null item throws here and is only printed, so that row keeps
        // whatever it showed before.
        try {
            TextView titleTv = baseViewHolder.getView(R.id.titleTv);
            TextView descTv = baseViewHolder.getView(R.id.descTv);
            LinearLayout letfBtnLy = baseViewHolder.getView(R.id.letfBtnLy);
            LinearLayout midBtnLy = baseViewHolder.getView(R.id.midBtnLy);
            LinearLayout rightBtnLy = baseViewHolder.getView(R.id.rightBtnLy);
            TextView letfBtnTv = baseViewHolder.getView(R.id.letfBtnTv);
            TextView midBtnTv = baseViewHolder.getView(R.id.midBtnTv);
            TextView rightBtnTv = baseViewHolder.getView(R.id.rightBtnTv);
            titleTv.setText(item.getTitle());
            descTv.setText(item.getDesc());
            // The literal is compared against the type, so a null type raises no exception and
            // falls into the last branch, like any unknown type: "favorable" shows three buttons,
            // "circle" shows two, and anything else shows only the right one.
            if("favorable".equals(item.getType())) {
                //三个按钮都可见
                letfBtnLy.setVisibility(View.VISIBLE);
                midBtnLy.setVisibility(View.VISIBLE);
                rightBtnLy.setVisibility(View.VISIBLE);
                letfBtnTv.setText("");
                midBtnTv.setText("");
                rightBtnTv.setText("");
            }else if("circle".equals(item.getType())) {
                //第一个按钮不可见
                letfBtnLy.setVisibility(View.INVISIBLE);
                midBtnLy.setVisibility(View.VISIBLE);
                rightBtnLy.setVisibility(View.VISIBLE);
                letfBtnTv.setText("");
                midBtnTv.setText("");
                rightBtnTv.setText("");
            }else {
                //前两个按钮不可见
                letfBtnLy.setVisibility(View.INVISIBLE);
                midBtnLy.setVisibility(View.INVISIBLE);
                rightBtnLy.setVisibility(View.VISIBLE);
                letfBtnTv.setText("");
                midBtnTv.setText("");
                rightBtnTv.setText("");
            }
            // Only VISIBLE views receive touches, so the hidden containers registered here never
            // report clicks.
            baseViewHolder.addOnClickListener(R.id.letfBtnLy);
            baseViewHolder.addOnClickListener(R.id.midBtnLy);
            baseViewHolder.addOnClickListener(R.id.rightBtnLy);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
