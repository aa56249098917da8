/*
 * Shows the membership page: the user card, a grid of plans to buy, a choice between two pay
 * routes and an agreement checkbox, and then starts an order. On create it subscribes to EventBus,
 * wires the views, requests user info and the plan list, and sets the "wxpay" route as the
 * default. A plan tap stores a 1-based selectedIndex, and the pay methods turn it back into a list
 * index. Payment needs a login, a ticked agreement and a visible submit row. The Alipay route
 * reports back through payHandler, which posts an event that, after a delay, refetches user info
 * and closes the page.
 */
package com.dravedex.imageking.ui.vip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.GoodsInfo;
import com.dravedex.imageking.bean.MessageEvent;
import com.dravedex.imageking.dialog.PayProtocolDialog;
import com.dravedex.imageking.service.AnalyticsHelper;
import com.dravedex.imageking.service.UserService;
import com.dravedex.imageking.ui.gzh.FollowGzhCourseActivity;
import com.dravedex.imageking.ui.user.LoginActivity;
import com.dravedex.imageking.ui.vip.adapter.GoodsAdapter;
import com.dravedex.imageking.ui.web.PolicyBrowserActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.SpUtils;
import com.dravedex.imageking.utils.ToastUtils2;
import com.dravedex.imageking.wxapi.WxLoginHelper;
import com.dravedex.imageking.wxapi.bean.UserInfo;
import com.dravedex.imageking.wxapi.bean.WxPayParams;
import com.dravedex.imageking.zfb.PayResult;
import com.dravedex.imageking.zfb.ZfbPayParams;

import androidx.annotation.Nullable;

import de.hdodenhof.circleimageview.CircleImageView;

import com.dravedex.imageking.ui.specific.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import loading.LoadingDialog;

import app.login.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The what code that payV2's worker thread puts on its message, so payHandler knows that obj
     * is the Alipay result map.
     */
    private static final int MSG_PAY_RESULT = 1;
    private static final int REQUEST_CODE_PAY_LOGIN = 2;

    private UserService vipService = new UserService();

    private TextView userNameTv;
    private TextView vipTimeTv;
    private LinearLayout userBox;
    private CircleImageView userHeadIv;
    private TextView payNumTv;

    private LinearLayout payTypeLayout;

    private LinearLayout chargeTitleLayout;

    private TextView chargeDesTv;

    private LinearLayout wxPaySubmitLayout;

    private LinearLayout activationCodeLayout;

    private RecyclerView goodsRecycler;

    private LinearLayout rightTxLayout;

    private GoodsAdapter goodsAdapter;

    private List<GoodsInfo> goodsList;
    /**
     * 1-based position of the chosen plan in goodsList. It stays -1 until the plan list loads, and
     * both pay methods refuse to order while it is -1. Example: the second grid cell gives 2, and
     * goodsList.get(1) is read.
     */
    private int selectedIndex = -1;
    /**
     * The current pay route. "wxpay" leads to payWithWx, and any other value, such as "zfbpay",
     * leads to payWithAlipay.
     */
    private String payType = "wxpay";
    /**
     * When false, only the first three plans are listed. expandMoreGoods sets it to true, and
     * nothing here sets it back.
     */
    private boolean showAllGoods = false;

    private LinearLayout wxPayLayout;

    private LinearLayout zfbPayLayout;
    private TextView wxPayTv;
    private TextView zfbPayTv;
    private ImageView wxPayIv;
    private ImageView zfbPayIv;

    private TextView moreGoodsTv;

    /**
     * Agreement checkbox. canSubmitPayment reads its tag, not its image: "hock" means ticked and
     * "" means not ticked.
     */
    private ImageView hockIv;
    private TextView ruleTv;
    private PayProtocolDialog protocolDialog;

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils2.show(AppAplication.getInstance(), "支付成功");
                        // onMoonEvent handles this event: it waits, then refetches user info and
                        // closes the page.
                        EventBus.getDefault().post(new MessageEvent("reload_userinfo", ""));
                    } else {
                        ToastUtils2.show(AppAplication.getInstance(), "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_detail);
        // Registered before loading so that pay-result events posted later reach onMoonEvent.
        // onDestroy removes the registration.
        registerEventBus();
        initView();
        // Must run after initView, because loadData and its callbacks write into the views that
        // initView found.
        loadData();
        AnalyticsHelper.onVipPageShown();
    }

    private void registerEventBus() {
        // EventBus throws if this object is already registered. The exception is printed and
        // ignored so that onCreate continues.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterEventBus() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initGoodsList() {
        goodsRecycler = findViewById(R.id.rcy_list);
        goodsAdapter = new GoodsAdapter(new ArrayList<>());
        ((SimpleItemAnimator) goodsRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        //设置管理器
        goodsRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        goodsRecycler.addItemDecoration(new GridSpacingDecoration());
        goodsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    // Adapter positions start at 0 but selectGoods takes a 1-based index, so
                    // position 0 becomes 1.
                    selectGoods(position + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        goodsRecycler.setAdapter(goodsAdapter);
    }

    private void initView() {
        ImmersionBar.with(this).keyboardEnable(true).statusBarDarkFont(false, 0.2f).
                fitsSystemWindows(true).statusBarColor(R.color.color_d7b375).init();
        findViewById(R.id.top_title_fy).setBackgroundColor(getResources().getColor(R.color.color_d7b375));

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("会员中心");

        ImageView ivLeft = findViewById(R.id.ivLeft);
        ImageView ivLeftWhite = findViewById(R.id.ivLeftWhite);

        ivLeft.setVisibility(View.GONE);
        ivLeftWhite.setVisibility(View.VISIBLE);
        tvTitle.setTextColor(getResources().getColor(R.color.white));

        userNameTv = findViewById(R.id.userName);
        userHeadIv = findViewById(R.id.userHead);
        vipTimeTv = findViewById(R.id.vipTime);
        userBox = findViewById(R.id.userBox);

        payNumTv = findViewById(R.id.payNumTextTv);

        //订阅说明
        findViewById(R.id.subscribe).setOnClickListener(this);
        //返回
        findViewById(R.id.back_ly).setOnClickListener(this);
        findViewById(R.id.help_ly).setOnClickListener(this);

        //兑换码开通
        findViewById(R.id.card_pay).setOnClickListener(this);

        payTypeLayout = findViewById(R.id.payTypeLy);

        chargeTitleLayout = findViewById(R.id.chargeTitleLy);

        chargeDesTv = findViewById(R.id.chargeDesTv);

        wxPaySubmitLayout = findViewById(R.id.wxPaySubmitLy);
        wxPaySubmitLayout.setOnClickListener(this);

        activationCodeLayout = findViewById(R.id.activationCodeLy);
        activationCodeLayout.setOnClickListener(this);
        //登录
        findViewById(R.id.user_ly).setOnClickListener(this);

        findViewById(R.id.activitycode_pay).setOnClickListener(this);

        wxPayLayout = findViewById(R.id.wxPayLy);
        wxPayLayout.setOnClickListener(this);
        zfbPayLayout = findViewById(R.id.zfbPayLy);
        zfbPayLayout.setOnClickListener(this);
        wxPayTv = findViewById(R.id.wxPayTv);
        zfbPayTv = findViewById(R.id.zfbPayTv);
        wxPayIv = findViewById(R.id.wxPayIv);
        zfbPayIv = findViewById(R.id.zfbPayIv);

        initGoodsList();

        //查看更多
        moreGoodsTv = findViewById(R.id.moreGoodsTv);
        moreGoodsTv.setOnClickListener(this);

        //订单记录
        rightTxLayout = findViewById(R.id.righttx_ly);
        rightTxLayout.setOnClickListener(this);
        TextView rightTxTextTv = findViewById(R.id.righttx_tv);
        rightTxTextTv.setText("订单记录");

        ruleTv = findViewById(R.id.rule_tv);

        hockIv = findViewById(R.id.hock_iv);
        // Starts unticked, because an empty tag means the agreement has not been accepted.
        hockIv.setTag("");
        findViewById(R.id.hock_ly).setOnClickListener(this);

        protocolDialog = new PayProtocolDialog(this);
        protocolDialog.setListener(new PayProtocolDialog.PayProtocolListener() {
            @Override
            public void onAgree() {
                // Ticking from the dialog counts as acceptance, so the pay attempt that opened the
                // dialog resumes at once.
                hockIv.setImageResource(R.drawable.ic_login_agree_blue_on);
                hockIv.setTag("hock");
                submitPayment();
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * Rebuilds the adapter's list from goodsList and puts the pop tag on a single plan. When
     * collapsed, it lists the first three entries and tags the first. When expanded, it lists all
     * entries and tags the one at index 3. Example: with five plans collapsed, plans 0 to 2 show
     * and plan 0 is tagged; after expanding, all five show and plan 3 is tagged. Each listed entry
     * has its tag cleared first. Callers reach this only after goodsList holds at least three
     * entries.
     */
    private void markGoodsPopTags(List<GoodsInfo> goodsList) {
        List<GoodsInfo> popTagGoodsList = new ArrayList<>();
        if (!showAllGoods) {
            for (int i = 0; i < 3; i++) {
                if (goodsList.get(i) != null) {
                    goodsList.get(i).setPop_tag(false);
                    popTagGoodsList.add(goodsList.get(i));
                }
            }

            if (popTagGoodsList.size() > 0) {
                popTagGoodsList.get(0).setPop_tag(true);
            }

        } else {

            for (int i = 0; i < goodsList.size(); i++) {
                goodsList.get(i).setPop_tag(false);
                popTagGoodsList.add(goodsList.get(i));
            }

            if (popTagGoodsList.get(3) != null) {
                popTagGoodsList.get(3).setPop_tag(true);
            }
        }

        // Entries are added in goodsList order, so grid position p refers to the same plan as
        // goodsList.get(p).
        goodsAdapter.setNewData(popTagGoodsList);
    }

    private void loadData() {
        // The callback redraws the user card from the cached user info that refreshUserInfo reads.
        vipService.fetchUserInfo(this, true, new UserService.UserInfoCallback() {
            @Override
            public void onUserInfoLoaded() {
                refreshUserInfo();
            }
        });

        vipService.fetchGoodsList(this, new UserService.GoodsListCallback() {
            @Override
            public void onResult(List<GoodsInfo> result) {
                // With no list or fewer than three plans, the purchase section is hidden and
                // goodsList is not assigned. On first load it stays null, so selectGoods,
                // expandMoreGoods and both pay methods return early.
                if (result == null || result.size() < 3) {
                    showActivationOnly();
                    return;
                }
                goodsList = result;
                showGoodsLayout();
                markGoodsPopTags(goodsList);
                // Preselects the first plan so the pay button shows a price straight away.
                selectGoods(1);
                // The "more" link shows only when some plans are hidden; with exactly three plans
                // it stays gone.
                if (goodsList.size() <= 3) {
                    moreGoodsTv.setVisibility(View.GONE);
                } else {
                    moreGoodsTv.setVisibility(View.VISIBLE);
                }
            }
        });

        // Sets the default route and paints both pay rows to match it.
        selectPayType("wxpay");

        try {
            SpannableStringBuilder text = new SpannableStringBuilder("《会员付费协议》");
            ForegroundColorSpan redSpan = new ForegroundColorSpan(ruleTv.getContext().getResources().getColor(R.color.rule_text));
            // The range 0 to 8 covers the whole string: two brackets plus the six characters
            // inside them.
            text.setSpan(redSpan, 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ruleTv.setMovementMethod(LinkMovementMethod.getInstance());   //设置可点击
            ProtocolClickableSpan protocolSpan = new ProtocolClickableSpan("会员付费协议");
            // The clickable span covers the same range, so a tap anywhere on the text opens the
            // agreement page.
            text.setSpan(protocolSpan, 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ruleTv.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Decides login from the cached USER_INFO JSON. It returns true only when the JSON parses and
     * has a non-empty token; a parse error counts as logged out. This check is separate from
     * UserManager.isLoggedIn, which the pay and order-record paths use.
     */
    private boolean isLoggedIn() {
        try {
            String userInfoStr = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");
            if (!TextUtils.isEmpty(userInfoStr)) {
                UserInfo userInfo = JSON.parseObject(userInfoStr, UserInfo.class);
                if (!TextUtils.isEmpty(userInfo.getToken())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fills the user card from the same cached JSON. With no cache or no token, the card is left
     * unchanged. It runs after the fetch and in onResume, so the card updates after a return from
     * login.
     */
    private void refreshUserInfo() {
        try {
            String userInfoStr = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");
            if (!TextUtils.isEmpty(userInfoStr)) {
                UserInfo userInfo = JSON.parseObject(userInfoStr, UserInfo.class);
                if (!TextUtils.isEmpty(userInfo.getToken())) {
                    userNameTv.setText(userInfo.getNickname());
                    Glide.with(this).load(userInfo.getHeadimgurl()).into(userHeadIv);
                    if (userInfo.isVip()) {
                        // A member with no end time gets a blank line, not a label with nothing
                        // after it.
                        if (TextUtils.isEmpty(userInfo.getVipendtime())) {
                            vipTimeTv.setText("");
                        } else {
                            vipTimeTv.setText("到期时间：" + userInfo.getVipendtime());
                        }
                        userBox.setBackgroundResource(R.drawable.shape_bg_radius10_vipd7b375);
                    } else {
                        vipTimeTv.setText("赶快成为会员享受极致体验");
                        userBox.setBackgroundResource(R.drawable.shape_bg_radius10_grey);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fallback when plans can't be shown: only the activation-code entry remains. Hiding the
     * submit row also makes canSubmitPayment return false.
     */
    private void showActivationOnly() {
        goodsRecycler.setVisibility(View.GONE);
        payTypeLayout.setVisibility(View.GONE);
        chargeTitleLayout.setVisibility(View.GONE);
        chargeDesTv.setVisibility(View.GONE);
        wxPaySubmitLayout.setVisibility(View.GONE);
        activationCodeLayout.setVisibility(View.VISIBLE);
        rightTxLayout.setVisibility(View.GONE);
    }

    /**
     * Reverses showActivationOnly. A visible submit row is one of the two things canSubmitPayment
     * requires.
     */
    private void showGoodsLayout() {
        goodsRecycler.setVisibility(View.VISIBLE);
        payTypeLayout.setVisibility(View.VISIBLE);
        chargeTitleLayout.setVisibility(View.VISIBLE);
        chargeDesTv.setVisibility(View.VISIBLE);
        wxPaySubmitLayout.setVisibility(View.VISIBLE);
        activationCodeLayout.setVisibility(View.GONE);
        rightTxLayout.setVisibility(View.VISIBLE);
    }

    private void expandMoreGoods() {
        if (goodsList == null) {
            return;
        }
        // The link hides itself because every plan is now listed.
        moreGoodsTv.setVisibility(View.GONE);
        showAllGoods = true;
        markGoodsPopTags(goodsList);
    }

    /**
     * Takes a 1-based index. It writes that plan's pay_price into the pay label and passes the
     * 0-based position to the adapter for highlighting. Example: index 2 reads goodsList.get(1)
     * and selects adapter position 1. The whole grid is redrawn, so the old highlight clears.
     */
    private void selectGoods(int index) {
        if (goodsList == null || goodsList.size() < 3) {
            return;
        }
        selectedIndex = index;
        payNumTv.setText("立即支付(¥ " + goodsList.get(selectedIndex - 1).getPay_price() + ")");
        goodsAdapter.setSelectedPosition(index - 1);
        goodsAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the route and moves the highlight to the chosen row, dimming the other. Every value
     * other than "wxpay" takes the second branch.
     */
    private void selectPayType(String payType) {
        this.payType = payType;
        if ("wxpay".equals(payType)) {
            wxPayLayout.setBackgroundResource(R.drawable.shape_bg_white_dbc18e_r8_line);
            wxPayTv.setTextColor(getResources().getColor(R.color.color_333333));
            wxPayIv.setImageResource(R.drawable.ic_pay_hocked);
            zfbPayLayout.setBackgroundResource(R.drawable.shape_bg_white_999_r8_line);
            zfbPayTv.setTextColor(getResources().getColor(R.color.color_666666));
            zfbPayIv.setImageResource(R.drawable.ic_pay_hock);
        } else {
            zfbPayLayout.setBackgroundResource(R.drawable.shape_bg_white_dbc18e_r8_line);
            zfbPayTv.setTextColor(getResources().getColor(R.color.color_333333));
            zfbPayIv.setImageResource(R.drawable.ic_pay_hocked);
            wxPayLayout.setBackgroundResource(R.drawable.shape_bg_white_999_r8_line);
            wxPayTv.setTextColor(getResources().getColor(R.color.color_666666));
            wxPayIv.setImageResource(R.drawable.ic_pay_hock);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return that carries data counts; a cancelled login does nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            // 201 and 202 are the request codes that submitPayment and openPayRecord pass to
            // UserManager.openLoginForResult. After login, the action that was blocked runs again.
            case 201: {
                submitPayment();
                break;
            }
            case 202: {
                openPayRecord();
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_ly:
                finish();
                break;
            case R.id.subscribe:
                openSubscribe();
                break;
            case R.id.help_ly:
                startFollowGzh();
                break;
            case R.id.user_ly:
                startLogin();
                break;
            case R.id.righttx_ly:
                openPayRecord();
                break;
            case R.id.activationCodeLy:
            case R.id.card_pay:
                startActivationCode();
                break;
            case R.id.activitycode_pay:
                startActivateInviteCode();
                break;
            case R.id.wxPayLy:
                selectPayType("wxpay");
                break;
            case R.id.zfbPayLy:
                selectPayType("zfbpay");
                break;
            case R.id.moreGoodsTv:
                expandMoreGoods();
                break;
            case R.id.wxPaySubmitLy:
                // Ignores the tap when isRepeatAction reports a repeat for this view id, so a fast
                // double tap does not start two orders.
                if (DeviceInfoUtils.isRepeatAction(view.getId())) {
                    return;
                }
                submitPayment();
                break;
            case R.id.hock_ly:
                toggleHock();
                break;
        }
    }

    /**
     * Flips the agreement state according to the tag, and the image is set to match the new tag.
     */
    private void toggleHock() {
        String tag = (String) hockIv.getTag();
        if ("hock".equals(tag)) {
            hockIv.setImageResource(R.drawable.ic_login_agree_off);
            hockIv.setTag("");
        } else {
            hockIv.setImageResource(R.drawable.ic_login_agree_blue_on);
            hockIv.setTag("hock");
        }
    }

    private void openSubscribe() {
        Intent intent = new Intent(VipDetailActivity.this, SubscribeWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "订阅说明");
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void startActivationCode() {
        startActivity(new Intent(VipDetailActivity.this, ActivationCodeActivity.class));
    }

    private void startFollowGzh() {
        startActivity(new Intent(VipDetailActivity.this, FollowGzhCourseActivity.class));
    }


    private void startLogin() {
        // Uses the cached-token check, so a logged-in user who taps the card stays on this page.
        if (isLoggedIn()) {
            return;
        }
        Intent intent = new Intent(this, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("action", "vipdetail");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void startActivateInviteCode() {
        startActivity(new Intent(VipDetailActivity.this, InviteCodeActivateActivity.class));
    }

    /**
     * Gate for every pay attempt, reached from the submit tap, the dialog's onAgree and the 201
     * login result. It checks login first, then the agreement and the visible submit row, and then
     * picks the route. If the agreement is not ticked, the dialog appears, and agreeing there
     * calls this method again.
     */
    private void submitPayment() {
        if (!UserManager.isLoggedIn()) {
            ToastUtils2.show(AppAplication.getInstance(), "请先登录再操作!");
            UserManager.openLoginForResult(this, 201);
            return;
        }

        if (!canSubmitPayment()) {
            // Avoids showing the dialog again while it is already on screen.
            if (!protocolDialog.isShowing()) {
                protocolDialog.reshow();
            }
            return;
        }

        // Reached only after both checks pass.
        AnalyticsHelper.onVipPayClick(payType);

        if ("wxpay".equals(payType)) {
            payWithWx();
        } else {
            payWithAlipay();
        }
    }

    /**
     * True only when the box is ticked and the purchase section is showing.
     */
    private boolean canSubmitPayment() {
        String tag = (String) hockIv.getTag();
        boolean showSubmitLayout = wxPaySubmitLayout.getVisibility() == View.VISIBLE;
        return ("hock".equals(tag) && showSubmitLayout);
    }

    private void payWithWx() {
        // Blocks payment before the plans load. selectedIndex is 1-based, so 1 is subtracted
        // below.
        if (selectedIndex == -1 || goodsList == null || goodsList.size() < 3) {
            ToastUtils2.show(this, "VIP套餐数据异常,请重新打开页面尝试!");
            return;
        }

        final String goodsId = goodsList.get(selectedIndex - 1).getId();

        vipService.requestWxPayOrder(this, goodsId, new UserService.WxPayCallback() {
            @Override
            public void onPay(WxPayParams paramsBean) {
                // Passes the server's order parameters to the helper; this method does not handle
                // any result.
                WxLoginHelper.pay(VipDetailActivity.this, paramsBean);
            }
        });
    }

    private void payWithAlipay() {
        if (selectedIndex == -1 || goodsList == null || goodsList.size() < 3) {
            ToastUtils2.show(this, "VIP套餐数据异常,请重新打开页面尝试!");
            return;
        }

        final String goodsId = goodsList.get(selectedIndex - 1).getId();

        vipService.requestZfbPayOrder(this, goodsId, new UserService.ZfbPayCallback() {
            @Override
            public void onPay(ZfbPayParams paramsBean) {
                // The order string from the sign field is what payV2 hands to the SDK.
                VipDetailActivity.this.payV2(paramsBean.getSign());
            }
        });
    }

    /**
     * Same login gate as submitPayment, but with code 202, so the record list opens after login.
     */
    private void openPayRecord() {
        if (!UserManager.isLoggedIn()) {
            ToastUtils2.show(AppAplication.getInstance(), "请先登录再操作!");
            UserManager.openLoginForResult(this, 202);
            return;
        }
        startActivity(new Intent(VipDetailActivity.this, PayRecordListActivity.class));
    }

    /**
     * Span for the agreement text. Its text goes to the policy page as the "type" extra.
     */
    public class ProtocolClickableSpan extends ClickableSpan {
        private String text = "";

        public ProtocolClickableSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(view.getContext(), PolicyBrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", text);
            intent.putExtras(bundle);
            view.getContext().startActivity(intent);
        }

        /**
         * Left empty so the default link colour and underline are not drawn; the text keeps the
         * ForegroundColorSpan colour.
         */
        @Override
        public void updateDrawState(TextPaint ds) {

        }
    }

    /**
     * Runs PayTask.payV2, a blocking call, on a new thread, then sends the result map to
     * payHandler on the main thread. The true argument lets the SDK show its own loading view.
     */
    public void payV2(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(VipDetailActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //接收事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        // Runs on the main thread because of ThreadMode.MAIN. "reload_userinfo" shows a loading
        // dialog and, 2000 ms later, posts "getuserinfo". This same method handles that event by
        // refetching user info, so the refetch starts two seconds after a successful payment.
        try {
            if ("reload_userinfo".equals(event.getAction())) {
                LoadingDialog.show(this, "订单状态获取中...");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new MessageEvent("getuserinfo", ""));
                    }
                }, 2000);
            } else if ("getuserinfo".equals(event.getAction())) {
                reloadUserInfoAndFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches fresh user info with a new UserService. When it arrives, the loading dialog closes
     * and so does this page.
     */
    private void reloadUserInfoAndFinish() {
        new UserService().fetchUserInfo(this, false, new UserService.UserInfoCallback() {
            @Override
            public void onUserInfoLoaded() {
                try {
                    LoadingDialog.dismiss();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the card each time the page comes back to the front, for example after
        // LoginActivity.
        refreshUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the subscription so EventBus no longer holds this activity.
        unregisterEventBus();
    }
}
