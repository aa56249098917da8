/*
 * Binds each File in a file-browser list to a row showing its name, a type icon (folder, image,
 * PDF or generic) and, in check mode, a check mark. Check state is not kept on the files but in a
 * separate CheckBean list that callers set or append to. Each row reads that list by its adapter
 * position, so the list must stay aligned entry for entry with the file list.
 */
package com.dravedex.imageking.ui.choosefile.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.CheckBean;
import com.dravedex.imageking.utils.FilePathUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SdFileListAdapter extends BaseQuickAdapter<File, BaseViewHolder> {

    /**
     * When false, every row hides its check icon, whatever filterType or checkBeans hold.
     */
    private boolean checkMode=false;

    /**
     * Only "image" and "pdf" can reveal the check icon in check mode; any other value, including
     * the default empty string, keeps every icon hidden.
     */
    private String filterType="";

    /**
     * Check state kept parallel to the adapter data: entry i belongs to the row at adapter
     * position i.
     */
    private List<CheckBean> checkBeans;

    private boolean multiChoice;

    private boolean selectVideo;

    /**
     * 追加选中的bean
     */
    public void addCheckBeans(List<CheckBean> checkBeans) {
        // Created lazily, so after any call the list is non-null, even when the argument was null
        // or empty.
        if (this.checkBeans==null){
            this.checkBeans=new ArrayList<>();
        }
        if (checkBeans!=null&&checkBeans.size()>0){
            this.checkBeans.addAll(checkBeans);
        }
    }

    public boolean isMultiChoice() {
        return multiChoice;
    }

    public void setMultiChoice(boolean multiChoice) {
        this.multiChoice = multiChoice;
    }

    public List<CheckBean> getCheckBeans() {
        return checkBeans;
    }

    public SdFileListAdapter(@Nullable List<File> data) {
        super(R.layout.item_sdfile_list, data);
    }

    public void setSelectVideo(boolean selectVideo) {
        this.selectVideo = selectVideo;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    public void setCheckBeans(List<CheckBean> checkBeans) {
        this.checkBeans = checkBeans;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, File item) {
        TextView nameTv= helper.getView(R.id.name);
        String fileName = item.getName();
        nameTv.setText(fileName);

        ImageView thumb= helper.getView(R.id.thumb);
        ImageView checkIv= helper.getView(R.id.checkIv);
        // Directories get the folder icon; files are classed only by name through FilePathUtils,
        // with the image test tried before the PDF test.
        if (item.isDirectory()) {
            thumb.setImageResource(R.drawable.ic_folder_file_picker);
        } else {
            if (FilePathUtils.isImageFile(fileName)) {
                thumb.setImageResource(R.drawable.ic_file_type_image);
            }else if (FilePathUtils.isPdfFile(fileName)) {
                thumb.setImageResource(R.drawable.ic_file_minetype_pdf);
            }else {
                thumb.setImageResource(R.drawable.ic_unknown_file_picker);
            }
        }

        try {
            if (checkMode){
                // Hidden first so that a recycled row that last showed a matching file does not
                // keep its icon visible for a non-matching one.
                checkIv.setVisibility(View.GONE);
                if ("image".equals(filterType)){
                    if (FilePathUtils.isImageFile(fileName)) {
                        checkIv.setVisibility(View.VISIBLE);
                    }
                }else if ("pdf".equals(filterType)){
                    if (FilePathUtils.isPdfFile(fileName)) {
                        checkIv.setVisibility(View.VISIBLE);
                    }
                }

                if (checkBeans!=null&&checkBeans.size()>0){
                    // The lookup by adapter position expects at least as many beans as files; a
                    // shorter list throws here, and the catch below leaves the icon image as it
                    // was.
                    CheckBean bean = checkBeans.get(helper.getAdapterPosition());
                    if (bean.isChecked()){
                        checkIv.setImageResource(R.drawable.ic_item_check_on );
                    }else {
                        checkIv.setImageResource(R.drawable.ic_item_check_off);
                    }
                }

            }else {
                checkIv.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
