/*
 * Paged list of the user's card-activation records. startIndex is the offset and pageSize the
 * batch size. reloadRecords resets the offset to zero, and the adapter's load-more listener
 * advances it by one page before each fetch. The response handler replaces the data for the first
 * page and appends it for later ones. A page shorter than pageSize ends load-more, and the
 * empty-list hint follows the adapter's total item count.
 */
package com.dravedex.imageking.ui.vip;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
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
import com.dravedex.imageking.bean.RqCardInfo;
import com.dravedex.imageking.net.ActionBean;
import com.dravedex.imageking.net.ApiService;
import com.dravedex.imageking.net.RetrofitWrapper;
import com.dravedex.imageking.ui.vip.adapter.ActiveRecordAdapter;
import com.dravedex.imageking.utils.SpUtils;
import com.dravedex.imageking.utils.ToastUtils2;
import com.dravedex.imageking.wxapi.bean.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import channel.ChannelUtils;

//卡密激活列表
public class CardActiveListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds every page loaded so far; load-more and the empty hint both work from its data.
     */
    private ActiveRecordAdapter recordAdapter;

    private TextView emptyTips;

    private RecyclerView recordList;

    /**
     * Offset sent as "start"; the listener changes it before fetching, and the callback reads it
     * when the reply arrives to tell the first page from later ones.
     */
    private int startIndex = 0;

    /**
     * Sent as "page" and also used as the threshold: a shorter reply means there is nothing more
     * to load.
     */
    private int pageSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_active_list);
        initView();
        reloadRecords();
    }

    //请求服务端卡密激活列表数据
    private void fetchRecords() {
        // Any failure in reading or parsing the stored user leaves token empty, and the method
        // stops at the check below.
        String token = "";
        try {
            String userInfo = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");
            if (!TextUtils.isEmpty(userInfo)) {
                UserInfo info = JSON.parseObject(userInfo, UserInfo.class);
                if (!TextUtils.isEmpty(info.getToken())) {
                    token = info.getToken();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(token)) {
            ToastUtils2.show(CardActiveListActivity.this, "");
            return;
        }
        String packageName = ChannelUtils.packageName;
        ApiService api = RetrofitWrapper.getInstance().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("package_name", packageName);
        // The server expects numbers as strings; the second page, for example, sends start=20 and
        // page=20.
        params.put("start", "" + startIndex);
        params.put("page", "" + pageSize);
        Call<ResponseBody> call = api.getActiveCardRecordList(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    ToastUtils2.show(CardActiveListActivity.this, t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Load-more is marked complete before parsing, so the adapter can ask for the
                    // next page even if parsing fails afterwards.
                    recordAdapter.loadMoreComplete();
                    String content = response.body().string();
                    ActionBean bean = JSON.parseObject(content, ActionBean.class);
                    if (bean.getStatus() == 1) {
                        List<RqCardInfo> rsList = JSON.parseArray(bean.getData(), RqCardInfo.class);
                        // A null list (absent data) leaves the adapter unchanged, but the empty
                        // hint is still updated below.
                        if (rsList != null) {
                            // With a first page of 12 records, setNewData shows them, and 12 < 20
                            // ends load-more, so no second request follows.
                            if (startIndex == 0) {//首页
                                recordAdapter.setNewData(rsList);
                                if (rsList.size() < pageSize) {
                                    recordAdapter.loadMoreEnd(true);
                                }
                            } else {
                                // A full later page of 20 is appended and keeps load-more open, so
                                // the next scroll requests start=40.
                                if (rsList.size() > 0) {
                                    recordAdapter.addData(rsList);
                                    if (rsList.size() < pageSize) {
                                        recordAdapter.loadMoreEnd(true);
                                    }
                                } else {
                                    // An empty later page just ends load-more without touching the
                                    // data.
                                    recordAdapter.loadMoreEnd(true);
                                }
                            }
                        }
                        //空提示
                        if (recordAdapter.getData().size() > 0) {//有数据
                            emptyTips.setVisibility(View.GONE);
                        } else {//无数据
                            emptyTips.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastUtils2.show(CardActiveListActivity.this, bean.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.show(AppAplication.getInstance(), e.getMessage());
                }
            }
        });
    }

    private void initView() {
        ImmersionBar.with(this).keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_d7b375)
                .init();
        FrameLayout topFy = findViewById(R.id.top_title_fy);
        topFy.setBackgroundColor(getResources().getColor(R.color.color_d7b375));

        TextView topTitle = findViewById(R.id.tvTitle);
        topTitle.setText("");
        findViewById(R.id.back_ly).setOnClickListener(this);

        ImageView leftBlack = findViewById(R.id.ivLeft);
        ImageView leftWhite = findViewById(R.id.ivLeftWhite);
        leftBlack.setVisibility(View.GONE);
        leftWhite.setVisibility(View.VISIBLE);
        topTitle.setTextColor(getResources().getColor(R.color.white));

        recordList = findViewById(R.id.rcy_list);
        emptyTips = findViewById(R.id.list_tips_tv);

        //激活记录列表数据
        recordAdapter = new ActiveRecordAdapter(new ArrayList<>());
        // The adapter starts with an empty list; reloadRecords supplies the first page.
        recordList.setAdapter(recordAdapter);
        //列表数据默认显示垂直
        LinearLayoutManager recordManager = new LinearLayoutManager(CardActiveListActivity.this);
        recordList.setLayoutManager(recordManager);

        // 设置加载监听
        recordAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                startIndex = startIndex + pageSize;
                fetchRecords();
            }
        }, recordList);
    }

    //加载记录
    private void reloadRecords() {
        // Resetting to 0 makes the callback replace the data instead of appending it.
        startIndex = 0;
        fetchRecords();
    }

    @Override
    public void onClick(View v) {
        // Back is the only click this screen handles.
        switch (v.getId()) {
            case R.id.back_ly: {
                finish();
                break;
            }
        }
    }

    @Override
    public void onResume() {
        // These lifecycle overrides only delegate to the superclass.
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
