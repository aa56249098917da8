/*
 * Lets the user browse device storage one directory at a time, either to pick one or more files
 * (mode "SelectFile") or to pick a directory (mode "GetSaveDir"). The chosen data goes back to the
 * caller as result code 200 with a "data" extra. loadFiles() rebuilds allFiles and allCheckBeans,
 * a parallel list with one check bean per entry at the same index, whenever the directory changes.
 * filterFileList() shows a name-matching subset of those same entries and bean objects, so ticks
 * made while a search is active stay in allCheckBeans. confirm() reads that full list rather than
 * the rows on screen.
 */
package com.dravedex.imageking.ui.choosefile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.CheckBean;
import com.dravedex.imageking.dialog.ConfirmDialog;
import com.dravedex.imageking.ui.choosefile.adapter.SdFileListAdapter;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.FilePathUtils;
import com.dravedex.imageking.utils.ToastUtils2;

import decoration.ListItemDecoration;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChooseFileActivity extends BaseActivity implements View.OnClickListener {

    //文件适配器
    private SdFileListAdapter fileAdapter;
    //文件列表
    private RecyclerView fileRecycler;
    //当前目录
    private TextView pathText;
    //全选
    private TextView selectAllText;
    //确定
    private TextView nextText;
    //全选layout
    private LinearLayout selectAllLayout;
    //搜索框
    private EditText searchEdit;
    //当前展示路径
    private String currentPath = "";
    private boolean initFlag = true;
    //最大可选数量
    private int maxSelect = 1;
    //最小可选数量
    private int minSelect = 1;
    //类型 SelectFile:选择文件 GetSaveDir:选择文件存储目录
    private String inType = "";
    //是否多选
    private boolean manyChoice = false;
    /**
     * When true, it is passed to the adapter, and confirm() then skips the minSelect check.
     */
    private boolean selectVideo = false;
    private boolean loadingFlag = false;
    //所有文件列表
    private List<File> allFiles = new ArrayList<>();
    // One check bean per entry of allFiles. The adapter holds these same beans for the rows it
    // shows, which after a search are only some of them.
    private List<CheckBean> allCheckBeans = new ArrayList<>();
    //是否允许搜索
    private boolean searchEnabled = true;
    //是否全选
    private boolean allSelected = false;
    //内部存储路径
    private String storageRoot = "";
    //需要选择的文件类型 image:筛选图片类型 pdf：筛选pdf
    private String selectType = "";

    /**
     * Built in initView(). It is shown only by goBack() when the user is already at storageRoot,
     * and confirming it finishes the activity.
     */
    private ConfirmDialog exitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_file);
        // Extras must be read first, because initView() passes selectType to the adapter and
        // initData() chooses the mode from inType and maxSelect.
        getExtras();
        initView();
        initData();
    }

    private void getExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            inType = bundle.getString("inType", "");
            //是否多选
            manyChoice = bundle.getBoolean("isManyChoice", false);
            selectVideo = bundle.getBoolean("isSelectVideo", false);
            //最大可选数量
            maxSelect = bundle.getInt("maxSelect", 1);
            //最小可选数量
            minSelect = bundle.getInt("minSelect", 1);
            //默认路径:
            currentPath = bundle.getString("root_path", "");
            //需要筛选的文件类型 image:筛选图片类型  pdf:筛选pdf类型
            selectType = bundle.getString("selectType", "");
            // A limit of one always forces single choice, whatever "isManyChoice" says.
            if (maxSelect == 1) {
                manyChoice = false;
            }
        }
    }

    private void initView() {
        ImmersionBar.with(this).keyboardEnable(true).statusBarDarkFont(false, 0.2f).fitsSystemWindows(true).statusBarColor(R.color.color_424347).init();
        findViewById(R.id.back_ly).setOnClickListener(this);
        TextView title = findViewById(R.id.tvTitle);
        title.setText("文件浏览");
        title.setVisibility(View.GONE);
        //当前目录
        pathText = findViewById(R.id.curPathTv);
        //确认
        nextText = findViewById(R.id.next_tv);
        //全选layout
        selectAllLayout = findViewById(R.id.allSelectLy);
        //全选
        selectAllText = findViewById(R.id.allSelectTv);

        //列表
        fileRecycler = findViewById(R.id.rcy_list);
        searchEdit = findViewById(R.id.search_et);

        // Starts empty. Rows arrive only through setCheckBeans()/setNewData() in loadFiles() and
        // filterFileList(), which always set the beans before the data.
        fileAdapter = new SdFileListAdapter(new ArrayList());
        //设置筛选条件
        fileAdapter.setFilterType(selectType);
        fileRecycler.setAdapter(fileAdapter);
        fileRecycler.setLayoutManager(new LinearLayoutManager(this));
        fileRecycler.addItemDecoration(new ListItemDecoration(0));
        fileAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    //点击时重置 不执行过滤
                    searchEnabled = false;
                    //搜索内容重置
                    searchEdit.setText("");
                    //搜索允许执行过滤
                    searchEnabled = true;
                    //如果是文件夹 刷新列表数据
                    File file = (File) adapter.getData().get(position);
                    // A directory tap always navigates, in every mode. A directory can never be
                    // checked.
                    if (file.isDirectory()) {
                        //刷新列表
                        currentPath = file.getPath();
                        loadFiles();
                    } else {
                        //文件
                        if (isSaveDirMode()) {
                            //保存目录选择模式 禁止选择文件
                            return;
                        }
                        String fileName = fileAdapter.getData().get(position).getName();
                        //指定类型
                        if ("image".equals(selectType)) {
                            //图片
                            if (!FilePathUtils.isImageFile(fileName)) {
                                return;
                            }
                        } else if ("pdf".equals(selectType)) {
                            //pdf
                            if (!FilePathUtils.isPdfFile(fileName)) {
                                return;
                            }
                        }
                        // Check state is held by position in the shown list, whose beans are
                        // those of its entries (see filterFileList()). With no beans (an empty
                        // directory), a tap does nothing.
                        List<CheckBean> checkBeans = fileAdapter.getCheckBeans();
                        if (checkBeans != null && checkBeans.size() > 0) {
                            //判断已选中数量是否在限制范围内
                            int checkedSize = 0;
                            // The count is taken before toggling, over the whole directory, rows
                            // hidden by a search included. Unchecking is always allowed,
                            // but checking is refused once the count reaches maxSelect. For
                            // example, with maxSelect 1 and one file checked, tapping another file
                            // shows the toast, and the first must be unchecked before the second
                            // can be chosen.
                            for (int i = 0; i < allCheckBeans.size(); i++) {
                                if (allCheckBeans.get(i).isChecked()) {
                                    checkedSize++;
                                }
                            }
                            if (checkBeans.get(position).isChecked()) {
                                checkBeans.get(position).setChecked(false);
                            } else {
                                if (checkedSize >= maxSelect) {
                                    ToastUtils2.show(AppAplication.getInstance(), "最多可选择" + maxSelect + "个文件");
                                    return;
                                }
                                checkBeans.get(position).setChecked(true);
                            }
                            // Only this row is redrawn. The bean was changed in place, and that
                            // same object also sits in allCheckBeans.
                            fileAdapter.notifyItemChanged(position);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.preview_ly).setOnClickListener(this);
        findViewById(R.id.next_btn_ly).setOnClickListener(this);
        //全选
        selectAllLayout.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //判断是否允许执行筛选
                if (searchEnabled) {
                    filterFileList();
                }
            }
        });

        //退出提示
        try {
            exitDialog = new ConfirmDialog(this, "是否确定退出当前页面?");
            exitDialog.setClickListener(new ConfirmDialog.ClickListener() {
                @Override
                public void cancel() {

                }

                @Override
                public void onConfirm() {
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换全选
     */
    private void allSelect() {
        // Works only on the rows shown, so during a search files hidden by it are left unchanged.
        // The flag flips only when there is at least one row.
        try {
            List<File> fileList = fileAdapter.getData();
            List<CheckBean> checkBeanList = fileAdapter.getCheckBeans();
            if (fileList != null && !fileList.isEmpty() && checkBeanList != null && !checkBeanList.isEmpty()) {
                // 切换全选状态
                final boolean newStatus = !this.allSelected;

                // Only rows whose name passes FilePathUtils.isImageFile() change, and only when
                // selectType is "image". Otherwise the loop sets nothing, but the flag and button
                // text still toggle.
                for (int i = 0; i < fileList.size(); i++) {
                    String fileName = fileList.get(i).getName();
                    // 仅处理图片类型文件
                    if ("image".equals(this.selectType) &&
                            FilePathUtils.isImageFile(fileName)) {
                        checkBeanList.get(i).setChecked(newStatus);
                    }
                }
                // 刷新RecyclerView
                this.fileAdapter.notifyDataSetChanged();
                // 更新状态
                this.allSelected = newStatus;

                // 更新按钮文本
                if (this.allSelected) {
                    this.selectAllText.setText("取消全选");
                } else {
                    this.selectAllText.setText("全选");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 过滤文件列表
     */
    private void filterFileList() {
        try {
            // 去除前后空格
            String searchStr = searchEdit.getText().toString().trim();
            // An empty or all-space search puts back the full lists. These are the same list
            // objects loadFiles() filled, not copies.
            if (TextUtils.isEmpty(searchStr)) {
                // 空搜索词显示全部
                fileAdapter.setCheckBeans(this.allCheckBeans);
                fileAdapter.setNewData(this.allFiles);
                return;
            }
            // 预计算小写搜索词
            String lowerCaseSearch = searchStr.toLowerCase(Locale.ROOT);
            // With nothing loaded there is nothing to filter, and the adapter keeps whatever it
            // shows.
            if (this.allFiles == null || this.allFiles.size() <= 0) {
                return;
            }
            List<File> filteredList = new ArrayList<>();
            List<CheckBean> filteredBeans = new ArrayList<>();
            for (int i = 0; i < this.allFiles.size(); i++) {
                String fileName = this.allFiles.get(i).getName();
                // 未获取/为空 则跳过
                if (TextUtils.isEmpty(fileName)) {
                    continue;
                }
                // 文件名也进行小写处理
                String lowerCaseFileName = fileName.toLowerCase(Locale.ROOT);
                // 当前过滤文件名和搜索词不匹配 则跳过
                if (lowerCaseFileName.indexOf(lowerCaseSearch) == -1) {
                    continue;
                }
                // The bean with the same index is taken, keeping file i and bean i paired in the
                // filtered lists as they are in the full ones.
                filteredList.add(this.allFiles.get(i));
                filteredBeans.add(this.allCheckBeans.get(i));
            }
            // 刷新列表
            fileAdapter.setCheckBeans(filteredBeans);
            fileAdapter.setNewData(filteredList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载文件列表
     */
    private void loadFiles() {
        try {
            List<File> resultList = new ArrayList<>();
            allFiles.clear();
            // An empty path (no "root_path" extra) starts at the external storage root. It is also
            // recorded as storageRoot, the level where back asks to exit. If a root_path was
            // given, storageRoot stays empty.
            if ("".equals(currentPath)) {
                // 默认使用 外部存储路径
                currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                // 保存内部存储路径
                storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            if (currentPath != null) {
                // 设置当前路径
                pathText.setText("当前目录: " + currentPath);
            }
            //获取当前目录下的文件列表
            File[] files = new File(currentPath + "/").listFiles();
            // 文件夹列表 默认文件夹在最上方
            List<File> folderList = new ArrayList<>();
            //符合筛选类型的文件列表
            List<File> imageFiles = new ArrayList<>();
            //其他文件列表
            List<File> otherFiles = new ArrayList<>();
            List<CheckBean> checkBeanList = new ArrayList<>();
            // Entries are grouped as directories first, then files of the requested type, then
            // everything else. Each group keeps listFiles() order.
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    // 目录则添加到文件夹列表中
                    if (files[i].isDirectory()) {
                        folderList.add(files[i]);
                    } else {
                        if ("image".equals(selectType)) {
                            if (FilePathUtils.isImageFile(files[i].getName())) {
                                imageFiles.add(files[i]);
                            } else {
                                //普通文件
                                otherFiles.add(files[i]);
                            }
                        } else if ("pdf".equals(selectType)) {
                            if (FilePathUtils.isPdfFile(files[i].getName())) {
                                imageFiles.add(files[i]);
                            } else {
                                //普通文件
                                otherFiles.add(files[i]);
                            }
                        } else {
                            //普通文件
                            otherFiles.add(files[i]);
                        }
                    }
                    // One unchecked bean is made per entry, whatever its group, so the bean list
                    // is exactly as long as resultList. All beans start equal, so the grouping
                    // does not change the pairing.
                    CheckBean checkBean = new CheckBean();
                    checkBean.setChecked(false);
                    checkBeanList.add(checkBean);
                }
                if (folderList.size() > 0) {
                    resultList.addAll(folderList);
                }
                if (imageFiles.size() > 0) {
                    resultList.addAll(imageFiles);
                }
                if (otherFiles.size() > 0) {
                    resultList.addAll(otherFiles);
                }
            }
            if (resultList != null && resultList.size() > 0) {
                allFiles.addAll(resultList);
            }
            //每个文件对应一个未选中的check类
            // Set for an empty directory too, so no beans of the one shown before stay.
            allCheckBeans = checkBeanList;
            fileAdapter.setCheckBeans(checkBeanList);
            fileAdapter.setNewData(resultList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        // "GetSaveDir" only relabels the confirm button. "SelectFile" turns on check boxes in the
        // adapter. Any other inType gets neither, and confirm() then does nothing.
        if (isSaveDirMode()) {
            nextText.setText("选择目录");
        } else if (isSelectFileMode()) {
            fileAdapter.setSelectVideo(selectVideo);
            fileAdapter.setCheckMode(true);
            fileAdapter.notifyDataSetChanged();
        }
        //非目录选择模式且最大可选数量大于10时显示全选
        if (!isSaveDirMode() && maxSelect > 10) {
            selectAllLayout.setVisibility(View.VISIBLE);
        } else {
            selectAllLayout.setVisibility(View.GONE);
        }
        //加载当前目录下的文件
        loadFiles();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        try {
            //已在内部存储路径 提示退出
            if (storageRoot.equals(currentPath) && !TextUtils.isEmpty(storageRoot)) {
                exitDialog.showDialog();
                return;
            }
            navigateUp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回上级目录
     */
    private void navigateUp() {
        // 当前目录已是内部存储路径 则终止执行
        if (storageRoot.equals(currentPath) && !TextUtils.isEmpty(storageRoot)) {
            return;
        }
        //点击时重置 不执行过滤
        searchEnabled = false;
        //搜索内容重置
        searchEdit.setText("");
        //搜索允许执行过滤
        searchEnabled = true;

        // A path that is no longer a directory is left as it is, and nothing reloads.
        File file = new File(currentPath);
        if (file.isDirectory()) {
            String parentPath = file.getParent();
            //防止磁盘根目录的父目录为null
            if (!TextUtils.isEmpty(parentPath)) {
                currentPath = parentPath;
                loadFiles();
            }
        }
    }

    /**
     * 确认事件
     */
    private void confirm() {
        if (isSaveDirMode()) {
            //保存目录选择完成
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            //目录须位于外部存储路径下
            if (!currentPath.startsWith(rootPath)) {
                ToastUtils2.show(AppAplication.getInstance(), "当前目录不可用,请选择正确的目录");
                return;
            }
            //防止文件目录没有/结尾
            if (!currentPath.endsWith("/")) {
                currentPath = currentPath + "/";
            }
            Intent intent = getIntent();
            Bundle b = new Bundle();
            b.putString("data", currentPath);
            intent.putExtras(b);
            // 200 is the result code both modes use for success.
            setResult(200, intent);
            finish();
        } else if (isSelectFileMode()) {
            //文件选择模式
            List<CheckBean> checkBeans = allCheckBeans;
            if (checkBeans != null && checkBeans.size() > 0) {
                //获取已经选中的文件
                List<File> checkedFiles = new ArrayList<>();
                // Bean index i is looked up in allFiles, so every checked file of the directory is
                // collected, whatever a search shows.
                for (int i = 0; i < checkBeans.size(); i++) {
                    if (checkBeans.get(i).isChecked()) {
                        if (allFiles.get(i) != null) {
                            checkedFiles.add(allFiles.get(i));
                        }
                    }
                }
                if (checkedFiles.size() == 0) {
                    //没有选择任何文件
                    if (selectVideo) {
                        ToastUtils2.show(AppAplication.getInstance(), "请先选择文件");
                    } else {
                        ToastUtils2.show(AppAplication.getInstance(), "请先选择文件");
                    }
                    return;
                }
                // With selectVideo set, one checked file is enough. Otherwise at least minSelect
                // must be checked; for example, minSelect 2 with one file checked shows the toast
                // and stays open.
                if (!selectVideo) {
                    //判断已选择的文件是否满足最小选择文件
                    if (checkedFiles.size() < minSelect) {
                        ToastUtils2.show(AppAplication.getInstance(), "请先选择最少" + minSelect + "个文件");
                        return;
                    }
                }
                Intent intent = getIntent();
                Bundle b = new Bundle();
                // The list is sent as a Serializable under "data". Callers cast it back to
                // List<File>.
                b.putSerializable("data", (Serializable) checkedFiles);
                intent.putExtras(b);
                setResult(200, intent);
                finish();
            } else {
                if (selectVideo) {
                    ToastUtils2.show(AppAplication.getInstance(), "请先选择文件");
                } else {
                    ToastUtils2.show(AppAplication.getInstance(), "请先选择文件");
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar back button finishes at once, with no exit prompt. The system back key
            // goes through goBack() instead.
            case R.id.back_ly:
                finish();
                break;
            case R.id.allSelectLy:
                allSelect();
                break;
            case R.id.next_btn_ly:
                // A second tap of the confirm button within isRepeatAction's window is ignored, so
                // the result is not sent twice.
                if (DeviceInfoUtils.isRepeatAction(v.getId())) {
                    return;
                }
                confirm();
                break;
            case R.id.preview_ly:
                //返回上一级
                navigateUp();
                break;
        }
    }

    //文件存储目录选择模式
    private boolean isSaveDirMode() {
        return "GetSaveDir".equals(inType);
    }

    //文件选择模式 可单选 可多选
    private boolean isSelectFileMode() {
        return "SelectFile".equals(inType);
    }

    /**
     * Static accessors that let other code read or set this activity's private state and run its
     * loading and filtering steps. Setting currentPath has no visible effect until reloadFiles()
     * is called.
     */
    public static EditText getSearchEdit(ChooseFileActivity activity) {
        return activity.searchEdit;
    }

    public static boolean isSearchEnabled(ChooseFileActivity activity) {
        return activity.searchEnabled;
    }

    public static boolean setSearchEnabled(ChooseFileActivity activity, boolean searchEnabled) {
        return activity.searchEnabled = searchEnabled;
    }

    public static String setCurrentPath(ChooseFileActivity activity, String currentPath) {
        return activity.currentPath = currentPath;
    }

    public static void reloadFiles(ChooseFileActivity activity) {
        activity.loadFiles();
    }

    public static boolean isSaveDirModeOf(ChooseFileActivity activity) {
        return activity.isSaveDirMode();
    }

    public static int getMaxSelect(ChooseFileActivity activity) {
        return activity.maxSelect;
    }

    public static void filterFilesFor(ChooseFileActivity activity) {
        activity.filterFileList();
    }
}
