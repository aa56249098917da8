/*
 * Runs the home screen: a banner, a two-column grid of tool menus and three header buttons, with
 * each menu title routed through a storage-permission check and an image picker to the tool screen
 * that handles it. A tap flows onMenuItemSelected → checkStoragePermission, which carries a
 * permission code from 101 to 115, and then → a picker method. The picker's onResult, or the file
 * chooser opened from onDiskSelect and answered in onActivityResult, passes the files to
 * handleSelectedImages with a code from 2201 to 2212 that picks the target activity. Each storage
 * refusal stores a timestamp in SpUtils, and for two days afterwards a go-to-settings dialog
 * appears instead of a new request. Menus are rebuilt on every onResume from a cached JSON list,
 * or from HomeMenuData defaults when that list is unusable.
 */
package com.dravedex.imageking;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.dialog.PictureCustomDialog;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.language.LanguageConfig;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.dravedex.imageking.adapter.SiteBannerAdapter;
import com.dravedex.imageking.bean.HomeMenuBean;
import com.dravedex.imageking.bean.SiteInfo;
import com.dravedex.imageking.bean.UpdateTipsInfo;
import com.dravedex.imageking.dialog.HomeInformationDialog;
import com.dravedex.imageking.dialog.PermissionTipsDialog;
import com.dravedex.imageking.service.AnalyticsHelper;
import com.dravedex.imageking.service.DisplayDataService;
import com.dravedex.imageking.service.ImageShareHelper;
import com.dravedex.imageking.ui.changebg.ChangeBgActivity;
import com.dravedex.imageking.ui.choosefile.ChooseFileActivity;
import com.dravedex.imageking.ui.choosefile.SelectPdfActivity;
import com.dravedex.imageking.ui.compress.CompressActivity;
import com.dravedex.imageking.ui.compress.MultipleCompressActivity;
import com.dravedex.imageking.ui.convert.ConvertImageActivity;
import com.dravedex.imageking.ui.crop.CertificateCropImageActivity;
import com.dravedex.imageking.ui.crop.CropImageActivity;
import com.dravedex.imageking.ui.crop.MultiCropImageActivity;
import com.dravedex.imageking.ui.export.OutputListActivity;
import com.dravedex.imageking.ui.mine.MineActivity;
import com.dravedex.imageking.ui.pdf.ConvertPdfActivity;
import com.dravedex.imageking.ui.pdf.PdfToImgActivity;
import com.dravedex.imageking.ui.preview.utils.GlideImageEngine;
import com.dravedex.imageking.ui.question.QuestionDetailActivity;
import com.dravedex.imageking.ui.rotate.RotateImageActivity;
import com.dravedex.imageking.ui.specific.GridSpacingDecoration;
import com.dravedex.imageking.ui.specific.HomeMenuData;
import com.dravedex.imageking.ui.specific.SpecificMenuAdapter;
import com.dravedex.imageking.ui.vip.FtpActivity;
import com.dravedex.imageking.utils.DensityUtils;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.FilePathUtils;
import com.dravedex.imageking.utils.ManageStoragePermission;
import com.dravedex.imageking.utils.SpUtils;
import com.dravedex.imageking.utils.ToastUtils2;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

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

/**
 * Also serves as the click listener for the three header views wired in initView, so onClick tells
 * them apart by view id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * SpUtils key holding the time in epoch millis of the last storage-permission refusal. A value
     * of 0 or less means no recent refusal, and clearStoragePermissionDenied writes 0.
     */
    private static final String STORAGE_DENIED_TIME_KEY = "storage_permission_denied_time";
    /**
     * 2 × 24 × 3600 × 1000 ms, which is the length of the window in which a past refusal blocks a
     * new permission prompt.
     */
    private static final long TWO_DAYS_MILLIS = 172800000L;
    private Banner bannerView;
    private RecyclerView recyclerView;
    private SpecificMenuAdapter menuAdapter;
    private TextView dotView;
    private String className = getClass().getSimpleName();
    private PermissionTipsDialog permissionDialog;
    /**
     * Created and registered in initView and released in onDestroy. It stays null if construction
     * or registration threw.
     */
    private ManageStoragePermission permissionHelper;
    /**
     * Time of the last back press that only showed the exit toast. Starting at 0 makes the first
     * press always fall outside the window.
     */
    private long lastBackTime = 0;
    /**
     * Window in milliseconds within which a second back press exits.
     */
    public static final long MAX_DOUBLE_BACK_DURATION = 1500;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run before loadHomeData, because the banner callback and hideNewDot use
        // bannerView and dotView, which initView assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        // The menu grid is not filled here. The adapter starts empty, and onResume, which follows
        // onCreate, loads the menus.
        loadHomeData();
    }

    private void initView() {
        // Sets up the status bar with dark icons on the light header colour and fits content to
        // the system windows, so the layout starts below the bar.
        ImmersionBar.with(this).keyboardEnable(true).statusBarDarkFont(true, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_f0f2ff).init();
        adjustBannerHeight();
        initRecyclerView();
        findViewById(R.id.look_file).setOnClickListener(this);
        findViewById(R.id.user_ly).setOnClickListener(this);
        findViewById(R.id.specificLy).setOnClickListener(this);
        dotView = findViewById(R.id.dotTv);
        // A single dialog instance is reused by every requestStoragePermission call, which
        // replaces its text and listener each time.
        permissionDialog = new PermissionTipsDialog(this);
        // Sets the application-wide main-page flag before the permission helper is created, so the
        // flag is set even if that creation fails.
        markMainPageRun();
        try {
            // Registration is bound to this activity, which is why it happens in onCreate rather
            // than when a permission is first needed.
            permissionHelper = new ManageStoragePermission();
            permissionHelper.register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取屏幕宽度,重新设置banner高度
     */
    private void adjustBannerHeight() {
        bannerView = findViewById(R.id.banner);
        // The cast assumes the banner's parent in activity_main is a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
        int screenWidth = DensityUtils.getScreenWidth(AppAplication.getInstance());
        int marginWidth = DensityUtils.dp2px(AppAplication.getInstance(), 30.0f);
        // The banner spans the screen minus 30dp of total margin.
        int bannerWidth = screenWidth - marginWidth;
        params.width = bannerWidth;
        // Keeps a 16:5 ratio with integer division. On a 1080 px screen at density 3, 30dp is 90
        // px, so the width is 990 and the height is 990 × 5 / 16 = 309.
        params.height = bannerWidth * 5 / 16;
        bannerView.setLayoutParams(params);
    }

    /**
     * 加载首页数据
     */
    private void loadHomeData() {
        loadBanner();
        checkAppUpdate();
        hideNewDot();
    }

    /**
     * 加载轮播
     */
    private void loadBanner() {
        // The result arrives through a callback. The banner is attached to this activity's
        // lifecycle so that autoplay follows the activity state.
        DisplayDataService.getInstance().loadBannerSites(new DisplayDataService.SitesCallback() {
            @Override
            public void onSitesLoaded(List<SiteInfo> sites) {
                try {
                    // A null or empty site list hides the banner entirely, so it takes no space in
                    // the layout.
                    if (sites == null || sites.size() == 0) {
                        bannerView.setVisibility(View.GONE);
                        return;
                    }
                    bannerView.setVisibility(View.VISIBLE);
                    SiteBannerAdapter adapter = new SiteBannerAdapter(sites);
                    // The adapter, indicator and start call are set only once data exists, so an
                    // empty banner never starts scrolling.
                    bannerView.addBannerLifecycleObserver(MainActivity.this)
                            .setAdapter(adapter).setIndicator(new CircleIndicator(MainActivity.this)).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化菜单列表
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.rcy_list);
        // Starts with an empty list that loadMenuData replaces on each resume.
        menuAdapter = new SpecificMenuAdapter(new ArrayList<>());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Two menu columns. GridSpacingDecoration supplies the gaps between them.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        menuAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    // Drops the tap when DeviceInfoUtils reports a repeat action for this view id,
                    // so a double tap does not open two pickers.
                    if (DeviceInfoUtils.isRepeatAction(view.getId())) {
                        return;
                    }
                    // Menus are dispatched by their title text, so a title must match one of the
                    // strings checked in onMenuItemSelected exactly, or the tap does nothing
                    // except the analytics call.
                    HomeMenuBean item = menuAdapter.getData().get(position);
                    onMenuItemSelected(item.getTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        recyclerView.setAdapter(menuAdapter);
    }

    /**
     * 加载菜单列表
     */
    private void loadMenuData() {
        // Reads and parses the cached menu JSON on an io thread and delivers the list on the main
        // thread, where the adapter is updated.
        Observable.create(new ObservableOnSubscribe<List<HomeMenuBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<HomeMenuBean>> emitter) throws Exception {
                List<HomeMenuBean> data = new ArrayList<>();
                try {
                    // loadHomeMenus already catches its own errors and returns defaults. This
                    // catch covers anything thrown outside that method.
                    data = loadHomeMenus();
                } catch (Exception e) {
                    data = HomeMenuData.getAllMenus();
                }
                // Emits a single list and completes. onError and the other callbacks are empty, so
                // a failure leaves the current grid as it is.
                emitter.onNext(data);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<HomeMenuBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<HomeMenuBean> data) {
                        try {
                            // setNewData replaces the whole list. With change animations off, the
                            // grid is redrawn without a cross-fade.
                            menuAdapter.setNewData(data);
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

    /**
     * 读取缓存的首页菜单,不可用时返回默认菜单
     */
    private List<HomeMenuBean> loadHomeMenus() {
        try {
            // The cached list is stored as a JSON string under "home_menu_list". An empty value
            // means nothing is cached yet.
            String json = (String) SpUtils.get(AppAplication.getInstance(), "home_menu_list", "");
            if (TextUtils.isEmpty(json)) {
                return getDefaultMenus();
            }
            // Each entry carries an isShow flag, and the loop below keeps only the entries whose
            // flag is set.
            List<HomeMenuBean> items = JSON.parseArray(json, HomeMenuBean.class);
            if (items != null && items.size() > 0) {
                List<HomeMenuBean> data = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isShow()) {
                        data.add(items.get(i));
                    }
                }
                // If every cached entry is hidden, the defaults are used, so the home grid is
                // never left empty.
                if (data.size() <= 0) {
                    return getDefaultMenus();
                }
                // The size check counts all cached entries, hidden ones included. For example, 15
                // cached entries with 12 shown returns those 12, while 10 cached entries returns
                // the defaults even if all 10 are shown.
                if (items.size() < 14) {
                    return getDefaultMenus();
                }
                // The filtered entries keep their cached order and visibility, while HomeMenuData
                // supplies the icons.
                return HomeMenuData.withCurrentIcons(data);
            }

            // Reached when parseArray yields null or an empty list.
            return getDefaultMenus();
        } catch (Exception e) {
            e.printStackTrace();
            return getDefaultMenus();
        }
    }

    private List<HomeMenuBean> getDefaultMenus() {
        return HomeMenuData.getAllMenus();
    }

    /**
     * app检测更新
     */
    private void checkAppUpdate() {
        try {
            // The callback may pass null, in which case no dialog is shown. onUpdateFailed does
            // nothing.
            DisplayDataService.getInstance().checkUpdateTips(this, new DisplayDataService.UpdateTipsCallback() {
                @Override
                public void onUpdateTipsLoaded(UpdateTipsInfo info) {
                    if (info == null) {
                        return;
                    }
                    try {
                        // A forced update, meaning type "update" with force_update set to 1, is
                        // shown on every launch without any interval check, and nothing is
                        // recorded.
                        if ("update".equals(info.getType()) && info.getForce_update() == 1) {
                            HomeInformationDialog dialog = new HomeInformationDialog(MainActivity.this);
                            dialog.setUpdateInfo(info);
                            dialog.show();
                            return;
                        }
                        // A "showTips" entry with space_show_time −1 is shown once per app_name
                        // value. The name is stored after showing, and a later launch with the
                        // same name skips the dialog.
                        if ("showTips".equals(info.getType()) && info.getSpace_show_time() == -1) {
                            String cacheName = (String) SpUtils.get(AppAplication.getInstance(), "tips_is_been_show_name", "");
                            // A change in app_name counts as a new tip, so a previously stored
                            // name does not suppress it.
                            if (TextUtils.isEmpty(cacheName) || !cacheName.equals(info.getApp_name())) {
                                HomeInformationDialog dialog = new HomeInformationDialog(MainActivity.this);
                                dialog.setUpdateInfo(info);
                                dialog.show();
                                // Recorded right after show(), so the tip counts as seen even if
                                // the user dismisses it at once.
                                SpUtils.put(AppAplication.getInstance(), "tips_is_been_show_name", info.getApp_name());
                            }
                            return;
                        }
                        // In every other case, space_show_time is a minimum gap in seconds between
                        // dialogs. A value of 0 or less, including −1 for non-"showTips" types,
                        // applies no gap and shows the dialog every time.
                        long spaceTime = info.getSpace_show_time();
                        if (spaceTime > 0) {
                            Long lastTime = (Long) SpUtils.get(AppAplication.getInstance(),
                                    "update_space_last_time", 0L);
                            long currentTime = System.currentTimeMillis();
                            // The seconds value is scaled to milliseconds. With space_show_time
                            // 3600 and the last dialog 30 minutes ago, 1,800,000 < 3,600,000, so
                            // the dialog is skipped.
                            if (currentTime - lastTime < spaceTime * 1000) {
                                return;
                            }
                        }
                        // Only this interval-based path writes "update_space_last_time". Forced
                        // updates and one-time tips do not reset the interval.
                        HomeInformationDialog dialog = new HomeInformationDialog(MainActivity.this);
                        dialog.setUpdateInfo(info);
                        dialog.show();
                        SpUtils.put(AppAplication.getInstance(), "update_space_last_time", System.currentTimeMillis());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onUpdateFailed() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideNewDot() {
        try {
            // The red dot stays visible until "new_dot" holds "1", which markNewDotShown writes
            // after the question page is opened.
            String dotStatus = (String) SpUtils.get(AppAplication.getInstance(), "new_dot", "");
            if ("1".equals(dotStatus)) {
                dotView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根菜单选中事件
     */
    private void onMenuItemSelected(final String title) {
        // True only for entries that need the all-files-access route on API 30+: codes 107, 111
        // and 113 below.
        boolean isCheckDir = false;
        if ("单张压缩".equals(title)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    pickImageForCompress();
                }
            };
            // Each title is paired with its own code from 101 to 115. If a runtime permission
            // request is needed, that code becomes the request code, and dispatchPendingMenu maps
            // it back to this title after the grant.
            checkStoragePermission(runnable, isCheckDir, 101);
        } else if ("单张裁剪".equals(title)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    pickImageForCrop();
                }
            };
            checkStoragePermission(runnable, isCheckDir, 102);
        } else if ("批量裁剪".equals(title)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    pickMultiImageForCrop();
                }
            };
            checkStoragePermission(runnable, isCheckDir, 103);
        } else if ("批量压缩".equals(title)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    pickMultiImageForCompress();
                }
            };
            checkStoragePermission(runnable, isCheckDir, 104);
        } else if ("证件照裁剪".equals(title)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    pickImageForCertCrop();
                }
            };
            checkStoragePermission(runnable, isCheckDir, 105);
        } else if ("打包压缩".equals(title)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Entries 106, 107 and 109 create the app directories before opening their
                    // screen, and only after the permission check has passed.
                    DeviceInfoUtils.createAppDirs();
                    pickMultiImageForCompressZip();
                }
            };
            checkStoragePermission(runnable, isCheckDir, 106);
        } else if ("终端模式".equals(title)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    DeviceInfoUtils.createAppDirs();
                    Intent intent = new Intent(MainActivity.this, FtpActivity.class);
                    startActivity(intent);
                }
            };
            // Set before the call, so this entry takes the manage-storage branch in
            // checkStoragePermission.
            isCheckDir = true;
            checkStoragePermission(runnable, isCheckDir, 107);
        } else if ("格式转换".equals(title)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    pickMultiImageForConvert();
                }
            };
            checkStoragePermission(runnable, isCheckDir, 108);
        } else if ("图片打包".equals(title)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    DeviceInfoUtils.createAppDirs();
                    pickMultiImageForPack();
                }
            };
            checkStoragePermission(runnable, isCheckDir, 109);
        } else if ("图片转PDF".equals(title)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    pickMultiImageForPdf();
                }
            };
            checkStoragePermission(runnable, isCheckDir, 110);
        } else if ("PDF转图片".equals(title)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    openPdfSelect();
                }
            };
            isCheckDir = true;
            checkStoragePermission(runnable, isCheckDir, 111);
        } else if ("旋转图片".equals(title)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    pickImageForRotate();
                }
            };
            checkStoragePermission(runnable, isCheckDir, 112);
        } else if ("文件夹压缩".equals(title)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    openSaveDirChooser();
                }
            };
            isCheckDir = true;
            checkStoragePermission(runnable, isCheckDir, 113);
        } else if ("黑白图片".equals(title)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    pickSingleImage();
                }
            };
            checkStoragePermission(runnable, isCheckDir, 114);
        } else if ("证件换底色".equals(title)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    pickImageForBgChange();
                }
            };
            checkStoragePermission(runnable, isCheckDir, 115);
        }
        // Runs for every title, matched or not. It runs again when dispatchPendingMenu replays the
        // title after a permission grant.
        AnalyticsHelper.setFromMenu(title);
    }

    /**
     * 检查存储权限
     */
    private void checkStoragePermission(final Runnable action, boolean isCheckDir, int permissionType) {
        try {
            // On API 30+ only, and only for the directory-based entries, checkStoragePermission
            // asks for all-files access through permissionHelper. Every other entry uses the
            // classic read and write permissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isCheckDir) {
                // A refusal in the last two days blocks a new request unless all-files access has
                // since been granted, in which case the request goes ahead.
                if (isStoragePermissionDenied() && !Environment.isExternalStorageManager()) {
                    showStorageDeniedTip();
                    return;
                }
                // The first callback runs on success, clearing the refusal mark and then running
                // the action. The second runs on refusal and stamps the current time. Both return
                // null, because Kotlin Function0<Unit> callbacks must return a value.
                permissionHelper.requestManageStoragePermission(this, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        clearStoragePermissionDenied();
                        action.run();
                        return null;
                    }
                }, true, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        recordStoragePermissionDenied();
                        return null;
                    }
                });
            } else {
                // Runtime permissions exist only from API 23. Below that, the action runs at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean hasRead = PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    boolean hasWrite = PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // Both read and write must already be granted to skip the prompt. A grant also
                    // clears any stored refusal time.
                    if (hasRead && hasWrite) {
                        clearStoragePermissionDenied();
                        action.run();
                    } else {
                        // On this path, the Runnable passed in is not what continues the flow.
                        // After the system dialog, onRequestPermissionsResult replays the menu
                        // through dispatchPendingMenu, using permissionType as the request code.
                        requestStoragePermission(new Runnable() {
                            @Override
                            public void run() {
                                action.run();
                            }
                        }, permissionType);
                    }
                } else {
                    // Any failure here, including a null permissionHelper, ends in the toast below
                    // instead of a crash.
                    action.run();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.show(AppAplication.getInstance(), "获取权限异常,请重新打开app尝试!");
        }
    }

    /**
     * 请求存储权限
     */
    private void requestStoragePermission(final Runnable action, final int permissionType) {
        try {
            // A pre-API-23 guard. checkStoragePermission never reaches here below API 23, so this
            // covers callers on older releases.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                action.run();
                return;
            }
            // A recent refusal shows the go-to-settings dialog instead of the explanation dialog.
            if (isStoragePermissionDenied()) {
                showStorageDeniedTip();
                return;
            }
            // The explanation dialog comes first. The system permission prompt appears only if the
            // user confirms it.
            permissionDialog.setContent("该功能会访问系统相册的图片和生成临时文件需要申请储存权限,是否申请?");
            permissionDialog.setListener(new PermissionTipsDialog.PermissionTipsListener() {
                @Override
                public void onConfirm() {
                    try {
                        // The result comes back in onRequestPermissionsResult with permissionType
                        // as requestCode.
                        PermissionChecker.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    // Declining the explanation dialog counts as a refusal and starts the two-day
                    // block.
                    recordStoragePermissionDenied();
                }
            });
            permissionDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据请求码转发选中事件
     */
    private void dispatchPendingMenu(int requestCode) {
        // The inverse of the codes in onMenuItemSelected. Re-entering through onMenuItemSelected
        // re-checks the permission, which is now granted, and then runs the matching action.
        // Unknown codes fall through and do nothing.
        switch (requestCode) {
            case 101:
                onMenuItemSelected("单张压缩");
                break;
            case 102:
                onMenuItemSelected("单张裁剪");
                break;
            case 103:
                onMenuItemSelected("批量裁剪");
                break;
            case 104:
                onMenuItemSelected("批量压缩");
                break;
            case 105:
                onMenuItemSelected("证件照裁剪");
                break;
            case 106:
                onMenuItemSelected("打包压缩");
                break;
            case 107:
                onMenuItemSelected("终端模式");
                break;
            case 108:
                onMenuItemSelected("格式转换");
                break;
            case 109:
                onMenuItemSelected("图片打包");
                break;
            case 110:
                onMenuItemSelected("图片转PDF");
                break;
            case 111:
                onMenuItemSelected("PDF转图片");
                break;
            case 112:
                onMenuItemSelected("旋转图片");
                break;
            case 113:
                onMenuItemSelected("文件夹压缩");
                break;
            case 114:
                onMenuItemSelected("黑白图片");
                break;
            case 115:
                onMenuItemSelected("证件换底色");
                break;
        }
    }

    private void markMainPageRun() {
        try {
            // A flag on the application instance that other code can read. A failure is only
            // logged, because it must not stop the home screen from starting.
            AppAplication.getInstance().setMainPageRun(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPdfSelect() {
        try {
            Intent intent = new Intent(this, SelectPdfActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.showLong(AppAplication.getInstance(), "未知错误,请重新打开页面尝试");
        }
    }

    /**
     * 显示权限提示
     */
    private void showPermissionDialog(String content) {
        // Skips the dialog when the activity is finishing, so no dialog is attached to a window
        // that is going away.
        if (isFinishing()) {
            return;
        }
        PictureCustomDialog dialog = new PictureCustomDialog(this, R.layout.picture_wind_base_dialog);
        // Back and outside taps cannot close this dialog. Only the two buttons dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        Button btnCommit = dialog.findViewById(R.id.btn_commit);
        btnCommit.setText(getString(R.string.picture_go_setting));
        TextView title = dialog.findViewById(R.id.tvTitle);
        TextView tvContent = dialog.findViewById(R.id.tv_content);
        title.setText(getString(R.string.picture_prompt));
        tvContent.setText(content);
        btnCancel.setOnClickListener(view -> dismissDialog(dialog, view));
        // The commit button closes the dialog and opens this app's system settings page, where
        // storage access can be granted by hand.
        btnCommit.setOnClickListener(view -> openPermissionSettings(dialog, view));
        dialog.show();
    }

    /**
     * 关闭指定弹窗
     */
    private void dismissDialog(PictureCustomDialog dialog, View view) {
        if (!isFinishing()) {
            dialog.dismiss();
        }
    }

    private void openPermissionSettings(PictureCustomDialog dialog, View view) {
        if (!isFinishing()) {
            dialog.dismiss();
        }
        PermissionChecker.launchAppDetailsSettings(this);
    }

    private void recordStoragePermissionDenied() {
        try {
            // Errors are ignored, so a failed write just means no two-day block is stored.
            SpUtils.put(AppAplication.getInstance(), STORAGE_DENIED_TIME_KEY, System.currentTimeMillis());
        } catch (Exception ignored) {
        }
    }

    private void clearStoragePermissionDenied() {
        try {
            // Writes 0 rather than removing the key, and isStoragePermissionDenied treats 0 as no
            // refusal.
            SpUtils.put(AppAplication.getInstance(), STORAGE_DENIED_TIME_KEY, 0L);
        } catch (Exception ignored) {
        }
    }

    /**
     * 两天内拒绝过存储权限时返回true
     */
    private boolean isStoragePermissionDenied() {
        try {
            // SpUtils returns an Object, and the stored value is a Long. Any cast or read error
            // falls through to false.
            long value = (Long) SpUtils.get(AppAplication.getInstance(), STORAGE_DENIED_TIME_KEY, 0L);
            if (value <= 0) {
                return false;
            }
            // A refusal at time T blocks until T + 172,800,000 ms. At T + 1 day, 86,400,000 <
            // 172,800,000 gives true. At T + 3 days it gives false.
            return System.currentTimeMillis() - value < TWO_DAYS_MILLIS;
        } catch (Exception ignored) {
        }
        return false;
    }

    private void showStorageDeniedTip() {
        showPermissionDialog("储存权限未开启，无法使用该功能");
    }

    private void markNewDotShown() {
        try {
            // Hides the dot at once and persists "1", so hideNewDot keeps it hidden on later
            // launches.
            dotView.setVisibility(View.GONE);
            SpUtils.put(AppAplication.getInstance(), "new_dot", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选中单张图片压缩
     */
    private void pickImageForCompress() {
        try {
            // A single-image gallery picker with the camera and in-picker compression off. The
            // picked file goes to CompressActivity untouched.
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideImageEngine.getInstance()).isCamera(false).isCompress(false)
                    .setLanguage(LanguageConfig.CHINESE).selectionMode(PictureConfig.SINGLE).forResult(new OnResultCallbackListener<LocalMedia>() {
                public void onDiskSelect() {
                    // Single mode with a one-file limit matches selectionMode(PictureConfig.SINGLE). Code 2201 routes
                    // both this disk path and the gallery result to the compress screen.
                    onHandleDiskSelect(false, 1, 2201);
                }

                @Override
                public void onResult(List<LocalMedia> result) {
                    // Shares code 2201 with the disk route, so both sources reach the same branch
                    // of handleSelectedImages.
                    handleSelectedImages(result, 2201);
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.showLong(AppAplication.getInstance(), "未知异常,请重新启动App尝试!");
        }
    }

    /**
     * 格式转换
     */
    private void pickMultiImageForConvert() {
        try {
            // The gallery caps multiple selection at 100, while the disk route below allows up to
            // 1000.
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideImageEngine.getInstance()).isCamera(false).isCompress(false)
                    .setLanguage(LanguageConfig.CHINESE).selectionMode(PictureConfig.MULTIPLE).maxSelectNum(100).forResult(new OnResultCallbackListener<LocalMedia>() {
                public void onDiskSelect() {
                    // Code 2208 sends every picked path to ConvertImageActivity.
                    onHandleDiskSelect(true, 1000, 2208);
                }

                @Override
                public void onResult(List<LocalMedia> result) {
                    // A gallery pick goes straight to handleSelectedImages, with no
                    // startActivityForResult round trip.
                    handleSelectedImages(result, 2208);
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.showLong(AppAplication.getInstance(), "未知异常,请重新启动App尝试!");
        }
    }

    /**
     * 单张裁剪
     */
    private void pickImageForCrop() {
        try {
            // Single selection for one crop. Code 2203 leads to CropImageActivity.
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideImageEngine.getInstance()).isCamera(false).isCompress(false)
                    .setLanguage(LanguageConfig.CHINESE).selectionMode(PictureConfig.SINGLE).forResult(new OnResultCallbackListener<LocalMedia>() {
                public void onDiskSelect() {
                    // The disk route forces a limit of 1, because openImageChooser ignores
                    // maxSelect when isManyChoice is false.
                    onHandleDiskSelect(false, 1, 2203);
                }

                @Override
                public void onResult(List<LocalMedia> result) {
                    handleSelectedImages(result, 2203);
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.showLong(AppAplication.getInstance(), "未知异常,请重新启动App尝试!");
        }
    }

    /**
     * 打开目录选择器(Activity结果回调)
     */
    private void openOutputDirChooser() {
        try {
            Intent intent = new Intent(this, ChooseFileActivity.class);
            Bundle bundle = new Bundle();
            // "GetSaveDir" puts ChooseFileActivity in directory mode. The chosen path comes back
            // under "data" with request code 201.
            bundle.putString("inType", "GetSaveDir");
            intent.putExtras(bundle);
            // The result is handled in onActivityResult, which passes the directory to
            // compressFolder.
            startActivityForResult(intent, 201);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择要压缩的目录
     */
    private void openSaveDirChooser() {
        // The folder-compress entry reuses the directory chooser as it stands.
        openOutputDirChooser();
    }

    /**
     * 证件照裁剪
     */
    private void pickImageForCertCrop() {
        try {
            // Single selection. Code 2205 leads to CertificateCropImageActivity.
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideImageEngine.getInstance()).isCamera(false).isCompress(false)
                    .setLanguage(LanguageConfig.CHINESE).selectionMode(PictureConfig.SINGLE).forResult(new OnResultCallbackListener<LocalMedia>() {
                public void onDiskSelect() {
                    onHandleDiskSelect(false, 1, 2205);
                }

                @Override
                public void onResult(List<LocalMedia> result) {
                    handleSelectedImages(result, 2205);
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.showLong(AppAplication.getInstance(), "未知异常,请重新启动App尝试!");
        }
    }

    /**
     * 证件照换底色
     */
    private void pickImageForBgChange() {
        try {
            // Single selection. Code 2212 leads to ChangeBgActivity.
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideImageEngine.getInstance()).isCamera(false).isCompress(false)
                    .setLanguage(LanguageConfig.CHINESE).selectionMode(PictureConfig.SINGLE).forResult(new OnResultCallbackListener<LocalMedia>() {
                public void onDiskSelect() {
                    onHandleDiskSelect(false, 1, 2212);
                }

                @Override
                public void onResult(List<LocalMedia> result) {
                    handleSelectedImages(result, 2212);
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.showLong(AppAplication.getInstance(), "未知异常,请重新启动App尝试!");
        }
    }

    /**
     * 打开图片选择器(Activity结果回调)
     */
    private void openImageChooser(boolean isManyChoice, int maxSelectNum, int code) {
        try {
            Intent intent = new Intent(this, ChooseFileActivity.class);
            Bundle bundle = new Bundle();
            // "SelectFile" with "image" selects image files. The activity result must return a
            // List<File> under "data", which onActivityResult unpacks.
            bundle.putString("inType", "SelectFile");
            bundle.putString("selectType", "image");
            bundle.putBoolean("isManyChoice", isManyChoice);
            // In single mode the limit is always 1, whatever maxSelectNum the caller passed.
            if (isManyChoice) {
                bundle.putInt("maxSelect", maxSelectNum);
            } else {
                bundle.putInt("maxSelect", 1);
            }
            intent.putExtras(bundle);
            // The caller's 22xx code is reused as the request code, so onActivityResult can send
            // the files to the same branch the gallery would.
            startActivityForResult(intent, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开输出列表
     */
    private void openOutputList() {
        try {
            Intent intent = new Intent(this, OutputListActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选中多张图片压缩
     */
    private void pickMultiImageForCompress() {
        try {
            // A multiple gallery pick capped at 100. Code 2202 sends all paths to
            // MultipleCompressActivity.
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideImageEngine.getInstance()).isCamera(false).isCompress(false)
                    .maxSelectNum(100).setLanguage(LanguageConfig.CHINESE).
                    selectionMode(PictureConfig.MULTIPLE).forResult(new OnResultCallbackListener<LocalMedia>() {
                public void onDiskSelect() {
                    onHandleDiskSelect(true, 1000, 2202);
                }

                @Override
                public void onResult(List<LocalMedia> result) {
                    handleSelectedImages(result, 2202);
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.showLong(AppAplication.getInstance(), "未知异常,请重新启动App尝试!");
        }
    }

    /**
     * 批量压缩打包
     */
    private void pickMultiImageForCompressZip() {
        try {
            // The same selection as batch compress, but code 2209 adds the IsCompressZip flag for
            // MultipleCompressActivity.
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideImageEngine.getInstance()).isCamera(false).isCompress(false)
                    .maxSelectNum(100).setLanguage(LanguageConfig.CHINESE).
                    selectionMode(PictureConfig.MULTIPLE).forResult(new OnResultCallbackListener<LocalMedia>() {
                public void onDiskSelect() {
                    onHandleDiskSelect(true, 1000, 2209);
                }

                @Override
                public void onResult(List<LocalMedia> result) {
                    handleSelectedImages(result, 2209);
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.showLong(AppAplication.getInstance(), "未知异常,请重新启动App尝试!");
        }
    }

    /**
     * 图片打包
     */
    private void pickMultiImageForPack() {
        try {
            // The same selection again. Code 2210 adds the IsPutPackZip flag instead.
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideImageEngine.getInstance()).isCamera(false).isCompress(false)
                    .maxSelectNum(100).setLanguage(LanguageConfig.CHINESE).
                    selectionMode(PictureConfig.MULTIPLE).forResult(new OnResultCallbackListener<LocalMedia>() {
                public void onDiskSelect() {
                    onHandleDiskSelect(true, 1000, 2210);
                }

                @Override
                public void onResult(List<LocalMedia> result) {
                    handleSelectedImages(result, 2210);
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.showLong(AppAplication.getInstance(), "未知异常,请重新启动App尝试!");
        }
    }

    private void openPdfToImg() {
        Intent intent = new Intent(this, PdfToImgActivity.class);
        startActivity(intent);
    }

    /**
     * 图片转PDF
     */
    private void pickMultiImageForPdf() {
        try {
            // Multiple selection. Code 2206 passes the LocalMedia list itself to
            // ConvertPdfActivity.
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideImageEngine.getInstance()).isCamera(false).isCompress(false)
                    .setLanguage(LanguageConfig.CHINESE).selectionMode(PictureConfig.MULTIPLE).maxSelectNum(100).forResult(new OnResultCallbackListener<LocalMedia>() {
                public void onDiskSelect() {
                    onHandleDiskSelect(true, 1000, 2206);
                }

                @Override
                public void onResult(List<LocalMedia> result) {
                    handleSelectedImages(result, 2206);
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.showLong(AppAplication.getInstance(), "未知异常,请重新启动App尝试!");
        }
    }

    private void pickImageForRotate() {
        try {
            // Single selection. Code 2211 leads to RotateImageActivity.
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideImageEngine.getInstance()).isCamera(false).isCompress(false)
                    .setLanguage(LanguageConfig.CHINESE).selectionMode(PictureConfig.SINGLE).forResult(new OnResultCallbackListener<LocalMedia>() {
                public void onDiskSelect() {
                    onHandleDiskSelect(false, 1, 2211);
                }

                @Override
                public void onResult(List<LocalMedia> result) {
                    handleSelectedImages(result, 2211);
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.showLong(AppAplication.getInstance(), "未知异常,请重新启动App尝试!");
        }
    }

    /**
     * 批量裁剪
     */
    private void pickMultiImageForCrop() {
        try {
            // Multiple selection. Code 2204 passes the LocalMedia list itself to
            // MultiCropImageActivity.
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideImageEngine.getInstance()).isCamera(false).isCompress(false)
                    .setLanguage(LanguageConfig.CHINESE).selectionMode(PictureConfig.MULTIPLE).maxSelectNum(100).forResult(new OnResultCallbackListener<LocalMedia>() {
                public void onDiskSelect() {
                    onHandleDiskSelect(true, 1000, 2204);
                }

                @Override
                public void onResult(List<LocalMedia> result) {
                    handleSelectedImages(result, 2204);
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.showLong(AppAplication.getInstance(), "未知异常,请重新启动App尝试!");
        }
    }

    /**
     * 处理图片选择器返回结果
     */
    private void handleSelectedImages(List<LocalMedia> result, int requestCode) {
        try {
            // Each code picks one target screen. A null or empty result does nothing, and
            // exceptions are only logged.
            if (requestCode == 2201) {
                //压缩
                if (result != null && result.size() > 0) {
                    // Single-image screens get the first item's real path as a String under
                    // "data". An empty path shows a toast and starts nothing.
                    String filePath = result.get(0).getRealPath();
                    if (TextUtils.isEmpty(filePath)) {
                        ToastUtils2.show(AppAplication.getInstance(), "数据为空,选择图片失败,请重新打开页面尝试!");
                        return;
                    }
                    Intent intent = new Intent(this, CompressActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("data", filePath);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            } else if (requestCode == 2202) {
                //批量压缩
                if (result != null && result.size() > 0) {
                    // Multi-image screens that take paths get every real path, with no per-item
                    // empty check.
                    ArrayList<String> data = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) {
                        data.add(result.get(i).getRealPath());
                    }
                    Intent intent = new Intent(this, MultipleCompressActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("data", data);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else if (requestCode == 2203) {
                //裁剪图片
                if (result != null && result.size() > 0) {
                    String filePath = result.get(0).getRealPath();
                    if (TextUtils.isEmpty(filePath)) {
                        ToastUtils2.show(AppAplication.getInstance(), "数据为空,选择图片失败,请重新打开页面尝试!");
                        return;
                    }
                    Intent intent = new Intent(this, CropImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("data", filePath);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else if (requestCode == 2204) {
                //批量裁剪
                if (result != null && result.size() > 0) {
                    // Only the first item's path is checked. The whole LocalMedia list is then
                    // passed on.
                    String filePath = result.get(0).getRealPath();
                    if (TextUtils.isEmpty(filePath)) {
                        ToastUtils2.show(AppAplication.getInstance(), "数据为空,选择图片失败,请重新打开页面尝试!");
                        return;
                    }
                    Intent intent = new Intent(this, MultiCropImageActivity.class);
                    Bundle bundle = new Bundle();
                    // Passed as a Parcelable list. This relies on the result being an ArrayList,
                    // which it is when it comes from onActivityResult.
                    bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) result);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else if (requestCode == 2205) {
                //证件照裁剪
                if (result != null && result.size() > 0) {
                    String filePath = result.get(0).getRealPath();
                    if (TextUtils.isEmpty(filePath)) {
                        ToastUtils2.show(AppAplication.getInstance(), "数据为空,选择图片失败,请重新打开页面尝试!");
                        return;
                    }
                    Intent intent = new Intent(this, CertificateCropImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("data", filePath);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else if (requestCode == 2206) {
                //图片转PDF
                if (result != null && result.size() > 0) {
                    String filePath = result.get(0).getRealPath();
                    if (TextUtils.isEmpty(filePath)) {
                        ToastUtils2.show(AppAplication.getInstance(), "数据为空,选择图片失败,请重新打开页面尝试!");
                        return;
                    }
                    Intent intent = new Intent(this, ConvertPdfActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) result);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else if (requestCode == 2207) {
                //黑白图片
                if (result != null && result.size() > 0) {
                    String filePath = result.get(0).getRealPath();
                    if (TextUtils.isEmpty(filePath)) {
                        ToastUtils2.show(AppAplication.getInstance(), "数据为空,选择图片失败,请重新打开页面尝试!");
                        return;
                    }
                    // The single-image 2207 route does not start an activity from here. The path
                    // goes to ImageShareHelper.compressAndPreview.
                    ImageShareHelper.compressAndPreview(this, filePath);
                }
            } else if (requestCode == 2208) {
                //格式转换
                if (result != null && result.size() > 0) {
                    ArrayList<String> data = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) {
                        data.add(result.get(i).getRealPath());
                    }
                    Intent intent = new Intent(this, ConvertImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("data", data);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else if (requestCode == 2209) {
                //打包压缩
                if (result != null && result.size() > 0) {
                    ArrayList<String> data = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) {
                        data.add(result.get(i).getRealPath());
                    }
                    Intent intent = new Intent(this, MultipleCompressActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("data", data);
                    // The same target as batch compress. Only this "IsCompressZip" extra, set to
                    // "1", distinguishes the zip mode.
                    bundle.putString("IsCompressZip", "1");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else if (requestCode == 2210) {
                //图片打包
                if (result != null && result.size() > 0) {
                    ArrayList<String> data = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) {
                        data.add(result.get(i).getRealPath());
                    }
                    Intent intent = new Intent(this, MultipleCompressActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("data", data);
                    // The "IsPutPackZip" extra, set to "1", selects pack mode in the same
                    // MultipleCompressActivity.
                    bundle.putString("IsPutPackZip", "1");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else if (requestCode == 2211) {
                //旋转图片
                if (result != null && result.size() > 0) {
                    String filePath = result.get(0).getRealPath();
                    if (TextUtils.isEmpty(filePath)) {
                        ToastUtils2.show(AppAplication.getInstance(), "数据为空,选择图片失败,请重新打开页面尝试!");
                        return;
                    }
                    Intent intent = new Intent(this, RotateImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("data", filePath);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else if (requestCode == 2212) {
                //证件照换底色
                if (result != null && result.size() > 0) {
                    String filePath = result.get(0).getRealPath();
                    if (TextUtils.isEmpty(filePath)) {
                        ToastUtils2.show(AppAplication.getInstance(), "数据为空,选择图片失败,请重新打开页面尝试!");
                        return;
                    }
                    Intent intent = new Intent(this, ChangeBgActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("data", filePath);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pickSingleImage() {
        try {
            // Single selection. Code 2207 leads to the ImageShareHelper branch. Unlike the other
            // pickers, a failure here shows no toast.
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideImageEngine.getInstance()).isCamera(false).isCompress(false)
                    .setLanguage(LanguageConfig.CHINESE).selectionMode(PictureConfig.SINGLE).forResult(new OnResultCallbackListener<LocalMedia>() {
                public void onDiskSelect() {
                    onHandleDiskSelect(false, 1, 2207);
                }

                @Override
                public void onResult(List<LocalMedia> result) {
                    handleSelectedImages(result, 2207);
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openQuestionDetail() {
        Intent intent = new Intent(this, QuestionDetailActivity.class);
        startActivity(intent);
        // Opening the question page also clears the red dot for good.
        markNewDotShown();
    }

    private void openMine(int viewId) {
        Intent intent = new Intent(this, MineActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Code 201 is the directory chooser. A missing "data" string becomes "", which
            // compressFolder ignores.
            if (requestCode == 201 && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String dirPath = bundle.getString("data", "");
                    compressFolder(dirPath);
                }
            } else {
                // The 2201 to 2212 codes come from openImageChooser. The returned List<File> is
                // wrapped as LocalMedia, so handleSelectedImages treats disk files and gallery
                // picks alike.
                if (requestCode == 2201 || requestCode == 2202 ||
                        requestCode == 2203 || requestCode == 2204 ||
                        requestCode == 2205 || requestCode == 2206 || requestCode == 2207
                        || requestCode == 2208 || requestCode == 2209 || requestCode == 2210 || requestCode == 2211
                        || requestCode == 2212) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // Read as Serializable, so ChooseFileActivity must put a serializable
                        // List<File> under "data".
                        List<File> fileData = (List<File>) bundle.getSerializable("data");
                        if (fileData != null && fileData.size() > 0) {
                            ArrayList<LocalMedia> picked = new ArrayList<>();
                            for (int i = 0; i < fileData.size(); i++) {
                                // Both path and realPath are set to the file path, because
                                // handleSelectedImages and the target screens read realPath.
                                LocalMedia media = new LocalMedia();
                                media.setFileName(fileData.get(i).getName());
                                media.setPath(fileData.get(i).getPath());
                                media.setRealPath(fileData.get(i).getPath());
                                picked.add(media);
                            }
                            if (picked.size() <= 0) {
                                ToastUtils2.showLong(AppAplication.getInstance(), "请选择文件!");
                                return;
                            }
                            // The original request code picks the branch, so a disk pick reaches
                            // the same screen as a gallery pick for that menu entry.
                            handleSelectedImages(picked, requestCode);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择文件夹进行压缩
     */
    private void compressFolder(String path) {
        // An empty path, a missing folder, an unlistable folder or one with no entries all return
        // silently. Only a folder whose files include no images gets a toast.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File folder = new File(path);
        if (!folder.exists()) {
            return;
        }
        // Only the folder's direct children are scanned. Subfolders are skipped, not walked.
        File[] files = folder.listFiles();
        if (files != null && files.length > 0) {
            ArrayList<String> filePaths = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    continue;
                }
                String fileName = files[i].getName();
                // The image test uses only the file name, so FilePathUtils.isImageFile decides by
                // name alone.
                if (FilePathUtils.isImageFile(fileName)) {
                    filePaths.add(files[i].getPath());
                }
            }
            if (filePaths.size() == 0) {
                ToastUtils2.show(this, "该文件夹中未找到图片文件");
                return;
            }
            Intent intent = new Intent(this, MultipleCompressActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("data", filePaths);
            // The "dir_compress" extra, set to "1", tells MultipleCompressActivity the paths came
            // from a whole folder.
            bundle.putString("dir_compress", "1");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Press at t = 0: the toast shows and lastBackTime is set. A press at t = 1000 is within
        // 1500, so the app exits. A press at t = 2000 would show the toast again.
        if (now - lastBackTime > MAX_DOUBLE_BACK_DURATION) {
            ToastUtils2.showLong(AppAplication.getInstance(), "再按一次退出");
            lastBackTime = now;
        } else {
            finish();
            // finish() alone would only close this screen. System.exit(0) ends the whole process
            // right after.
            System.exit(0);
        }
    }

    @Override
    public void onClick(View view) {
        // The same repeat-tap filter as the grid, keyed by view id.
        if (DeviceInfoUtils.isRepeatAction(view.getId())) {
            return;
        }
        // Ids not listed here do nothing.
        switch (view.getId()) {
            case R.id.look_file:
                openOutputList();
                break;
            case R.id.specificLy:
                openQuestionDetail();
                break;
            case R.id.user_ly:
                openMine(view.getId());
                break;
        }
    }

    public void onHandleDiskSelect(boolean isManyChoice, int maxSelect, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                // On API 30+ the disk route needs permissionHelper's grant first. Its success
                // callback opens the chooser, and a thrown error shows the toast.
                permissionHelper.request(this, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // Uses −1 as a shared id, so the filter also blocks a second chooser from
                        // a quick repeat on this route.
                        if (DeviceInfoUtils.isRepeatAction(-1)) {
                            return null;
                        }
                        openImageChooser(isManyChoice, maxSelect, requestCode);
                        return null;
                    }
                }, true);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils2.show(AppAplication.getInstance(), "获取权限异常,请重新打开app尝试!");
            }
        } else {
            // Below API 30 no extra permission step happens here. The same repeat filter still
            // applies.
            if (DeviceInfoUtils.isRepeatAction(-1)) {
                return;
            }
            openImageChooser(isManyChoice, maxSelect, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, which is READ_EXTERNAL_STORAGE in requestStoragePermission's
        // array, decides success.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            clearStoragePermissionDenied();
            // Replays the menu entry whose code matches requestCode. Codes outside 101 to 115 do
            // nothing.
            dispatchPendingMenu(requestCode);
        } else {
            recordStoragePermissionDenied();
            // A denial stamps the refusal time and shows the go-to-settings dialog, so the next
            // tap within two days goes straight to that dialog.
            showPermissionDialog(getString(R.string.picture_jurisdiction));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so menu changes cached elsewhere appear without
        // recreating the activity.
        loadMenuData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Releases what register bound to this activity. The null check covers the case where
            // construction in initView threw.
            if (permissionHelper != null) {
                permissionHelper.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
