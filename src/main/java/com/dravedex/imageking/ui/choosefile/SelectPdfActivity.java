/*
 * Lists PDF files found through the MediaStore "external" files collection, newest first, and
 * opens the tapped one in PdfToImgActivity with its path under "data". The query runs on an RxJava
 * io thread, and the rows are put into the adapter on the main thread. The "local select" control
 * instead starts ChooseFileActivity in single-file PDF mode. On Android 11 and later this happens
 * only after ManageStoragePermission grants access. That picker's result arrives in
 * onActivityResult under request code 2201, and its file is opened the same way.
 */
package com.dravedex.imageking.ui.choosefile;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.ui.choosefile.adapter.SdFileListAdapter;
import com.dravedex.imageking.ui.pdf.PdfToImgActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.ManageStoragePermission;
import com.dravedex.imageking.utils.ToastUtils2;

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

public class SelectPdfActivity extends BaseActivity implements View.OnClickListener {

    private SdFileListAdapter fileAdapter;
    private RecyclerView fileRecycler;
    /**
     * The cursor row index at which a query starts taking matches. onNext() treats 0 as a fresh
     * list and any other value as a page to append.
     */
    private int loadOffset = 0;
    /**
     * The number of PDFs wanted per query. A result shorter than this ends load-more.
     */
    private int pageSize = 20;

    private ManageStoragePermission permissionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pdf);
        initValues();
        initView();
        initData();
    }

    private void initData() {
        loadOffset = 0;
        loadPdfFiles();
    }

    private void loadPdfFiles() {
        // getFilesList() reads the MediaStore and checks each file on disk, so it runs on the io
        // scheduler. Adapter changes happen only in onNext() on the main thread.
        Observable.create(new ObservableOnSubscribe<List<File>>() {
            @Override
            public void subscribe(ObservableEmitter<List<File>> emitter) throws Exception {
                List<File> list = getFilesList();
                emitter.onNext(list);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()) //子线程执行
                .observeOn(AndroidSchedulers.mainThread())//主线程执行
                .subscribe(new Observer<List<File>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<File> allFiles) {
                        try {
                            // The adapter's loading state is cleared before the new rows are
                            // applied.
                            fileAdapter.loadMoreComplete();
                            if (allFiles != null) {
                                // With offset 0 the list is replaced. For example, 7 PDFs found
                                // with pageSize 20 fills the list and marks the end at once.
                                if (loadOffset == 0) {
                                    fileAdapter.setNewData(allFiles);
                                    if (allFiles.size() < pageSize) {
                                        //没有更多数据了
                                        fileAdapter.loadMoreEnd(true);
                                    }
                                } else {
                                    // On a later page, new rows are appended, and an empty or
                                    // short page marks the end.
                                    if (allFiles.size() > 0) {
                                        fileAdapter.addData(allFiles);
                                        if (allFiles.size() < pageSize) {
                                            //没有更多数据了
                                            fileAdapter.loadMoreEnd(true);
                                        }
                                    } else {
                                        //没有更多数据了
                                        fileAdapter.loadMoreEnd(true);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void initValues() {
    }

    private void initView() {
        // immersionBar
        ImmersionBar.with(SelectPdfActivity.this).keyboardEnable(true).statusBarDarkFont(false, 0.2f).fitsSystemWindows(true).statusBarColor(R.color.color_424347).init();
        findViewById(R.id.back_ly).setOnClickListener(this);
        TextView title = findViewById(R.id.tvTitle);
        title.setText("选择文件");
        //列表
        fileRecycler = findViewById(R.id.rcy_list);
        fileAdapter = new SdFileListAdapter(new ArrayList());
        fileRecycler.setAdapter(fileAdapter);
        fileRecycler.setLayoutManager(new LinearLayoutManager(this));
        fileAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //防止快速点击
                if (DeviceInfoUtils.isRepeatAction(view.getId())) {
                    return;
                }
                try {
                    //文件
                    File file = (File) adapter.getData().get(position);
                    //跳转至pdf预览详情
                    openPdfPreview(file.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.show(AppAplication.getInstance(), "未知错误,请重新打开页面尝试");
                }
            }
        });
        findViewById(R.id.localSelectLy).setOnClickListener(this);
        //初始化权限管理类
        try {
            // The helper is registered during creation and released in onDestroy(). A failure here
            // leaves it null.
            permissionHelper = new ManageStoragePermission();
            permissionHelper.register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onHandleDiskSelect(int requestCode) {
        //安卓11及以上设备 需要获取管理所有文件权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                //获取管理所有权限
                permissionHelper.request(this, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        //禁止重复点击
                        if (DeviceInfoUtils.isRepeatAction(-1)) {
                            return null;
                        }
                        //打开文件选择页面
                        openFilePicker(requestCode);
                        return null;
                    }
                }, true);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils2.show(AppAplication.getInstance(), "获取权限异常,请重新打开app尝试!");
            }
        } else {
            //禁止重复点击
            if (DeviceInfoUtils.isRepeatAction(-1)) {
                return;
            }
            //打开文件选择页面
            openFilePicker(requestCode);
        }
    }

    /**
     * 打开文件选择页面
     */
    private void openFilePicker(int requestCode) {
        try {
            //打开文件选择
            Intent foldIntent = new Intent(SelectPdfActivity.this, ChooseFileActivity.class);
            Bundle b = new Bundle();
            //选择模式
            b.putString("inType", "SelectFile");
            //需要筛选的文件类型 image:筛选图片类型  pdf:筛选pdf类型
            b.putString("selectType", "pdf");
            //是否多选
            b.putBoolean("isManyChoice", false);
            //最大可选择数量
            b.putInt("maxSelect", 1);
            foldIntent.putExtras(b);
            // startActivityForResult 第二个参数 requestCode 用于在 onActivityResult 中区分结果
            startActivityForResult(foldIntent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转至pdf预览详情
     */
    private void openPdfPreview(String path) {
        // PdfToImgActivity gets the file path as a String extra "data". Both list taps and picker
        // results go through here.
        Intent intent = new Intent(SelectPdfActivity.this, PdfToImgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("data", path);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Classifies by lower-cased extension: 0 for ".pdf", 1 for ".apk", 2 for ".zip", ".rar",
     * ".tar" or ".gz", and -1 otherwise. For example, "Report.PDF" gives 0. Only the 0 result is
     * used here.
     */
    public int getFileType(String path) {
        String end = path.toLowerCase();
        //.pdf
        if (end.endsWith(".pdf") || end.endsWith(".PDF")) {
            return 0;
        }
        //安装包
        else if (end.endsWith(".apk")) {
            return 1;
        }
        //压缩包
        else if (end.endsWith(".zip") || end.endsWith(".rar") || end.endsWith(".tar") || end.endsWith(".gz")) {
            return 2;
        }
        return -1;
    }

    /**
     * 筛选出pdf文件集合
     */
    public List<File> getFilesList() {
        List<File> pdfFiles = new ArrayList<>();

        String[] queryFields = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA
                , MediaStore.MediaColumns.SIZE
        };
        //查询外部存储中的文件
        Uri queryUri = MediaStore.Files.getContentUri("external");
        // It asks for all external files, newest first, by "date_added", and filters to PDFs by
        // path below. A null cursor gives an empty list.
        Cursor cursor = getContentResolver().query(queryUri, queryFields, null, null, "date_added DESC");

        if (cursor == null) return pdfFiles;

        try {
            if (cursor.moveToFirst()) {
                // pdfFiles is compared with this end value, not with pageSize. With loadOffset 0
                // and pageSize 20, up to 20 PDFs are kept.
                int loadEndNum = loadOffset + pageSize;
                for (int i = 0; i < cursor.getCount(); i++) {
                    //只加载指定数量
                    if (i >= loadOffset && pdfFiles.size() < loadEndNum) {
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                        //仅保留存在的pdf文件
                        // A row may have no path; it is skipped, not taken for a failed query.
                        if (path != null && getFileType(path) == 0 && new File(path).exists()) {
                            pdfFiles.add(new File(path));
                        }
                    }
                    cursor.moveToNext();
                    // Reading stops as soon as enough PDFs are found, rather than walking the rest
                    // of the cursor. The finally block closes the cursor on every path.
                    if (pdfFiles.size() >= loadEndNum) {
                        //加载完毕关闭当前循环
                        break;
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return pdfFiles;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ly:
                finish();
                break;
            case R.id.localSelectLy:
                if (DeviceInfoUtils.isRepeatAction(v.getId())) {
                    return;
                }
                // 2201 is the request code matched in onActivityResult().
                onHandleDiskSelect(2201);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result's "data" extra is the List<File> that ChooseFileActivity.confirm() sent. Any
        // exception, including a missing intent, is caught and printed.
        if (requestCode == 2201) {
            //选择pdf文件 跳转至pdf转换页面
            try {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    List<File> fileList = (List<File>) bundle.getSerializable("data");
                    if (fileList != null && fileList.size() > 0) {
                        String inputPath = "";
                        // The last path in the list wins. With the picker limited to one file,
                        // that is the only file.
                        for (int i = 0; i < fileList.size(); i++) {
                            inputPath = fileList.get(i).getPath();
                        }
                        if (TextUtils.isEmpty(inputPath)) {
                            ToastUtils2.show(AppAplication.getInstance(), "请选择文件!");
                        } else {
                            //跳转至pdf预览详情
                            openPdfPreview(inputPath);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The helper may be null if creating it failed in initView(), so it is released only
            // when present.
            if (permissionHelper != null) {
                permissionHelper.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry points that let other code open a preview or the picker, and read the adapter
     * and paging values, of a given instance.
     */
    public static void dispatchPdfPreview(SelectPdfActivity activity, String path) {
        activity.openPdfPreview(path);
    }

    public static SdFileListAdapter getFileAdapter(SelectPdfActivity activity) {
        return activity.fileAdapter;
    }

    public static int getLoadOffset(SelectPdfActivity activity) {
        return activity.loadOffset;
    }

    public static int getPageSize(SelectPdfActivity activity) {
        return activity.pageSize;
    }

    public static void dispatchFilePicker(SelectPdfActivity activity, int requestCode) {
        activity.openFilePicker(requestCode);
    }
}
