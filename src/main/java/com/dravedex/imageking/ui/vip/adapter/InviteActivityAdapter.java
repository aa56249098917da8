/*
 * Binds RqInviteActivityInfo records into the same item_active_record row that the card and order
 * lists use. showType chooses the title: 1 shows the nickname, and any other value shows the
 * activity code. Activation time and granted days appear either way, and the fourth field is
 * cleared.
 */
package com.dravedex.imageking.ui.vip.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.RqInviteActivityInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class InviteActivityAdapter extends BaseQuickAdapter<RqInviteActivityInfo, BaseViewHolder> {

    /**
     * Read on every bind, so a change through setShowType only shows on rows bound afterwards.
     */
    private int showType = 1;

    public InviteActivityAdapter(@Nullable List<RqInviteActivityInfo> data) {
        super(R.layout.item_active_record, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, RqInviteActivityInfo item) {
        try {
            TextView title = holder.getView(R.id.title);
            TextView duration = holder.getView(R.id.duration_tv);
            TextView size = holder.getView(R.id.size_tv);
            TextView format = holder.getView(R.id.format_tv);

            if (showType == 1) {
                title.setText("昵称: " + item.getActivename());
                duration.setText("激活时间: " + item.getCreate_time());
                size.setText("赠送: " + item.getDay() + "天");
                // Cleared explicitly so a recycled row never shows text left over from an earlier
                // bind.
                format.setText("");
            } else {
                title.setText("活动码: " + item.getActivitycode());
                duration.setText("激活时间: " + item.getCreate_time());
                size.setText("赠送: " + item.getDay() + "天");
                format.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }
}
