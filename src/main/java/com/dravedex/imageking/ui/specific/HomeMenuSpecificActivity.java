/*
 * Lets the user reorder the home feature menu by dragging and switch each entry between shown and
 * hidden, then stores the result as JSON under the preference key "home_menu_list". onCreate
 * builds the views and the adapter first, then loads the stored list, or the defaults from
 * HomeMenuData when the stored one is unusable. Saving goes through a VIP check: only a VIP result
 * writes the adapter's current list and closes the screen; otherwise a VIP dialog offers routes to
 * other screens. Reset writes the default list and closes without any VIP check.
 */
package com.dravedex.imageking.ui.specific;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.gyf.immersionbar.ImmersionBar;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.HomeMenuBean;
import com.dravedex.imageking.dialog.CmTipsConfirmDialog;
import com.dravedex.imageking.dialog.VipStateDialog;
import com.dravedex.imageking.service.UserService;
import com.dravedex.imageking.ui.gzh.FollowGzhCourseActivity;
import com.dravedex.imageking.ui.vip.VipDetailActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.DensityUtils;
import com.dravedex.imageking.utils.SpUtils;
import com.dravedex.imageking.utils.ToastUtils2;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuSpecificActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private CmTipsConfirmDialog confirmDialog;
    private SpecificAdapter adapter;
    private VipStateDialog vipDialog;
    /**
     * Used only to ask for the VIP state before saving. onDestroy clears it, so later save clicks
     * do nothing.
     */
    private UserService permissionHelper;

    /**
     * The library's drag callback moves items within the adapter's data list. This listener only
     * rebinds every item once a drag ends.
     */
    private OnItemDragListener dragListener = new OnItemDragListener() {
        @Override
        public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
        }

        @Override
        public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

        }

        @Override
        public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
            adapter.notifyDataSetChanged();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_menu_specific);
        prepare();
        // initView must run before loadData because it creates the adapter that refreshMenus
        // fills.
        initView();
        loadData();
    }

    private void prepare() {

    }

    private List<HomeMenuBean> getDefaultMenus() {
        return HomeMenuData.getAllMenus();
    }

    private void refreshMenus() {
        List<HomeMenuBean> list = loadSavedMenus();
        // setNewData hands the loaded list to the adapter, so later drags, toggles and the saved
        // JSON all work on this list.
        adapter.setNewData(list);
    }

    /**
     * Falls back to the defaults when nothing is stored, parsing throws, the list is null or
     * empty, every item is hidden, or the list is shorter than the defaults. A list of equal or
     * greater length is returned as stored, each item with the icon of its title.
     */
    private List<HomeMenuBean> loadSavedMenus() {
        try {
            // The stored value is read as a String with "" as the default, so a first run takes
            // the empty branch below.
            String list = (String) SpUtils.get(AppAplication.getInstance(), "home_menu_list", "");
            //未保存时使用默认菜单
            if (TextUtils.isEmpty(list)) return getDefaultMenus();
            // A malformed string makes parseArray throw, and the catch below turns that into the
            // default menu.
            List<HomeMenuBean> menuBeanList = JSON.parseArray(list, HomeMenuBean.class);
            if (menuBeanList != null && menuBeanList.size() > 0) {
                //所有项全部未展示 就使用默认菜单
                boolean isAllNoShow = true;
                for (int index = 0; index < menuBeanList.size(); index++) {
                    if (menuBeanList.get(index).isShow()) isAllNoShow = false;
                }
                if (isAllNoShow) return getDefaultMenus();
                //保存的菜单少于默认菜单时使用默认的
                if (menuBeanList.size() < getDefaultMenus().size()) return getDefaultMenus();
                return HomeMenuData.withCurrentIcons(menuBeanList);
            } else {
                return getDefaultMenus();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return getDefaultMenus();
        }
    }

    private void initView() {
        initImmersionBar();
        //自定义标题
        TextView textView = findViewById(R.id.tvTitle);
        textView.setText("自定义菜单");
        // Pads the title 60dp on the left and 50dp on the right, converted to pixels for the
        // screen density.
        textView.setPadding(DensityUtils.dp2px(AppAplication.getInstance(), 60f), 0, DensityUtils.dp2px(AppAplication.getInstance(), 50f), 0);
        //返回
        findViewById(R.id.back_ly).setOnClickListener(this);
        //保存  右上角
        LinearLayout rightLayout = findViewById(R.id.righttx_ly);
        rightLayout.setVisibility(View.VISIBLE);
        rightLayout.setOnClickListener(this);
        TextView rightTx = findViewById(R.id.righttx_tv);
        rightTx.setText("保存设置");
        recyclerView = findViewById(R.id.rcy_list);
        // Starts empty, and loadData fills it once the views are set up.
        adapter = new SpecificAdapter(new ArrayList<>());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Two columns. GridSpacingDecoration reads this span count to tell edge cells from inner
        // ones.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Only the view with id item_box starts a drag, and the true flag lets a long press on it
        // begin one.
        adapter.enableDragItem(itemTouchHelper, R.id.item_box, true);
        adapter.setOnItemDragListener(dragListener);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping delLy flips the entry between shown and hidden rather than removing it.
                // The list length stays what was loaded, and a hidden item can be turned back on.
                if (view.getId() == R.id.delLy) {
                    try {
                        List<HomeMenuBean> list = HomeMenuSpecificActivity.this.adapter.getData();
                        if (list != null && position < list.size()) {
                            list.get(position).setShow(!list.get(position).isShow());
                            HomeMenuSpecificActivity.this.adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        findViewById(R.id.resetTv).setOnClickListener(this);
        // Reset asks first because it overwrites the stored menu, and only the confirm button
        // acts.
        confirmDialog = new CmTipsConfirmDialog(this, "", "恢复默认设置将会清除所有自定义配置,是否继续操作?", "否", "是");
        confirmDialog.setClickListener(new CmTipsConfirmDialog.ClickListener() {
            @Override
            public void onConfirm() {
                resetToDefaultAndFinish();
            }

            @Override
            public void cancel() {

            }
        });
        vipDialog = new VipStateDialog(this);
        // The VIP dialog only opens other screens; none of its buttons saves the menu.
        vipDialog.setListener(new VipStateDialog.VipStateListener() {
            @Override
            public void onGetFee() {
                startActivity(new Intent(HomeMenuSpecificActivity.this, FollowGzhCourseActivity.class));
            }

            @Override
            public void onConfirm() {
                Intent intent = new Intent(HomeMenuSpecificActivity.this, VipDetailActivity.class);
                startActivity(intent);
            }

            @Override
            public void onCancel() {
            }
        });
        permissionHelper = new UserService();
    }

    private void initImmersionBar() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary).init();
    }

    private void loadData() {
        refreshMenus();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_ly:
                finish();
                break;
            case R.id.righttx_ly:
                //防止重复操作
                if (DeviceInfoUtils.isRepeatAction(view.getId())) return;
                //检查会员状态后保存
                checkAndShowVipDialog();
                break;
            case R.id.resetTv:
                //防止重复操作
                if (DeviceInfoUtils.isRepeatAction(view.getId())) return;
                showResetDialog();
                break;
        }
    }

    /**
     * Writes the defaults rather than clearing the key, so the next load finds a full, visible
     * list.
     */
    private void resetToDefaultAndFinish() {
        List<HomeMenuBean> list = getDefaultMenus();
        SpUtils.put(AppAplication.getInstance(), "home_menu_list", JSON.toJSONString(list));
        finish();
    }

    private void saveMenuAndFinish(){
        // The adapter's list holds the user's order after drags and the shown flags after toggles,
        // so it is written out as is.
        List<HomeMenuBean> list = adapter.getData();
        if (list == null || list.size() <= 0) {
            ToastUtils2.show(AppAplication.getInstance(), "请选择要展示的功能按钮!");
            return;
        }
        //所有项全部未展示 提示至少选择一个
        boolean isAllNoShow = true;
        // Saving is refused when every entry is hidden, to match loadSavedMenus, which would treat
        // such a list as unusable and load the defaults.
        for (int index = 0; index < list.size(); index++) {
            if (list.get(index).isShow()) isAllNoShow = false;
        }
        if (isAllNoShow) {
            ToastUtils2.show(AppAplication.getInstance(), "功能按钮至少要选择一个展示!");
            return;
        }
        // Hidden entries are stored too, with their flag, so the next load keeps their place in
        // the order.
        SpUtils.put(AppAplication.getInstance(), "home_menu_list", JSON.toJSONString(list));
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // After this, checkAndShowVipDialog finds null and starts no further VIP check.
            permissionHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showResetDialog() {
        try {
            confirmDialog.showDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkAndShowVipDialog() {
        // Without the helper, the save click does nothing.
        if (permissionHelper != null) {
            // The result comes back in a callback. Only a VIP result saves and closes the screen;
            // any other answer shows the VIP dialog and leaves the screen open with the edits
            // intact.
            permissionHelper.checkVipState(this, HomeMenuSpecificActivity.class.getSimpleName(), false, new UserService.VipStateCallback() {
                @Override
                public void onVipState(boolean isVip) {
                    try {
                        if (isVip) {
                            saveMenuAndFinish();
                        } else {
                            vipDialog.refreshLoginTips();
                            vipDialog.showVipText();
                            vipDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
