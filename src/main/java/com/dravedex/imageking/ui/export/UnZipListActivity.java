/*
 * Shows the files inside a folder or a zip archive as a list, and opens a picture preview at the
 * row the user taps. onCreate reads the "title", "data" and "inType" extras, registers with
 * EventBus, builds the views and then chooses a loader. For "dir", the loader lists the folder
 * directly. Otherwise it empties an "unzipcache" folder under the app files dir, unpacks the
 * archive there and lists the result. Both loaders work on an io scheduler and hand a list of
 * DbMediaInfo to the main thread, where it replaces the adapter data and the empty-list tip is
 * shown or hidden. A "finish" MessageEvent closes the screen, and onDestroy releases the ad
 * helper, disposes the unzip task and unregisters from EventBus.
 */
package com.dravedex.imageking.ui.export;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.entity.LocalMedia;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.MessageEvent;
import com.dravedex.imageking.dbBase.bean.DbMediaInfo;
import com.dravedex.imageking.ui.export.adapter.UnZipListAdapter;
import com.dravedex.imageking.ui.preview.PicturePreviewActivity;
import com.dravedex.imageking.utils.DensityUtils;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.ToastUtils2;
import com.dravedex.imageking.utils.ZipUtils;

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

import kotlin.io.FilesKt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import loading.LoadingDialog;
import ad.ExpressAdHelper;

public class UnZipListActivity
        extends BaseActivity implements View.OnClickListener {
    /**
     * Container and divider view handed to ExpressAdHelper in initView, together with the helper
     * that loads into them.
     */
    private FrameLayout expressContainer;
    private View line;
    private ExpressAdHelper expressHelper;

    /**
     * Filled from the intent extras, defaulting to "" when an extra is absent. dataPath is a
     * folder path when inType is "dir" and an archive path otherwise.
     */
    private String title = "";
    private String dataPath = "";
    private String inType = "";

    private RecyclerView recyclerView;
    private UnZipListAdapter adapter;
    private TextView tipsView;
    // the unpacking of the archive, stopped when the screen goes
    private Disposable unzipTask;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_ly) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upzip_list);

        readIntentExtras();
        registerEventBus();
        initView();
        loadList();
    }

    @Override
    public void onDestroy() {
        // The ad teardown is wrapped on its own so that a failure there still lets the unzip task
        // be disposed and EventBus be unregistered.
        try{
            if(expressHelper!=null) {
                expressHelper.destroy();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Only the archive loader assigns unzipTask, so it stays null when a folder was shown.
        if (unzipTask != null) {
            unzipTask.dispose();
        }
        unregisterEventBus();
        super.onDestroy();
    }

    private void unregisterEventBus() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        try {
            String message = event.getMessage();
            if ("finish".equals(message)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(false,0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();

        TextView textView = findViewById(R.id.tvTitle);
        textView.setText(title);
        // Pads the title 60dp on the left and 50dp on the right, converted to pixels for the
        // current density.
        textView.setPadding(DensityUtils.dp2px(AppAplication.getInstance(), 60.0f), 0, DensityUtils.dp2px(AppAplication.getInstance(), 50.0f), 0);

        findViewById(R.id.back_ly).setOnClickListener(this);

        recyclerView=findViewById(R.id.rcy_list);
        tipsView=findViewById(R.id.list_tips_tv);
        // The adapter starts empty, and whichever loader runs later swaps its data in with
        // setNewData.
        adapter=new UnZipListAdapter(new ArrayList<>());

        // Turning off change animations stops rows from cross-fading when they are rebound. The
        // cast relies on the default item animator being a SimpleItemAnimator.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);

        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    // The position is also an index into the preview list, because openPreview
                    // builds that list in adapter order.
                    previewAt(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Ad setup failures are caught, so the list still works without an ad.
        try {
            expressContainer = findViewById(R.id.express_container);
            line = findViewById(R.id.line);
            try{
                expressHelper=new ExpressAdHelper(this
                        ,this
                        ,expressContainer
                        ,line
                        ,0);
                expressHelper.load();
            }catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadList() {
        // Any other inType, including a blank one, is treated as an archive path.
        if("dir".equals(inType)){//文件夹数据
            loadDirectoryFiles();
        }else{
            loadArchiveFiles();
        }
    }

    private void loadDirectoryFiles() {
        // With a blank path no load runs, and the list stays empty.
        if(TextUtils.isEmpty(dataPath)){
            ToastUtils2.show(AppAplication.getInstance(),"文件夹路径无效!");
        } else {
            Observable.create(new ObservableOnSubscribe<List<DbMediaInfo>>() {
                @Override
                public void subscribe(ObservableEmitter<List<DbMediaInfo>> emitter) throws Exception {
                    File file = new File(dataPath);
                    // listFiles returns null when the path is not a readable directory, which
                    // yields an empty list. The order of entries is whatever the file system
                    // returns.
                    File[] items=file.listFiles();

                    List<DbMediaInfo> list = new ArrayList<>();
                    if (items != null && items.length > 0) {
                        for (int i = 0; i < items.length; i++) {
                            DbMediaInfo item = new DbMediaInfo();
                            item.setName(items[i].getName());
                            item.setPath(items[i].getPath());
                            list.add(item);
                        }
                    }
                    // The emitted list is never null, so an empty folder shows the tips view.
                    emitter.onNext(list);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<DbMediaInfo>>() {
                        @Override
                        public void onNext(List<DbMediaInfo> list) {
                            try {
                                adapter.setNewData(list);
                                if (list != null && !list.isEmpty()) {
                                    tipsView.setVisibility(View.GONE);
                                } else {
                                    tipsView.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LoadingDialog.dismiss();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    private void loadArchiveFiles() {
        // The dialog is shown before the work starts and is dismissed in onNext or onError.
        LoadingDialog.show(this, "");
        Observable.create(new ObservableOnSubscribe<List<DbMediaInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DbMediaInfo>> emitter) throws Exception {
                // unzipAndList catches its own exceptions and returns an empty list on every
                // failure path, so a failed unpack normally arrives here as an empty list, not as
                // onError.
                emitter.onNext(unzipAndList());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DbMediaInfo>>() {
            @Override
            public void onNext(List<DbMediaInfo> list) {
                try {
                    LoadingDialog.dismiss();
                    adapter.setNewData(list);
                    if(list!=null&&!list.isEmpty()){
                        tipsView.setVisibility(View.GONE);
                    }else{
                        tipsView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                // Keeping the disposable lets onDestroy stop the unpacking if the screen closes
                // first.
                unzipTask = disposable;
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void previewAt(int position) {
        openPreview(position);
    }

    private void openPreview(int position) {
        // Builds one LocalMedia for every row, with path and realPath both set to the file path,
        // and opens the preview at the tapped index. For example, tapping the third of five rows
        // sends a five-item list with position 2.
        try {
            List<DbMediaInfo> list = adapter.getData();
            ArrayList<LocalMedia> mediaList=new ArrayList<>();
            for(int i=0,len=list.size();i<len;i++) {
                LocalMedia media = new LocalMedia();
                media.setRealPath(list.get(i).getPath());
                media.setPath(list.get(i).getPath());
                mediaList.add(media);
            }
            // The list is empty only when the adapter has no rows.
            if(!mediaList.isEmpty()) {
                Intent intent = new Intent(UnZipListActivity.this, PicturePreviewActivity.class);
                intent.putParcelableArrayListExtra("previewSelectList", mediaList);
                intent.putExtra("position", position);
                startActivity(intent);
                overridePendingTransition(R.anim.picture_anim_enter, R.anim.picture_anim_fade_in);
            }else{
                ToastUtils2.showLong(AppAplication.getInstance(),"找不到图片,请重新打开页面尝试!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        // When there are no extras at all, the three fields keep their "" defaults.
        if(extras!=null) {
            title= extras.getString("title","");
            dataPath= extras.getString("data","");
            inType= extras.getString("inType","");
        }
    }

    private void registerEventBus() {
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the io thread. It returns an empty list for a blank path, a missing file, an unzip
     * that returns false, an empty cache folder or any exception. Otherwise it returns one entry
     * per top-level item in the cache folder.
     */
    private List<DbMediaInfo> unzipAndList() {
        try {
            if(TextUtils.isEmpty(dataPath)){
                ToastUtils2.showLong(this,"文件路径异常,请检查文件是否损坏");
                return new ArrayList<>();
            }else {
                File file=new File(dataPath);
                if(!file.exists()){
                    ToastUtils2.showLong(this,"文件不存在,请检查文件是否损坏");
                    return new ArrayList<>();
                }
            }

            // Every archive is unpacked into the same fixed cache folder, which is why that folder
            // is emptied first.
            String cacheTarget= DeviceInfoUtils.getFilesDirPath(AppAplication.getInstance())+"/unzipcache/";
            File toFile=new File(cacheTarget);
            if(!toFile.exists()){
                toFile.mkdirs();
            }
            // Clearing the cache before unzipping keeps files from an earlier archive out of this
            // list.
            deleteCachedFiles();

            if(ZipUtils.unzip(dataPath, cacheTarget)){
                List<DbMediaInfo> list=new ArrayList<>();
                // Only the top level is listed, so a folder inside the archive appears as a single
                // row rather than as its contents.
                File[] files=new File(cacheTarget).listFiles();
                if (files == null || files.length <= 0) {
                    return new ArrayList<>();
                }else{
                    int len=files.length;
                    for(int i=0;i<len;i++) {
                        DbMediaInfo item=new DbMediaInfo();
                        item.setName(files[i].getName());
                        item.setPath(files[i].getPath());
                        list.add(item);
                    }
                    return list;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    private void deleteCachedFiles() {
        // Deletes everything inside the cache folder but keeps the folder itself. If the folder
        // does not exist there is nothing to do.
        try{
            String toTarget= DeviceInfoUtils.getFilesDirPath(AppAplication.getInstance())+"/unzipcache/";
            File target=null;
            File file=new File(toTarget);
            if(!file.exists()){
                return;
            }else{
                target= new File(toTarget);
            }
            File[] files = target.listFiles();
            if (files != null && files.length > 0) {
                int len = files.length;
                for (int i = 0; i < len; i++) {
                    if (!files[i].isDirectory()) {
                        files[i].delete();
                    } else {
                        // a folder of an archive opened before goes with all it holds
                        FilesKt.deleteRecursively(files[i]);
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
