/*
 * Shows the user's payment records in a paged list. The token comes from the locally stored user
 * info. refreshRecords resets the offset to 0 and fetches. Each load-more request from the adapter
 * advances the offset by pageSize and fetches again. A response replaces the list when start is 0
 * and appends otherwise, ending load-more when a page comes back short. After each successful
 * response, the empty-list tip is shown or hidden.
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
import com.dravedex.imageking.bean.RpPayOrderInfo;
import com.dravedex.imageking.net.ActionBean;
import com.dravedex.imageking.net.ApiService;
import com.dravedex.imageking.net.RetrofitWrapper;
import com.dravedex.imageking.ui.vip.adapter.PayRecordAdapter;
import com.dravedex.imageking.utils.SpUtils;
import com.dravedex.imageking.utils.ToastUtils2;
import com.dravedex.imageking.wxapi.bean.UserInfo;

import channel.ChannelUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayRecordListActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private TextView tipsTv;
    private PayRecordAdapter adapter;

    /**
     * Offset sent as "start", where 0 means the first page. Load-more advances it by pageSize,
     * giving 0, 20, 40 and so on.
     */
    private int start = 0;
    /**
     * Sent as "page" and compared with each returned batch size to detect the last page.
     */
    private int pageSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_active_list);
        initView();

        refreshRecords();
    }

    /**
     * The token is read from the USER_INFO JSON in SpUtils. A missing or unparsable entry, or one
     * with no token, leaves the token empty, so a toast is shown and no request is made.
     */
    private void fetchPayRecords() {
        String token = "";
        try {
            String localUserInfo= (String) SpUtils.get(AppAplication.getInstance(),"USER_INFO","");
            if(!TextUtils.isEmpty(localUserInfo)) {
                UserInfo currentUser = JSON.parseObject(localUserInfo, UserInfo.class);
                if (!TextUtils.isEmpty(currentUser.getToken())) {
                    token = currentUser.getToken();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(token)) {
            ToastUtils2.show(this, "");
            return;
        }

        String pkgName = ChannelUtils.packageName;

        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("package_name", pkgName);
        params.put("start",  start + "");
        params.put("page", pageSize + "");


        Call<ResponseBody> callInfo = apiService.getPayRecordList(params);

        callInfo.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                try {
                    ToastUtils2.show(PayRecordListActivity.this, throwable.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    // Called before parsing, so the adapter leaves its loading state even when the
                    // status is not 1 or parsing throws.
                    adapter.loadMoreComplete();

                    String result = response.body().string();
                    ActionBean actionBean = JSON.parseObject(result, ActionBean.class);
                    if (actionBean.getStatus() == 1) {
                        // getData() is parsed as an array of records. A null result leaves the
                        // list unchanged, and only the tip visibility is rechecked.
                        List<RpPayOrderInfo> payRecordInfos = JSON.parseArray(actionBean.getData(),
                                RpPayOrderInfo.class);

                        if (payRecordInfos != null) {
                            // The first page replaces the list. Fewer rows than pageSize, for
                            // example 12 of 20, means there are no further pages, so load-more is
                            // ended.
                            if (start == 0) {
                                adapter.setNewData(payRecordInfos);

                                if (payRecordInfos.size() < pageSize)
                                    adapter.loadMoreEnd(true);
                            }else {
                                // Later pages are appended. An empty page or a short one ends
                                // paging; for example, start 40 returning 7 rows appends them and
                                // stops further loads.
                                if (payRecordInfos.size() > 0) {
                                    adapter.addData(payRecordInfos);

                                    if (payRecordInfos.size() < pageSize)
                                        adapter.loadMoreEnd(true);
                                }else {
                                    adapter.loadMoreEnd(true);
                                }
                            }
                        }

                        // The tip is shown only when the adapter holds no rows after this
                        // response, which covers an empty first page.
                        if (adapter.getData().size() > 0){
                            tipsTv.setVisibility(View.GONE);
                        }else {
                            tipsTv.setVisibility(View.VISIBLE);
                        }

                    } else {
                        ToastUtils2.show(PayRecordListActivity.this, actionBean.getMessage());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.show(AppAplication.getInstance(), e.getMessage());
                }
            }
        });
    }

    private void initView() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_d7b375)
                .init();

        FrameLayout titleLy = findViewById(R.id.top_title_fy);
        titleLy.setBackgroundColor(getResources().getColor(R.color.color_d7b375));

        TextView titleTv = findViewById(R.id.tvTitle);
        titleTv.setText("");
        findViewById(R.id.back_ly).setOnClickListener(this);

        ImageView leftIv = findViewById(R.id.ivLeft);
        ImageView leftWhiteIv = findViewById(R.id.ivLeftWhite);
        leftIv.setVisibility(View.GONE);
        leftWhiteIv.setVisibility(View.VISIBLE);
        titleTv.setTextColor(getResources().getColor(R.color.white));

        recyclerView = findViewById(R.id.rcy_list);
        tipsTv = findViewById(R.id.list_tips_tv);

        // Starts with an empty list; the first successful page replaces it through setNewData.
        adapter = new PayRecordAdapter(new ArrayList<RpPayOrderInfo>());
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter calls this when the list nears its end. start is advanced before the fetch,
        // so the request asks for the next page and the handler appends it.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                start = start + pageSize;
                fetchPayRecords();
            }
        }, recyclerView);
    }

    /**
     * Resetting start to 0 makes the response handler treat the result as the first page and
     * replace the list.
     */
    private void refreshRecords() {
        start = 0;
        fetchPayRecords();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_ly:
                finish();
                break;
        }
    }
}
