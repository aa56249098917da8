/*
 * Binds DbMediaInfo rows into item_output_list, showing the name, an optional duration, the size,
 * the type text and a thumbnail. The thumbnail is a fixed icon for "pdf", "zip" and "dir" types;
 * otherwise the file itself is loaded from its path. Every thumbnail is center-cropped and
 * rounded. In edit mode each row shows a check image instead of the more icon, and its state is
 * read from checkList at the row's adapter position. checkList therefore has to line up index by
 * index with the adapter data.
 */
package com.dravedex.imageking.ui.export.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.CheckBean;
import com.dravedex.imageking.dbBase.bean.DbMediaInfo;

import java.util.List;

public class ExportListAdapter
        extends BaseQuickAdapter<DbMediaInfo,BaseViewHolder> {
    /**
     * Neither setter refreshes the list, so changes show only when rows are next bound.
     */
    private boolean editMode= false;
    private List<CheckBean> checkList;

    /**
     * CenterCrop is applied first and the corners are rounded afterwards, with RoundedCorners
     * taking a radius of 10 pixels.
     */
    private RequestOptions requestOptions=new RequestOptions()
            .transform(new MultiTransformation(new CenterCrop(),//CenterCrop 居中裁剪 就是 可能会截取图片
                    new RoundedCorners(10)));

    public ExportListAdapter(@Nullable List<DbMediaInfo> data) {
        super(R.layout.item_output_list,data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, final DbMediaInfo item) {
        try{
            TextView title = helper.getView(R.id.title);
            title.setText(item.getName());

            TextView duration=helper.getView(R.id.duration_tv);
            // A null or empty duration hides the field instead of leaving a blank gap.
            if(TextUtils.isEmpty(item.getDuration())){
                duration.setText("");
                duration.setVisibility(View.GONE);
            }else{
                duration.setText(""+item.getDuration());
                duration.setVisibility(View.VISIBLE);
            }

            TextView size=helper.getView(R.id.size_tv);
            size.setText(""+item.getSize());

            TextView format=helper.getView(R.id.format_tv);
            format.setText(""+item.getMine_type());

            ImageView thumbIV= helper.getView(R.id.thumb_iv);
            if(requestOptions!=null) {
                if("pdf".equals(item.getMine_type())){
                    Glide.with(thumbIV.getContext())
                            .load(R.drawable.ic_file_minetype_pdf)
                            .apply(requestOptions)
                            .into(thumbIV);
                }else if("zip".equals(item.getMine_type())){
                    Glide.with(thumbIV.getContext())
                            .load(R.drawable.ic_home_menu_compresszip_left_tag)
                            .apply(requestOptions)
                            .into(thumbIV);
                }else if("dir".equals(item.getMine_type())){
                    Glide.with(thumbIV.getContext())
                            .load(R.drawable.ic_float_dir)
                            .apply(requestOptions)
                            .into(thumbIV);
                }else {
                    Glide.with(thumbIV.getContext())
                            .load("file:///" + item.getPath())
                            .apply(requestOptions)
                            .into(thumbIV);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // These views are bound outside the try above, so the edit-mode icons still switch even if
        // the text or thumbnail binding threw.
        LinearLayout moreLy = helper.getView(R.id.more_ly);
        ImageView checkImage = helper.getView(R.id.check_iv);
        ImageView moreImage= helper.getView(R.id.menu_more_iv);

        //编辑模式
        if(editMode) {
            checkImage.setVisibility(View.VISIBLE);
            moreImage.setVisibility(View.GONE);
        }else{
            checkImage.setVisibility(View.GONE);
            moreImage.setVisibility(View.VISIBLE);
        }

        //判断check数据
        if(editMode){
            try{
                // With a null or empty checkList the check image is not set here. A position past
                // the end of checkList throws, and the catch below absorbs it.
                if(checkList!=null&&checkList.size()>0) {
                    if(checkList.get(helper.getAdapterPosition()).isChecked()) {
                        checkImage.setImageResource(R.drawable.ic_item_check_on);
                    }else{
                        checkImage.setImageResource(R.drawable.ic_item_check_off);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        //添加點擊的id
        helper.addOnClickListener(R.id.more_ly);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public List<CheckBean> getCheckList() {
        return checkList;
    }

    public void setCheckList(List<CheckBean> checkList) {
        this.checkList = checkList;
    }

    /**
     * Nothing is appended when checkList is null or moreChecks is null or empty. Appending keeps
     * checkList in step with the adapter data.
     */
    public void appendCheckList(List<CheckBean> moreChecks) {
        if(checkList!=null&&moreChecks!=null&&moreChecks.size()>0) {
            checkList.addAll(moreChecks);
        }
    }
}
