/*
 * Shows a paged list of the signed-in user's invite records or activity records, switched by two
 * tabs that share one adapter and one RecyclerView. fetchRecords reads the token from the saved
 * USER_INFO JSON and sends it, with the package name, current offset and page size, to the
 * selected tab's endpoint. It then fills the adapter from the JSON reply. loadOffset, pageSize and
 * tabType are shared state: a tab switch resets the offset to 0 and replaces the rows, while a
 * load-more advances it by one page. The page opens on the activity tab.
 */
package com.dravedex.imageking.ui.vip;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.RqInviteActivityInfo;
import com.dravedex.imageking.net.ActionBean;
import com.dravedex.imageking.net.ApiService;
import com.dravedex.imageking.net.RetrofitWrapper;
import com.dravedex.imageking.ui.vip.adapter.InviteActivityAdapter;
import com.dravedex.imageking.utils.SpUtils;
import com.dravedex.imageking.utils.ToastUtils2;
import com.dravedex.imageking.wxapi.bean.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import loading.LoadingDialog;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import channel.ChannelUtils;

/**
 * 邀请记录与活动记录列表
 */
public class InviteActivityListActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private InviteActivityAdapter inviteAdapter;
    /**
     * Start index sent as "start". At 0 the reply replaces the adapter's rows; at any other value
     * it is appended.
     */
    private int loadOffset = 0;
    /**
     * Row count sent as "page" and the step by which loadOffset moves. A reply shorter than this
     * marks the end of the list.
     */
    private int pageSize = 20;
    private TextView listTipsText;
    private TextView inviteTabText;
    private TextView activityTabText;
    /**
     * Set only in selectTab. Each request keeps its own copy so that replies can be matched to the
     * tab they were sent for.
     */
    private int tabType = 1;//1:邀请记录 2:活动记录

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_activity_list);
        initView();
        loadActivityTab();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("");
        View backLy = findViewById(R.id.back_ly);
        backLy.setOnClickListener(this);

        ImageView ivLeft = findViewById(R.id.ivLeft);
        ImageView ivLeftWhite = findViewById(R.id.ivLeftWhite);
        ivLeft.setVisibility(View.GONE);
        ivLeftWhite.setVisibility(View.VISIBLE);

        //标题文字颜色
        tvTitle.setTextColor(getResources().getColor(R.color.white));
        //标题栏背景颜色
        View topTitleFy = findViewById(R.id.top_title_fy);
        topTitleFy.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        //recyclerView
        recyclerView = findViewById(R.id.rcy_list);
        listTipsText = findViewById(R.id.list_tips_tv);
        inviteTabText = findViewById(R.id.invite_tv);
        activityTabText = findViewById(R.id.activity_tv);
        // Starts empty; the first successful reply fills it through setNewData.
        inviteAdapter = new InviteActivityAdapter(new ArrayList<RqInviteActivityInfo>());
        recyclerView.setAdapter(inviteAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The offset is advanced before the request so it asks for the next page, for example 0,
        // then 20, then 40. onFailure steps it back by one page.
        inviteAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                //加载更多
                loadOffset = loadOffset + pageSize;
                fetchRecords();
            }
        }, recyclerView);
        inviteTabText.setOnClickListener(this);
        activityTabText.setOnClickListener(this);
    }

    /**
     * 获取数据
     */
    private void fetchRecords() {
        //用户token
        String token = "";
        try {
            // A missing USER_INFO entry, a parse error or a blank token all leave token empty.
            String userInfoStr = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");
            if (!TextUtils.isEmpty(userInfoStr)) {
                //解析json字符串
                UserInfo userInfo = JSON.parseObject(userInfoStr, UserInfo.class);
                token = TextUtils.isEmpty(userInfo.getToken()) ? "" : userInfo.getToken();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no token, no request is sent, and the loading dialog is closed so it doesn't stay
        // on screen.
        if (TextUtils.isEmpty(token)) {
            LoadingDialog.dismiss();
            ToastUtils2.show(this, "");
            return;
        }
        String packageName = ChannelUtils.packageName;
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", token);
        paramsMap.put("package_name", packageName);
        paramsMap.put("start", "" + loadOffset);
        paramsMap.put("page", "" + pageSize);
        Call<ResponseBody> call = null;
        // Tab 1 calls the invite-record endpoint and any other value calls the activity-record
        // endpoint, both with the same parameters.
        if (tabType == 1) {
            call = apiService.getInviteRecordList(paramsMap);
        } else {
            call = apiService.getActivityRecordList(paramsMap);
        }
        // Copy of the tab at send time. It is final so the anonymous callback can read it, and it
        // is compared with tabType when the reply arrives.
        final int requestTab = tabType;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed request for a tab the user has already left neither shows its error nor
                // moves the loadOffset of the tab now shown.
                if (requestTab != tabType) return;
                try {
                    LoadingDialog.dismiss();
                    // The page didn't come: the next load-more asks for the same page again
                    inviteAdapter.loadMoreFail();
                    if (loadOffset > 0) loadOffset = loadOffset - pageSize;
                    ToastUtils2.show(InviteActivityListActivity.this, t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The answer of a tab left meanwhile doesn't reach the tab shown now
                if (requestTab != tabType) return;
                try {
                    // The loading dialog and the load-more footer are reset before parsing, so
                    // they are cleared even if parsing throws below.
                    LoadingDialog.dismiss();
                    //取消加载更多
                    inviteAdapter.loadMoreComplete();
                    String result = response.body().string();
                    ActionBean actionBean = JSON.parseObject(result, ActionBean.class);
                    // Status 1 is the only success. Any other status shows the server's message
                    // and leaves the list as it is.
                    if (actionBean.getStatus() == 1) {
                        List<RqInviteActivityInfo> newDataList = JSON.parseArray(actionBean.getData(), RqInviteActivityInfo.class);
                        if (newDataList != null) {
                            // Offset 0 replaces the rows, which also removes the other tab's rows
                            // after a switch. A first page of, say, 7 rows is under 20, so
                            // load-more ends at once.
                            if (loadOffset == 0) {
                                inviteAdapter.setNewData(newDataList);
                                if (newDataList.size() < pageSize) {
                                    //设置加载更多监听事件可用性
                                    inviteAdapter.loadMoreEnd(true);
                                }
                            } else {
                                //处理加载更多
                                if (newDataList.size() > 0) {
                                    // Later pages are appended. A page shorter than pageSize ends
                                    // load-more, as does an empty one: with 20 per page, a reply
                                    // of 20 rows keeps it open and one of 5 closes it.
                                    inviteAdapter.addData(newDataList);
                                    if (newDataList.size() < pageSize) {
                                        //设置加载更多监听事件可用性
                                        inviteAdapter.loadMoreEnd(true);
                                    }
                                } else {
                                    //设置加载更多监听事件可用性
                                    inviteAdapter.loadMoreEnd(true);
                                }
                            }
                        }
                        //提示语显示
                        if (inviteAdapter.getData().size() > 0) {
                            // The hint depends on all rows the adapter holds, not only on this
                            // reply, and its text follows the current tab.
                            listTipsText.setVisibility(View.GONE);
                        } else {
                            listTipsText.setVisibility(View.VISIBLE);
                            if (tabType == 1) {
                                listTipsText.setText("暂无邀请记录");
                            } else {
                                listTipsText.setText("暂无活动记录");
                            }
                        }
                    } else {
                        //服务端相应的异常
                        ToastUtils2.show(InviteActivityListActivity.this, actionBean.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.show(AppAplication.getInstance(), e.getMessage());
                }
            }
        });
    }

    /**
     * 活动
     */
    private void loadActivityTab() {
        // Opens the activity tab from the start without the loading dialog that a tab click shows.
        // It is called from onCreate after initView, which must already have created the adapter
        // and tab views.
        loadOffset = 0;
        selectTab(2);
        inviteAdapter.setShowType(2);
        fetchRecords();
    }

    /**
     * 选择
     */
    private void selectTab(int showType) {
        // tabType changes before any new request is sent, so replies still pending for the
        // previous tab fail the requestTab check. The chosen tab takes the primary color and the
        // other turns grey.
        tabType = showType;
        if (showType == 1) {
            inviteTabText.setTextColor(getResources().getColor(R.color.colorPrimary));
            activityTabText.setTextColor(getResources().getColor(R.color.color_666666));
        } else {
            inviteTabText.setTextColor(getResources().getColor(R.color.color_666666));
            activityTabText.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_ly) {
            finish();
        } else if (id == R.id.invite_tv) {
            // Clicking a tab, even the one already shown, restarts it at offset 0 and shows the
            // loading dialog that the callbacks dismiss.
            loadOffset = 0;
            selectTab(1);
            inviteAdapter.setShowType(1);
            LoadingDialog.show(this, "");
            fetchRecords();
        } else if (id == R.id.activity_tv) {
            loadOffset = 0;
            selectTab(2);
            inviteAdapter.setShowType(2);
            LoadingDialog.show(this, "");
            fetchRecords();
        }
    }
}
