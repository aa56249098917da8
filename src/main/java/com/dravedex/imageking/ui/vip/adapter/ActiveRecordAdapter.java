/*
 * Binds each RqCardInfo to an item_active_record row. convert looks up the four TextViews and
 * fills them with the card number, activation time, type and total days. Any exception during a
 * bind is printed and swallowed, so a failing item leaves its row partly filled instead of
 * breaking the list.
 */
package com.dravedex.imageking.ui.vip.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.RqCardInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class ActiveRecordAdapter extends BaseQuickAdapter<RqCardInfo, BaseViewHolder> {

    public ActiveRecordAdapter(@Nullable List<RqCardInfo> data) {
        super(R.layout.item_active_record, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, RqCardInfo item) {
        try {
            TextView title = holder.getView(R.id.title);
            TextView duration = holder.getView(R.id.duration_tv);
            TextView size = holder.getView(R.id.size_tv);
            TextView format = holder.getView(R.id.format_tv);

            title.setText("卡号: " + item.getNumber());
            duration.setText("激活时间: " + item.getActivetime());
            // The type goes into size_tv as it is, with no label, unlike the other three fields.
            size.setText(item.getType());
            format.setText(item.getSumday() + "天");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
