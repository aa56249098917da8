/*
 * Shows the app's saved output records from the media database as a paged, pull-to-refresh list,
 * and lets the user open, share, rename, convert, export or delete them. Each load asks
 * DbMediaService for a slice at offset page. The adapter keeps a CheckBean list parallel to its
 * data, so index k in one always matches index k in the other, and every selection, delete and
 * export loop depends on that. A long press switches the adapter into edit mode for batch export
 * and delete. The per-row more button instead stores the row in selectedMedia and opens a menu
 * whose actions all act on that one record. File work runs on the RxJava io scheduler behind a
 * loading dialog and ends on the main thread, usually by reloading from offset 0; exports first
 * pick a folder through ChooseFileActivity, with request code 2200 for the single record and 2201
 * for the batch held in exportList.
 */
package com.dravedex.imageking.ui.export;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.CheckBean;
import com.dravedex.imageking.bean.MessageEvent;
import com.dravedex.imageking.dbBase.bean.DbMediaInfo;
import com.dravedex.imageking.dialog.DelConfirmDialog;
import com.dravedex.imageking.dialog.MediaInfoDialog;
import com.dravedex.imageking.dialog.MenuListDialog;
import com.dravedex.imageking.dialog.MoreNotPhotoDialog;
import com.dravedex.imageking.dialog.NameInputDialog;
import com.dravedex.imageking.dialog.PermissionTipsDialog;
import com.dravedex.imageking.service.DbMediaService;
import com.dravedex.imageking.service.ImageShareHelper;
import com.dravedex.imageking.ui.choosefile.ChooseFileActivity;
import com.dravedex.imageking.ui.compress.CompressActivity;
import com.dravedex.imageking.ui.convert.ConvertImageActivity;
import com.dravedex.imageking.ui.crop.CertificateCropImageActivity;
import com.dravedex.imageking.ui.crop.CropImageActivity;
import com.dravedex.imageking.ui.export.adapter.ExportListAdapter;
import com.dravedex.imageking.ui.pdf.ConvertPdfActivity;
import com.dravedex.imageking.ui.preview.PdfBrowseActivity;
import com.dravedex.imageking.ui.preview.PicturePreviewActivity;
import com.dravedex.imageking.ui.vip.FtpActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.FileIoUtil;
import com.dravedex.imageking.utils.FilePathUtils;
import com.dravedex.imageking.utils.KeyboardUtils;
import com.dravedex.imageking.utils.ManageStoragePermission;
import com.dravedex.imageking.utils.ToastUtils2;
import com.yanzhenjie.permission.AndPermission;

import androidx.annotation.Nullable;

import database.MediaDatabase;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import loading.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ad.ExpressAdHelper;
import ad.InterstitialAdHelper;

/**
 * Implements OnClickListener so one onClick switch handles the back button, the bottom edit bar,
 * the select-all toggle and the PC-transfer entry that initView registers.
 */
public class OutputListActivity extends BaseActivity implements View.OnClickListener {


    private RecyclerView recyclerView;

    private SwipeRefreshLayout refreshLayout;

    private ExportListAdapter adapter;

    /**
     * page is an offset into the records, not a page number: each load-more adds pageSize, so
     * loads start at 0, 20, 40 and so on. Every refresh, delete and export resets it to 0 before
     * calling loadData.
     */
    private int page = 0;
    /**
     * Number of records asked for per slice; a result shorter than this tells loadData that the
     * end of the list has been reached.
     */
    private int pageSize = 20;

    private TextView tipsText;           //当列表为空的时候显示的提示文字信息

    private TextView rightText;//    全选/全不选

    /**
     * True after a toggle selected every row. It is reset to false whenever edit mode is entered
     * or left, so the next toggle always starts by selecting all.
     */
    private boolean allChecked = false;          //标记当前全选按钮状态

    /**
     * The record whose more button was last tapped outside edit mode. Menu actions, the single
     * export, rename and single delete all read it, and it stays set after the menu closes.
     */
    private DbMediaInfo selectedMedia;

    /**
     * Menu for records whose type is not pdf, zip or dir; its chosen label goes to onMenuAction.
     */
    private MenuListDialog menuDialog;

    //    显示非照片文件的更多功能
    private MoreNotPhotoDialog moreNotPhotoDialog;

    //    重命名对话框
    private NameInputDialog renameDialog;

    /**
     * Confirm dialog for the batch delete from the bottom bar, wired to deleteSelected in
     * initDialogs.
     */
    private DelConfirmDialog deleteDialog;

    /**
     * Separate confirm dialog for the single record chosen from a menu, wired to
     * deleteCurrentMedia.
     */
    private DelConfirmDialog deleteSourceDialog;

    private PermissionTipsDialog permissionDialog;

    private MediaInfoDialog mediaInfoDialog;

    private LinearLayout rightLayout;

    private LinearLayout bottomDelLayout;

    private LinearLayout pcFileLayout;

    //广告组件
    private FrameLayout expressContainer;

    private View line;

    private ExpressAdHelper expressAdHelper;

    private InterstitialAdHelper interstitialAd;

    /**
     * Created and registered in initView, used only by the export action on Android 11 and later,
     * and released in onDestroy.
     */
    private ManageStoragePermission permissionHelper;

    /**
     * Snapshot of the rows checked when a batch export started. It has to outlive the trip to
     * ChooseFileActivity, because the copying only begins when result 2201 comes back.
     */
    private List<DbMediaInfo> exportList = new ArrayList<>();


    /**
     * Collects the checked rows by walking the check list and taking the data entry at the same
     * index. For example, checks [false, true, true] over rows A, B, C give B and C. deleteSource
     * is the confirm dialog's checkbox value and decides whether files on disk are removed along
     * with the records.
     */
    private void deleteSelected(boolean deleteSource) {
        List<CheckBean> check = adapter.getCheckList();

        List<DbMediaInfo> dbDatas = adapter.getData();
        // A null or empty check list means nothing is loaded, so nothing can be selected; a toast
        // asks the user to check records first.
        if (check == null || check.size() <= 0) {
            ToastUtils2.show(this,"请先勾选要删除的记录!");
            return;
        }

        List<DbMediaInfo> delData = new ArrayList<>();

        // Relies on the check list and the adapter data having the same length and order, which
        // loadData keeps by building them together.
        for (int k = 0; k < check.size(); k++) {
            if (check.get(k).isChecked()) {
                delData.add(dbDatas.get(k));
            }
        }

        // All rows present but none checked ends the same way as an empty list.
        if (delData.size() <= 0) {
            ToastUtils2.show(this,"请先勾选要删除的记录!");
            return;
        }

        // The loading dialog is dismissed by whichever of onNext, onError or onComplete arrives on
        // the main thread.
        LoadingDialog.show(this,"");

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    for (int m = 0; m < delData.size(); m++) {
                        // Each record has its own try block, so an exception on one record is
                        // printed and the loop goes on with the rest.
                        try {
                            DbMediaInfo mediaInfo = delData.get(m);
                            List<DbMediaInfo> delList = new ArrayList<>();
                            delList.add(mediaInfo);
                            if (deleteSource) {
                                // For a folder record, delete() is called on each entry directly
                                // inside the folder; the folder itself is not deleted here.
                                if ("dir".equals(mediaInfo.getMine_type())) {
                                    String path = mediaInfo.getPath();
                                    File dirFile = new File(path);
                                    if (dirFile.exists()) {
                                        File[] dirFiles = dirFile.listFiles();
                                        if (dirFiles != null && dirFiles.length > 0) {
                                            for (int i = 0; i < dirFiles.length; i++) {
                                                File subFile = new File(dirFiles[i].getPath());
                                                subFile.delete();
                                            }
                                        }
                                    }
                                } else {

                                    File file = new File(mediaInfo.getPath());
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    // Removes the MediaStore row whose DATA column equals the
                                    // record's path, so the system media index stops listing the
                                    // removed file.
                                    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{mediaInfo.getPath()});

                                }
                            }

                            // Removes this one record through the service; it is wrapped in a
                            // one-element list to match the service's list parameter.
                            DbMediaService.getInstance().deleteMedia(delList);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    //                批量删除
                    MediaDatabase.getInstance(AppAplication.getInstance()).deleteMediaList(delData);
                    // Only reached when the loop and the batch delete both finish. If the batch
                    // delete throws, the outer catch sends onComplete alone, so the loading dialog
                    // closes but the list is not reloaded.
                    emitter.onNext("");
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(String result) {
                        // Leaves edit mode and hides the bottom bar before reloading from offset
                        // 0, so rows and check states are rebuilt from the database.
                        LoadingDialog.dismiss();
//                        完成
                        adapter.setEditMode(false);
                        adapter.notifyDataSetChanged();
                        bottomDelLayout.setVisibility(View.GONE);
                        page = 0;
                        loadData();
                        ToastUtils2.show(OutputListActivity.this,"");

                        // Restores the normal toolbar: the PC-transfer entry returns, select-all
                        // hides and its flag resets.
                        pcFileLayout.setVisibility(View.VISIBLE);
                        rightLayout.setVisibility(View.GONE);
                        rightText.setText("");
                        allChecked = false;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.dismiss();
                    }
                });
    }

    /**
     * Runs the same checked-row collection as deleteSelected only to check the selection before
     * showing the dialog. The confirm callback collects the rows again inside deleteSelected.
     */
    private void showDeleteDialog() {
        List<CheckBean> check = adapter.getCheckList();

        List<DbMediaInfo> dbDatas = adapter.getData();
        if (check == null || check.size() <= 0) {
            ToastUtils2.show(this,"请先勾选要删除的记录!");
            return;
        }

        List<DbMediaInfo> delData = new ArrayList<>();

        for (int k = 0; k < check.size(); k++) {
            if (check.get(k).isChecked()) {
                delData.add(dbDatas.get(k));
            }
        }

        if (delData.size() <= 0) {
            ToastUtils2.show(this,"请先勾选要删除的记录!");
            return;
        }

//        显示删除对话框,并提供是否删除源文件参数
        deleteDialog.showDialog();
    }

    /**
     * Deletes selectedMedia, the record from the more menu, using the same folder and file rules
     * as deleteSelected.
     */
    private void deleteCurrentMedia(boolean deleteSource) {
        // selectedMedia is null until a more button has been tapped; in that case a toast is shown
        // and nothing runs.
        if (selectedMedia == null) {
            ToastUtils2.show(AppAplication.getInstance(),"");
            return;
        }
        LoadingDialog.show(this,"");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    List<DbMediaInfo> delList = new ArrayList<>();
                    delList.add(selectedMedia);

                    if (deleteSource) {
                        if("dir".equals(selectedMedia.getMine_type())){
                            String path = selectedMedia.getPath();
                            File dirFile = new File(path);
                            if(dirFile.exists()){
                                File [] dirFiles = dirFile.listFiles();
                                if(dirFiles!=null && dirFiles.length>0){
                                    for(int i=0;i<dirFiles.length;i++){
                                        File subFile = new File(dirFiles[i].getPath());
                                        subFile.delete();
                                    }
                                }
                            }
                        }else{

                            File file = new File(selectedMedia.getPath());
                            if (file.exists()) {
                                file.delete();
                            }
                            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{selectedMedia.getPath()});
                        }
                    }
                    DbMediaService.getInstance().deleteMedia(delList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    emitter.onNext("");
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(String result) {
                        LoadingDialog.dismiss();
//                        完成
                        page = 0;
                        loadData();
                        ToastUtils2.show(OutputListActivity.this,"");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.dismiss();
                    }
                });
    }


    /**
     * Wrapped in try so a failing unregister during onDestroy cannot stop the rest of the
     * teardown.
     */
    private void unregisterEventBus() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the folder chooser for a single-record export. Request code 2200 sends the returned
     * "data" string to exportCurrentTo as the target folder.
     */
    private void launchFileChooser() {
        try {
            Intent intent = new Intent(this, ChooseFileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("inType", "GetSaveDir");
            intent.putExtras(bundle);
            startActivityForResult(intent, 2200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same checked-row collection as deleteSelected; the result is stored in exportList and the
     * chooser is opened with request code 2201.
     */
    private void exportSelected() {
        List<CheckBean> check = adapter.getCheckList();

        List<DbMediaInfo> dbDatas = adapter.getData();
        if (check == null || check.size() <= 0) {
            ToastUtils2.show(this,"请先勾选要导出的记录!");
            return;
        }

        List<DbMediaInfo> publishData = new ArrayList<>();


        for (int k = 0; k < check.size(); k++) {
            if (check.get(k).isChecked()) {
                publishData.add(dbDatas.get(k));
            }
        }

        if (publishData.size() <= 0) {
            ToastUtils2.show(this,"请先勾选要导出的记录!");
            return;
        }

        // Cleared before refilling so rows from an earlier export never carry over into this one.
        exportList.clear();
        exportList.addAll(publishData);
        Intent intent = new Intent(this, ChooseFileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("inType", "GetSaveDir");
        intent.putExtras(bundle);
        startActivityForResult(intent, 2201);

    }

    /**
     * Copies every record in exportList into the folder string path. Each target is path joined
     * directly with the name and extension FilePathUtils extracts from the source, with no
     * separator added here.
     */
    private void exportListTo(String path) {
        LoadingDialog.show(this,"");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                try {
                    for (int i = 0; i < exportList.size(); i++) {
                        // Folder records copy only their direct children into one shared "dir/"
                        // subfolder of the target, created with mkdirs when absent; path
                        // "/sdcard/out/" gives "/sdcard/out/dir/".
                        if("dir".equals(exportList.get(i).getMine_type())){
                            String savePath = path +"dir/";
                            File saveFile = new File(savePath);
                            if (!saveFile.exists()) {
                                saveFile.mkdirs();
                            }
                            File dirFile = new File(exportList.get(i).getPath());
                            // A folder that no longer exists on disk is skipped and the loop
                            // continues with the next record.
                            if (!dirFile.exists()) {
                                continue;
                            }
                            File [] subFiles = dirFile.listFiles();
                            if(subFiles!=null && subFiles.length>0){
                                for(int k=0;k<subFiles.length;k++){
                                    String filePath = subFiles[k].getPath();
                                    // Each child keeps its own name and extension under the shared
                                    // "dir/" folder.
                                    FileIoUtil.copyFile(filePath, savePath + FilePathUtils.getFileNameWithoutExtension(filePath) + "." + FilePathUtils.getExtension(filePath));

                                }
                            }

                        }else{

                            String outName = FilePathUtils.getFileNameWithoutExtension(exportList.get(i).getPath());
                            String outExt = FilePathUtils.getExtension(exportList.get(i).getPath());
                            String outPath = path + outName + "." + outExt;
                            FileIoUtil.copyFile(exportList.get(i).getPath(), outPath);

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                emitter.onNext("");
                emitter.onComplete();

            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(String s) {
                        // Reloads from offset 0, which also leaves edit mode, then restores the
                        // normal toolbar and clears the select-all flag.
                        try {
                            LoadingDialog.dismiss();
                            page = 0;
                            loadData();
                            pcFileLayout.setVisibility(View.VISIBLE);
                            rightLayout.setVisibility(View.GONE);
                            rightText.setText("");
                            allChecked = false;

                            ToastUtils2.show(AppAplication.getInstance(), "");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            LoadingDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Copies selectedMedia into the folder string path. Success is reported by emitting "1"; any
     * other value means failure, and onNext turns it into the matching toast.
     */
    private void exportCurrentTo(String path) {
        LoadingDialog.show(OutputListActivity.this,"");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {


                // For a single file, result is copyFile's own return value. For a folder it is set
                // once the copy loop has run over every child.
                boolean result = false;
                try {
                    if (selectedMedia != null) {

                        if("dir".equals(selectedMedia.getMine_type())){
                            String savePath = path +"dir/";
                            File saveFile = new File(savePath);
                            if (!saveFile.exists()) {
                                saveFile.mkdirs();
                            }
                            File dirFile = new File(selectedMedia.getPath());
                            // A missing folder, or a folder with no entries, ends early with the
                            // failure value.
                            if (!dirFile.exists()) {
                                emitter.onNext("");
                                emitter.onComplete();
                                return;
                            }
                            File [] subFiles = dirFile.listFiles();
                            if(subFiles==null || subFiles.length<=0){
                                emitter.onNext("");
                                emitter.onComplete();
                                return;
                            }
                            for(int k=0;k<subFiles.length;k++){
                                String filePath = subFiles[k].getPath();
                                FileIoUtil.copyFile(filePath, savePath + FilePathUtils.getFileNameWithoutExtension(filePath) + "." + FilePathUtils.getExtension(filePath));

                            }
                            result = true;

                        }else{
                            String outName = FilePathUtils.getFileNameWithoutExtension(selectedMedia.getPath());
                            String outExt = FilePathUtils.getExtension(selectedMedia.getPath());
                            String outPath = path + outName + "." + outExt;
                            result = FileIoUtil.copyFile(selectedMedia.getPath(), outPath);
                        }
                    }

                } catch (Exception e) {
                    // An exception leaves result false, so the user sees the export-failed toast.
                    e.printStackTrace();
                }
                if (result) {
                    emitter.onNext("1");
                } else {
                    emitter.onNext("");
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(String s) {
                        try {
                            LoadingDialog.dismiss();
                            // Only "1" counts as success; any other value shows the message that
                            // reading the file failed and the export did not succeed.
                            if ("1".equals(s)) {
                                ToastUtils2.show(AppAplication.getInstance(), "");
                            } else {
                                ToastUtils2.show(AppAplication.getInstance(), "文件读取异常,导出失败!");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            LoadingDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Runs the action for a menu label from either menu dialog on selectedMedia. Labels are
     * matched with equals against the exact Chinese strings, so a label changed in a dialog must
     * be changed here too. Without a selected record nothing happens.
     */
    private void onMenuAction(String res) {
        try {
            if (selectedMedia == null) {
                return;
            }

            // Compression, crop and ID-photo crop each get the path as a single "data" string
            // extra. Format conversion below gets a one-element string list under the same key.
            if ("图片压缩".equals(res)) {
                Intent intent = new Intent(this, CompressActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("data", selectedMedia.getPath());
                intent.putExtras(bundle);
                startActivity(intent);

            } else if ("图片裁剪".equals(res)) {
                Intent intent = new Intent(this, CropImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("data", selectedMedia.getPath());
                intent.putExtras(bundle);
                startActivity(intent);

            } else if ("格式转换".equals(res)) {
                Intent intent = new Intent(this, ConvertImageActivity.class);
                Bundle bundle = new Bundle();
                ArrayList<String> paths = new ArrayList<>();
                paths.add(selectedMedia.getPath());
                bundle.putStringArrayList("data", paths);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if ("证件照裁剪".equals(res)) {
                Intent intent = new Intent(this, CertificateCropImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("data", selectedMedia.getPath());
                intent.putExtras(bundle);
                startActivity(intent);
            } else if ("图片转PDF".equals(res)) {
                convertToPdf();
            } else if ("黑白照片".equals(res)) {
                // The black-and-white entry hands the path to ImageShareHelper.compressAndPreview
                // instead of starting an activity here.
                ImageShareHelper.compressAndPreview(this, selectedMedia.getPath());
            } else if ("重命名".equals(res)) {
                showRename();
            } else if ("删除".equals(res)) {
                // Deletion waits for the single-record confirm dialog, whose checkbox value
                // reaches deleteCurrentMedia as deleteSource.
                deleteSourceDialog.showDialog();
            } else if ("导出文件".equals(res)) {
//                导出
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                    try {
                        permissionHelper.request(this, new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                launchFileChooser();
                                return null;
                            }
                        }, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils2.show(AppAplication.getInstance(),"");

                    }
                }else{
                    launchFileChooser();
                }



            } else if ("详情".equals(res)) {
                showFileInfo();
            } else if ("分享".equals(res)) {
                shareFile();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads one slice at offset page and either replaces the adapter contents (page 0) or appends
     * to them. The refresh spinner and load-more indicator are stopped first, so neither keeps
     * spinning on any path.
     */
    private void loadData() {
        DbMediaService.getInstance().queryMedia(page, pageSize, new DbMediaService.MediaCallback() {
            @Override
            public void onMediaLoaded(DbMediaInfo info) {

            }

            @Override
            public void onMediaListLoaded(List<DbMediaInfo> list) {
                try {
                    refreshLayout.setRefreshing(false);
                    adapter.loadMoreComplete();

                    if (list != null) {
                        if (page == 0) {
                            // One fresh, unchecked CheckBean per row, built before setNewData so
                            // the check list and data have equal length.
                            List<CheckBean> tempCheck = new ArrayList<>();
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    CheckBean inBean = new CheckBean();
                                    inBean.setChecked(false);
                                    tempCheck.add(inBean);
                                }
                            }
                            adapter.setCheckList(tempCheck);
                            adapter.setNewData(list);

                            // A short first slice means the whole list fits: 13 rows with pageSize
                            // 20 switches load-more off at once.
                            if (list.size() < pageSize) {
                                adapter.loadMoreEnd(true);
                            }


                            // A first-page load always leaves edit mode, which is why onResume's
                            // refresh also cancels an open selection.
                            adapter.setEditMode(false);
                            adapter.notifyDataSetChanged();
                            bottomDelLayout.setVisibility(View.GONE);
                            pcFileLayout.setVisibility(View.VISIBLE);
                            rightLayout.setVisibility(View.GONE);
                            rightText.setText("");
                            allChecked = false;
                        } else {
                            // Later slices append check beans and rows together to keep the
                            // indexes aligned; an empty slice just ends load-more.
                            if (list.size() > 0) {
                                List<CheckBean> tempCheck = new ArrayList<>();
                                if (list.size() > 0) {
                                    for (int i = 0; i < list.size(); i++) {
                                        CheckBean inBean = new CheckBean();
                                        inBean.setChecked(false);
                                        tempCheck.add(inBean);
                                    }
                                }
                                adapter.appendCheckList(tempCheck);

                                adapter.addData(list);
                                if (list.size() < pageSize) {
                                    adapter.loadMoreEnd(true);
                                }
                            } else {
                                adapter.loadMoreEnd(true);
                            }
                        }

                    }

                    // Runs after both branches and also when list is null, so the empty hint
                    // always matches what the adapter now holds.
                    if (adapter.getData().size() > 0) {
                        tipsText.setVisibility(View.GONE);
                    } else {
                        tipsText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the image preview list by querying from offset 0 with pos + 20 rows: pos 45 asks for
     * 65 rows, so the tapped row is covered. Only rows whose type passes isImageExtension go into
     * allList. index becomes the tapped row's place within that filtered list, so types [png, pdf,
     * png] with pos 2 give two entries and index 1. If the tapped row is filtered out, index stays
     * 0.
     */
    private void previewImage(int pos) {
        LoadingDialog.show(this,"");
        DbMediaService.getInstance().queryMedia(0, pos + 20, new DbMediaService.MediaCallback() {
            @Override
            public void onMediaLoaded(DbMediaInfo info) {

            }

            @Override
            public void onMediaListLoaded(List<DbMediaInfo> list) {

                try {
                    // Dismissed before the list is used so the dialog closes even if building the
                    // preview fails.
                    LoadingDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    ArrayList<LocalMedia> allList = new ArrayList<LocalMedia>();

                    int index = 0;
                    for (int i = 0; i < list.size(); i++) {
                        LocalMedia media = new LocalMedia();
                        media.setRealPath(list.get(i).getPath());
                        media.setPath(list.get(i).getPath());
                        if (FilePathUtils.isImageExtension(list.get(i).getMine_type())) {
                            if (i == pos) {
                                index = allList.size();
                            }
                            allList.add(media);
                        }
                    }

                    // Empty when no loaded row is an image; a toast asks the user to reopen the
                    // page, and no preview starts.
                    if (allList.isEmpty()) {
                        ToastUtils2.show(AppAplication.getInstance(), "找不到图片,请重新打开页面尝试!");
                        return;
                    }
                    Intent intent = new Intent(OutputListActivity.this, PicturePreviewActivity.class);
                    intent.putParcelableArrayListExtra("previewSelectList", allList);
                    intent.putExtra("position", index);
                    startActivity(intent);
                    overridePendingTransition(R.anim.picture_anim_enter, R.anim.picture_anim_fade_in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Calls run at once when both storage permissions are already held, or on Android versions
     * before 6 that have no runtime permissions. Otherwise it shows permissionDialog with desc,
     * and only the dialog's confirm starts the AndPermission request. run is then called from
     * onGranted; cancelling or denying leaves it uncalled.
     */
    private void requestStoragePermission(String desc, Runnable run) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        && PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    run.run();


                } else {
                    permissionDialog.setContent(desc);
                    permissionDialog.setListener(new PermissionTipsDialog.PermissionTipsListener() {
                        @Override
                        public void onConfirm() {
                            try {
                                AndPermission.with(OutputListActivity.this)
                                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                        .rationale((context, data, executor) -> {
                                            executor.execute();
                                        })
                                        .onGranted(permissions -> {
                                            run.run();

                                        })
                                        .onDenied(permissions -> {
                                            AndPermission.hasAlwaysDeniedPermission(OutputListActivity.this, permissions);
                                        })
                                        .start();
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    permissionDialog.show();


                }


            } else {
                run.run();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Both confirm dialogs pass their checkbox value on as deleteSource. The message asks whether
     * to delete the records, and says to tick the option below to delete the source files too.
     */
    private void initDialogs() {
        deleteDialog = new DelConfirmDialog(this, "", "是否确定删除记录,如需删除源文件,请勾选下方删除源文件选项?", "", "");
        deleteDialog.setClickListener(new DelConfirmDialog.CheckConfirmListener() {
            @Override
            public void onConfirm(Boolean checked) {

                deleteSelected(checked);

            }

            @Override
            public void cancel() {

            }

        });
        deleteSourceDialog = new DelConfirmDialog(this, "", "是否确定删除记录,如需删除源文件,请勾选下方删除源文件选项?", "", "");
        deleteSourceDialog.setClickListener(new DelConfirmDialog.CheckConfirmListener() {
            @Override
            public void onConfirm(Boolean checked) {

                deleteCurrentMedia(checked);

            }

            @Override
            public void cancel() {

            }

        });
    }

    /**
     * Shows the spinner itself because a reload started from code, unlike a swipe, does not turn
     * it on; loadData turns it off.
     */
    private void refreshList() {
        page = 0;
        refreshLayout.setRefreshing(true);
        loadData();
    }

    private void registerEventBus() {
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both menus send the chosen label to onMenuAction, so image and non-image records share one
     * action switch.
     */
    private void initMenuDialogs() {
//        菜单对话框
        menuDialog = new MenuListDialog();
        menuDialog.setCallback(new MenuListDialog.MenuCallback() {
            @Override
            public void onMenuItemClick(String res) {
                onMenuAction(res);
            }

            @Override
            public void cancel() {

            }
        });


        moreNotPhotoDialog = new MoreNotPhotoDialog();
        moreNotPhotoDialog.setCallback(new MoreNotPhotoDialog.NotPhotoMenuCallback() {
            @Override
            public void onMenuItemClick(String res) {
                onMenuAction(res);
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * Shows the interstitial only when the launching intent carries inType "showInsertScreen" and
     * more than 5 * 60 * 1000 = 300000 ms have passed since the time stored on the application
     * object. The new time is stored before show(), so a second call within five minutes shows
     * nothing.
     */
    private void showInsertAdIfNeeded() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && "showInsertScreen".equals(bundle.getString("inType", ""))) {
                long lastTime = AppAplication.getInstance().getPlaySpaceTime();
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTime > 5 * 60 * 1000) {
                    AppAplication.getInstance().setPlaySpaceTime(currentTime);
                    interstitialAd.show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Flips allChecked and copies the new value into every CheckBean, so a second tap clears what
     * the first selected. The whole list is redrawn because every row may change.
     */
    private void toggleSelectAll() {
        List<CheckBean> checkData = adapter.getCheckList();
        if (!allChecked) {
            allChecked = true;
            rightText.setText("");
        } else {
            allChecked = false;
            rightText.setText("");
        }

        if (checkData != null && checkData.size() > 0) {
            for (int k = 0; k < checkData.size(); k++) {
                checkData.get(k).setChecked(allChecked);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing until a record has been chosen from a more menu.
     */
    private void showFileInfo() {
        if (selectedMedia == null) {
            return;
        }

        try {
            mediaInfoDialog.show(getSupportFragmentManager(), "", selectedMedia);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showMenu(String title) {
        try {
            menuDialog.show(getSupportFragmentManager(), title);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * type is the record's type string, "pdf", "zip" or "dir", passed through to the dialog with
     * the title.
     */
    private void showNotPhotoMenu(String title, String type) {
        try {
            moreNotPhotoDialog.show(getSupportFragmentManager(), title, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens UnZipListActivity for a folder record and adds inType "dir"; openUnzipList starts the
     * same activity for zip records without that extra.
     */
    private void openUnzipDir(int pos) {
        try {
            Intent intent = new Intent(this, UnZipListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", adapter.getData().get(pos).getName());
            bundle.putString("data", adapter.getData().get(pos).getPath());
            bundle.putString("inType", "dir");
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Item clicks on any type other than pdf, zip and dir reach previewImage through here.
     */
    private void previewItem(int position) {
        previewImage(position);
    }

    private void openPdf(int pos) {
        try {
            Intent intent = new Intent(this, PdfBrowseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("data", adapter.getData().get(pos).getPath());
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The PC-transfer screen needs storage access, so the app folders are created and FtpActivity
     * started only from the permission callback.
     */
    private void openFtp() {
//        检测存储权限
        requestStoragePermission("使用PC互传功能需要用到储存权限,是否申请?", new Runnable() {
            @Override
            public void run() {
                DeviceInfoUtils.createAppDirs();

                Intent intent = new Intent(OutputListActivity.this, FtpActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Wraps the selected path in a LocalMedia with only its real path set, and passes it as a
     * one-element list under "data".
     */
    private void convertToPdf() {
        Intent intent = new Intent(this, ConvertPdfActivity.class);
        ArrayList<LocalMedia> datas = new ArrayList<>();
        LocalMedia media = new LocalMedia();
        media.setRealPath(selectedMedia.getPath());
        datas.add(media);

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data", datas);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Fills the rename dialog with the current name without extension and the extension. The
     * actual rename happens in renameDialog's onInput, set up in initView.
     */
    private void showRename() {
        try {
            String title = FilePathUtils.getFileNameWithoutExtension(selectedMedia.getPath());
            String outExt = FilePathUtils.getExtension(selectedMedia.getPath());
            FilePathUtils.getParentPath(selectedMedia.getPath());
            renameDialog.showWithContent(title, outExt);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Folder records are not shared. pdf and zip keep their own share type, and every other type
     * is shared as "image".
     */
    private void shareFile() {
        if (selectedMedia == null) {
            return;
        }
        try {
            String type = selectedMedia.getMine_type();
            if("dir".equals(type)){
                return;
            }
            String shareType = "image";
            if ("pdf".equals(type)) {
                shareType = "pdf";
            } else if ("zip".equals(type)) {
                shareType = "zip";
            }
            ImageShareHelper.shareFile(this, selectedMedia.getPath(), shareType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openUnzipList(int position) {
        try {
            Intent intent = new Intent(this, UnZipListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", adapter.getData().get(position).getName());
            bundle.putString("data", adapter.getData().get(position).getPath());
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the views, adapter listeners, dialogs, ads and permission helper. onCreate calls it,
     * and onResume's first refresh relies on adapter and refreshLayout being ready by then.
     */
    private void initView() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)    //使用该属性,必须指定状态栏颜色
                .statusBarColor(R.color.colorPrimary)
                .init();

        TextView titleView = findViewById(R.id.tvTitle);
        titleView.setText("");

        findViewById(R.id.back_ly).setOnClickListener(this);

        pcFileLayout = findViewById(R.id.pcfile_ly);
        pcFileLayout.setVisibility(View.VISIBLE);
        pcFileLayout.setOnClickListener(this);

        recyclerView = findViewById(R.id.rcy_list);
        refreshLayout = findViewById(R.id.swipeLayout);
        tipsText = findViewById(R.id.list_tips_tv);

        bottomDelLayout = findViewById(R.id.bottom_del_ly);
        findViewById(R.id.exportAllLy).setOnClickListener(this);

//        全选
        rightText = findViewById(R.id.righttx_tv);
        rightText.setText("");

        findViewById(R.id.cancel_ly).setOnClickListener(this);
        findViewById(R.id.del_ly).setOnClickListener(this);
        rightLayout = findViewById(R.id.righttx_ly);
        rightLayout.setOnClickListener(this);

        adapter = new ExportListAdapter(new ArrayList<>());

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // A swipe turns the spinner on by itself, so this only resets the offset and reloads.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                loadData();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    // In edit mode a tap flips that row's CheckBean and redraws only that row.
                    // Outside edit mode the row's type picks the viewer: pdf browser, zip list,
                    // folder list, or image preview.
                    if (OutputListActivity.this.adapter.isEditMode()) {
                        List<CheckBean> checkData = OutputListActivity.this.adapter.getCheckList();

                        if (checkData != null && checkData.size() > 0) {
                            boolean checked = checkData.get(position).isChecked();
                            checkData.get(position).setChecked(!checked);
                        }
                        OutputListActivity.this.adapter.notifyItemChanged(position);

                    } else {
                        String type = OutputListActivity.this.adapter.getData().get(position).getMine_type();
                        if ("pdf".equals(type)) {
                            openPdf(position);
                        } else if ("zip".equals(type)) {
//                            解压包
                            openUnzipList(position);
                        } else if ("dir".equals(type)) {
//                            目录包
                            openUnzipDir(position);
                        } else {
                            previewItem(position);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Unchecks every row before entering edit mode so each selection starts empty, then swaps
        // the bottom bar and toolbar into batch mode.
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter1, View view, int pos) {
                try {
                    List<CheckBean> checkData = OutputListActivity.this.adapter.getCheckList();
                    if (checkData != null) {
                        for (int k = 0; k < checkData.size(); k++) {
                            checkData.get(k).setChecked(false);
                        }
                    }

                    OutputListActivity.this.adapter.setCheckList(checkData);
                    OutputListActivity.this.adapter.setEditMode(true);
                    OutputListActivity.this.adapter.notifyDataSetChanged();
                    bottomDelLayout.setVisibility(View.VISIBLE);
                    pcFileLayout.setVisibility(View.GONE);
                    rightLayout.setVisibility(View.VISIBLE);
                    rightText.setText("");
                    allChecked = false;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Returns false, so the long click is reported as not consumed.
                return false;
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    // Only the more button is handled; in edit mode it toggles the row's check the
                    // same way a normal tap does.
                    if (view.getId() == R.id.more_ly) {
                        if (OutputListActivity.this.adapter.isEditMode()) {
                            List<CheckBean> checkData = OutputListActivity.this.adapter.getCheckList();

                            if (checkData != null && checkData.size() > 0) {
                                boolean checked = checkData.get(position).isChecked();
                                checkData.get(position).setChecked(!checked);
                            }
                            OutputListActivity.this.adapter.notifyItemChanged(position);
                        } else {
                            String title = OutputListActivity.this.adapter.getData().get(position).getName();

                            // selectedMedia is set before the null-title check, so it changes even
                            // when no menu opens.
                            selectedMedia = OutputListActivity.this.adapter.getData().get(position);
                            if (title == null) {
                                return;
                            }

                            // pdf, zip and folder records get the non-photo menu along with their
                            // type; every other type gets the image menu.
                            if ("pdf".equals(selectedMedia.getMine_type()) || "zip".equals(selectedMedia.getMine_type())||"dir".equals(selectedMedia.getMine_type())) {
                                showNotPhotoMenu(title, selectedMedia.getMine_type());
                            } else {
                                showMenu(title);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Moves the offset forward by one slice, for example from 20 to 40, and loadData
                // appends what comes back.
                page = page + pageSize;
                loadData();
            }
        }, recyclerView);

        initMenuDialogs();
        initDialogs();

        // Ad setup has its own try blocks so a failure there leaves the list screen working;
        // showInsertAdIfNeeded then runs once per creation.
        try {
            expressContainer = findViewById(R.id.express_container);
            line = findViewById(R.id.line);
            try {
                expressAdHelper = new ExpressAdHelper(this, this, expressContainer, line, 0);
                expressAdHelper.load();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            interstitialAd = new InterstitialAdHelper(this, this, new InterstitialAdHelper.Callback() {
                @Override
                public void onFinish() {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        showInsertAdIfNeeded();

        renameDialog = new NameInputDialog(this, "");
        renameDialog.setListener(new NameInputDialog.NameInputListener() {
            // Renames the selected file within its own folder and keeps its extension. The new
            // path is the parent path, the name, "." and the extension joined with no separator
            // added here.
            @Override
            public void onInput(String name) {

                try {
                    File file = new File(selectedMedia.getPath());
                    if (file.exists()) {
                        String outExt = FilePathUtils.getExtension(selectedMedia.getPath());
                        String dirPath = FilePathUtils.getParentPath(selectedMedia.getPath());
                        String newName = dirPath + name + "." + outExt;

                        File newFile = new File(newName);
                        // An existing file at the new path stops the rename with a toast asking
                        // for a different name.
                        if (newFile.exists()) {
                            ToastUtils2.show(OutputListActivity.this, "不能重命名同样的名称,请修改名称");
                            return;
                        }
                        // Creating and at once deleting the target tests whether that name can be
                        // made in the folder. An exception there shows a toast and stops before
                        // the real rename.
                        try {
                            newFile.createNewFile();
                            newFile.delete();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ToastUtils2.show(OutputListActivity.this, "");
                            return;
                        }

                        // File.renameTo reports failure by returning false; a toast is shown and
                        // the database record stays unchanged.
                        if (!file.renameTo(newFile)) {
                            ToastUtils2.show(OutputListActivity.this, "");
                            return;
                        }
//                        更新媒体数据
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{selectedMedia.getPath()});

                        // The database record is updated only after the file has moved, so after
                        // success the record and the file agree.
                        selectedMedia.setName(name);
                        selectedMedia.setPath(newName);
                        DbMediaService.getInstance().updateMedia(selectedMedia);

                        try {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, newName);
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            // Adds a MediaStore row for the new path and asks the media scanner to
                            // scan it. Failures here are printed and do not undo the rename.
                            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(newName))));

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // The adapter row already refers to selectedMedia, so redrawing is enough
                        // to show the new name.
                        adapter.notifyDataSetChanged();

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Runs after both the success and the early-return paths inside the try above,
                // turning off the soft-input adjust and hiding the keyboard.
                try {
                    KeyboardUtils.setSoftInputAdjust(false, getWindow());
                    KeyboardUtils.hideKeyboard(rightLayout);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void cancel() {
                try {
                    KeyboardUtils.setSoftInputAdjust(false, getWindow());
                    KeyboardUtils.hideKeyboard(rightLayout);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Registered here during creation and released in onDestroy; a failure leaves
        // permissionHelper null or unregistered, and the export request's try block catches the
        // result.
        try {
            permissionHelper = new ManageStoragePermission();
            permissionHelper.register(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        permissionDialog = new PermissionTipsDialog(this);
        mediaInfoDialog = new MediaInfoDialog();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views. The event subscription is made
        // first so a "finish" event reaches this screen as soon as it exists.
        setContentView(R.layout.activity_output_list);
        registerEventBus();
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ly:
                // Posts "finish" on the default EventBus rather than calling finish() directly;
                // onMoonEvent receives it and closes this activity.
                EventBus.getDefault().post(new MessageEvent("finish"));
                break;


            // Leaves edit mode without changing any record; the check states stay in the beans
            // until the next first-page load replaces them.
            case R.id.cancel_ly:
//                退出编辑
                try {
                    adapter.setEditMode(false);
                    adapter.notifyDataSetChanged();
                    bottomDelLayout.setVisibility(View.GONE);
                    pcFileLayout.setVisibility(View.VISIBLE);
                    rightLayout.setVisibility(View.GONE);
                    rightText.setText("");
                    allChecked = false;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;

            case R.id.pcfile_ly:
                openFtp();
                break;

            case R.id.exportAllLy:
                exportSelected();
                break;

            case R.id.del_ly:
                showDeleteDialog();
                break;

            case R.id.righttx_ly:
//                全选/全不选
                toggleSelectAll();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // resultCode is not checked. A result counts only when data carries a non-empty "data"
            // string, which is used as the target folder.
            if(requestCode ==2200 && data!=null){
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String result = bundle.getString("data", "");
                    if (!TextUtils.isEmpty(result)) {
                        // A single export needs the record chosen from the more menu; without it
                        // the result is ignored.
                        if (selectedMedia == null) {
                            return;
                        }

                        exportCurrentTo(result);
                    }
                }
            }else if(requestCode ==2201 && data!=null){
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String result = bundle.getString("data", "");
                    if (!TextUtils.isEmpty(result)) {
                        // A batch result with nothing stored in exportList is ignored.
                        if (exportList == null || exportList.size() <= 0) {
                            return;
                        }

                        exportListTo(result);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume picks up records changed by the screens this one opens, and
        // also leaves edit mode.
        refreshList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The ad helpers are destroyed and the event subscription removed before super.onDestroy;
        // the permission helper is released after it.
        try {
            if (expressAdHelper != null) {
                expressAdHelper.destroy();
            }
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        unregisterEventBus();
        super.onDestroy();

        try {
            if(permissionHelper!=null){
                permissionHelper.release();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the main thread. Only the "finish" message is acted on; any other message is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent messageEvent) {

        try {
            if ("finish".equals(messageEvent.getMessage())) {

                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
