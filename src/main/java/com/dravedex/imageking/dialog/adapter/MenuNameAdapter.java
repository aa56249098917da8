/*
 * Binds a list of strings to rows built from item_menu_name. Each row shows its string, gets a
 * text color chosen from that string, and registers item_ly so that taps reach the adapter's
 * child-click listener.
 */
package com.dravedex.imageking.dialog.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravedex.imageking.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class MenuNameAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public MenuNameAdapter(@Nullable List<String> data) {
        super(R.layout.item_menu_name, data);
    }
    @Override
    public void convert(@NonNull BaseViewHolder helper, String text) {
        TextView tv = helper.getView(R.id.text_tv);
        tv.setText(text);
        // The color is set on every bind because rows are recycled. One exact text value gets
        // color_d81e06, and every other value gets color_1a1a1a.
        if("".equals(text)){
            tv.setTextColor(tv.getContext().getResources().getColor(R.color.color_d81e06));
        }else{
            tv.setTextColor(tv.getContext().getResources().getColor(R.color.color_1a1a1a));
        }

        helper.addOnClickListener(R.id.item_ly);
    }

}
