/*
 * Lists RpPayOrderInfo payment orders in the shared item_active_record row, with the order number
 * as title, the creation time, and the goods name in the last field. size_tv is emptied so
 * recycled rows drop old text. An exception during a bind is printed, and the row is left as far
 * as it got.
 */
package com.dravedex.imageking.ui.vip.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.RpPayOrderInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class PayRecordAdapter extends BaseQuickAdapter<RpPayOrderInfo, BaseViewHolder> {

    public PayRecordAdapter(@Nullable List<RpPayOrderInfo> data) {
        super(R.layout.item_active_record, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, RpPayOrderInfo item) {
        try {
            TextView title = holder.getView(R.id.title);
            TextView duration = holder.getView(R.id.duration_tv);
            TextView size = holder.getView(R.id.size_tv);
            TextView format = holder.getView(R.id.format_tv);

            title.setText("订单号: " + item.getWx_number());
            duration.setText("激活时间: " + item.getCreate_time());
            size.setText("");
            format.setText(item.getGoods_name());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
