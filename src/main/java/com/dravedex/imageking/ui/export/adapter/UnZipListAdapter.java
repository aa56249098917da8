/*
 * Binds DbMediaInfo rows into item_unzip_list, showing each row's name and a thumbnail
 * center-cropped with 10-pixel rounded corners. A "pdf" or "zip" type gets a fixed icon, and any
 * other row has its file loaded by Glide from the stored path.
 */
package com.dravedex.imageking.ui.export.adapter;

import android.widget.ImageView;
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

public class UnZipListAdapter
        extends BaseQuickAdapter<DbMediaInfo,BaseViewHolder> {
    private boolean editMode= false;
    private List<CheckBean> checkList;

    private RequestOptions requestOptions=new RequestOptions()
            .transform(new MultiTransformation(new CenterCrop(),//CenterCrop 居中裁剪 就是 可能会截取图片
                    new RoundedCorners(10)));

    public UnZipListAdapter(@Nullable List<DbMediaInfo> data) {
        super(R.layout.item_unzip_list,data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, final DbMediaInfo item) {
        try{
            TextView title = helper.getView(R.id.title);
            title.setText(item.getName());

            ImageView thumbIV= helper.getView(R.id.thumb_iv);
            if(requestOptions!=null) {
                // Rows built by UnZipListActivity set only a name and a path, so which branch they
                // take depends on the type value DbMediaInfo holds by default.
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
    }
}
