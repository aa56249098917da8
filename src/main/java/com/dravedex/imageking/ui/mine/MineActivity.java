/*
 * Shows the user's profile page (avatar, nickname, invite code, VIP badge) above a list of rows
 * that open settings, policy, feedback, VIP and task screens. Profile state comes from a JSON
 * string cached under USER_INFO and parsed with fastjson in loadUserInfo. onResume reruns that
 * method, and onCreate also starts a UserService fetch whose callback reruns it. Login state is
 * read back from the nickname TextView, so showUserInfo and showLoggedOut must keep that text in
 * step with the cache. One onClick routes every registered row by view id, and an express ad
 * helper is created in initView and released in onDestroy.
 */
package com.dravedex.imageking.ui.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.UpdateTipsInfo;
import com.dravedex.imageking.dialog.HomeInformationDialog;
import com.dravedex.imageking.service.DisplayDataService;
import com.dravedex.imageking.service.UserService;
import com.dravedex.imageking.ui.gzh.TaskVipListActivity;
import com.dravedex.imageking.ui.specific.HomeMenuSpecificActivity;
import com.dravedex.imageking.ui.user.LoginActivity;
import com.dravedex.imageking.ui.user.SettingActivity;
import com.dravedex.imageking.ui.vip.InviteCodeActivateActivity;
import com.dravedex.imageking.ui.vip.VipDetailActivity;
import com.dravedex.imageking.ui.web.PolicyBrowserActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.SpUtils;
import com.dravedex.imageking.utils.ToastUtils2;
import com.dravedex.imageking.wxapi.WxLoginHelper;
import com.dravedex.imageking.wxapi.bean.UserInfo;

import app.login.UserManager;

import androidx.annotation.Nullable;

import de.hdodenhof.circleimageview.CircleImageView;

import loading.LoadingDialog;

import ad.ExpressAdHelper;

import channel.ChannelUtils;

/**
 * The activity is its own click listener, so every row passes this to setOnClickListener and is
 * dispatched in onClick.
 */
public class MineActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Profile views bound by initView; they must be assigned before loadUserInfo runs, which
     * onCreate guarantees by calling initView first.
     */
    private CircleImageView headImage;
    private TextView nameText;
    private LinearLayout inviteLayout;
    private TextView inviteCodeText;
    private TextView copyText;
    private TextView settingText;
    private ImageView vipTag;

    /**
     * Ad slot and divider handed to expressAdHelper, which is loaded in initView and released in
     * onDestroy.
     */
    private FrameLayout expressContainer;
    private View lineView;
    private ExpressAdHelper expressAdHelper;

    /**
     * Must run after setContentView, since every lookup is a findViewById on activity_mine; styles
     * the status and title bars, registers the rows and starts the ad load.
     */
    private void initView() {

        ImmersionBar.with(this).keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("");

        findViewById(R.id.top_title_fy).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        ImageView ivBack = findViewById(R.id.ivLeft);
        ImageView ivBackWhite = findViewById(R.id.ivLeftWhite);
        ivBack.setVisibility(View.GONE);
        ivBackWhite.setVisibility(View.VISIBLE);
        tvTitle.setTextColor(getResources().getColor(R.color.white));
        findViewById(R.id.back_ly).setOnClickListener(this);
        findViewById(R.id.feekback_ly).setOnClickListener(this);
        findViewById(R.id.user_ly).setOnClickListener(this);
        findViewById(R.id.about_ly).setOnClickListener(this);
        findViewById(R.id.userRule_ly).setOnClickListener(this);
        findViewById(R.id.privacy_ly).setOnClickListener(this);
        findViewById(R.id.privacy_collection_ly).setOnClickListener(this);
        findViewById(R.id.third_party_sharing_ly).setOnClickListener(this);
        findViewById(R.id.vipDetailLy).setOnClickListener(this);
        findViewById(R.id.activate_code_ly).setOnClickListener(this);
        findViewById(R.id.adset_ly).setOnClickListener(this);
        findViewById(R.id.verupdate_ly).setOnClickListener(this);
        findViewById(R.id.followGzhLy).setOnClickListener(this);
        findViewById(R.id.taskVipLy).setOnClickListener(this);
        findViewById(R.id.homePageDiyLy).setOnClickListener(this);
        findViewById(R.id.adset_ly).setVisibility(View.GONE);

        headImage = findViewById(R.id.userHead);
        nameText = findViewById(R.id.userName);
        inviteLayout = findViewById(R.id.inviteLy);
        inviteCodeText = findViewById(R.id.inviteCodeTv);
        vipTag = findViewById(R.id.vipTagIv);
        copyText = findViewById(R.id.copyTextTv);
        copyText.setOnClickListener(this);
        settingText = findViewById(R.id.setting);
        settingText.setOnClickListener(this);

        // Ad setup is wrapped so an exception from ExpressAdHelper is only logged and the rest of
        // the page keeps working.
        try {
            expressContainer = findViewById(R.id.express_container);
            lineView = findViewById(R.id.line);

            expressAdHelper = new ExpressAdHelper(this, this,
                    expressContainer,lineView,0);
            expressAdHelper.load();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the channel check matches, the ad-settings divider is hidden along with its row.
        if ("".equals(ChannelUtils.getChannel())) {
            findViewById(R.id.adset_ly).setVisibility(View.GONE);
            findViewById(R.id.adset_line).setVisibility(View.GONE);
        }

    }

    private void openVipDetail() {
        Intent intent = new Intent(this, VipDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the same PolicyBrowserActivity intent that openPolicy builds, with the type extra set
     * inline.
     */
    private void openUserRule() {
        Intent intent = new Intent(this, PolicyBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type","");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void onUserClick(View v) {
        // Returns early when isRepeatAction reports a repeat for this view id; a tap while already
        // logged in does nothing.
        if(DeviceInfoUtils.isRepeatAction(v.getId()))return;
        if(!isLoggedIn()){
            Intent intent = new Intent(MineActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 打开设置页
     */
    private void openSettings() {
        Intent intent = new Intent(this,SettingActivity.class);
        startActivity(intent);
    }

    /**
     * 打开我的二维码
     */
    private void openQrcode() {
        // Uses UserManager's own login check rather than the nickname-based isLoggedIn. Request
        // code 201 makes onActivityResult call this method again once login returns, so the QR
        // code page opens after logging in.
        if (!UserManager.isLoggedIn()) {
            ToastUtils2.show(AppAplication.getInstance(),"请先登录再操作!");
            UserManager.openLoginForResult(this, 201);
            return;
        }
        Intent intent = new Intent(this, MyQrcodeActivity.class);
        startActivity(intent);
    }

    /**
     * 去隐私页
     */
    private void openPrivacy(){
        openPolicy("");
    }

    /**
     * 打开指定类型的政策页
     */
    private void openPolicy(String type){
        // PolicyBrowserActivity receives the policy type in its extras under the key type.
        Intent intent = new Intent(this, PolicyBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 问题反馈
     */
    private void openFeedback(){
        Intent intent = new Intent(this, FeekbackActivity.class);
        startActivity(intent);
    }

    /**
     * 应用市场打开应用详情页
     */
    private void openMarket() {
        // startActivity throws ActivityNotFoundException when no app handles the market scheme;
        // the catch only logs it.
        try {
            Uri uri = Uri.parse("market://details?id=com.dravedex.imageking");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openAdSwitch() {
        Intent intent = new Intent(this, AdSwitchActivity.class);
        startActivity(intent);
    }

    private void openInviteCode() {
        // When not logged in, LoginActivity is opened with an inType extra naming
        // InviteCodeActivateActivity instead of opening the invite screen directly.
        if (!isLoggedIn()) {
            Intent intent = new Intent(this,LoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("inType","InviteCodeActivateActivity");
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, InviteCodeActivateActivity.class);
            startActivity(intent);
        }
    }

    private void copyInviteCode() {
        // Reads the code back from the TextView rather than from UserInfo; when it is blank,
        // nothing is toasted or copied.
        String code = inviteCodeText.getText().toString().trim();
        if (!TextUtils.isEmpty(code)) {
            ToastUtils2.show(this,"邀请码复制成功");
            DeviceInfoUtils.copyToClipboard(this,code);
        }
    }

    private void openAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        // initView must come before reloadUserInfo so the callback finds bound views; onResume
        // then shows the cached profile, and the fetch callback redraws it when it finishes.
        initView();
        reloadUserInfo();
    }

    private void reloadUserInfo() {
        // On success the callback calls refreshUser, which rereads the cached USER_INFO rather
        // than receiving data from the callback.
        new UserService().fetchUserInfo(this, false,
                new UserService.UserInfoCallback() {
            @Override
            public void onUserInfoLoaded() {
                refreshUser(MineActivity.this);
            }
        });
    }

    /**
     * Static entry point that forwards to the instance's loadUserInfo; the fetch callback reaches
     * the page through it.
     */
    public static void refreshUser(MineActivity act) {
        act.loadUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rerunning on each resume picks up any change to the cached USER_INFO made while another
        // screen was in front.
        loadUserInfo();
    }

    /**
     * 检测版本
     */
    private void checkUpdate() {
        try {
            // Both callbacks dismiss this loading dialog before doing anything else.
            LoadingDialog.show(this,"");
            DisplayDataService.getInstance().checkUpdateTips(this,
                    new DisplayDataService.UpdateTipsCallback() {
                @Override
                public void onUpdateTipsLoaded(UpdateTipsInfo tipsInfo) {
                    LoadingDialog.dismiss();
                    // A null result shows a toast and stops.
                    if(tipsInfo==null){
                        ToastUtils2.show(AppAplication.getInstance(), "");
                        return;
                    }
                    try {
                        // Only a type equal to update opens the dialog; any other type, null
                        // included, returns without a message.
                        if(!"update".equals(tipsInfo.getType())){
                            return;
                        }
                        HomeInformationDialog dialog = new HomeInformationDialog(MineActivity.this);
                        dialog.setUpdateInfo(tipsInfo);
                        dialog.show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                @Override
                public void onUpdateFailed() {
                    LoadingDialog.dismiss();
                    ToastUtils2.show(AppAplication.getInstance(), "");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Login is inferred from the shown nickname, not from the token: showUserInfo sets it and
     * showLoggedOut clears it. A cached user with a blank nickname therefore counts as logged out,
     * and the user row would open LoginActivity.
     */
    private boolean isLoggedIn() {
        String name = nameText.getText().toString().trim();
        if (!"".equals(name)) {
            return true;
        }
        return false;
    }

    private void showUserInfo(UserInfo userInfo) {
        Glide.with(this).load(userInfo.getHeadimgurl()).into(headImage);
        nameText.setText(userInfo.getNickname());
        // The invite code and copy button change only when a code is present; otherwise they keep
        // what was shown before.
        if (!TextUtils.isEmpty(userInfo.getInvitecode())) {
            inviteCodeText.setText(userInfo.getInvitecode());
            copyText.setVisibility(View.VISIBLE);
        }
        // A parsed user always gets a visible badge, with the image chosen by isVip.
        vipTag.setVisibility(View.VISIBLE);
        if (userInfo.isVip()) {
            vipTag.setImageResource(R.drawable.ic_user_vip);
        } else {
            vipTag.setImageResource(R.drawable.ic_user_unvip);
        }
        inviteLayout.setVisibility(View.GONE);
        settingText.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the views that showUserInfo sets and empties nameText so isLoggedIn returns false;
     * inviteCodeText keeps its text, but the copy button is hidden.
     */
    private void showLoggedOut() {
        headImage.setImageResource(R.drawable.ic_default_userhead);
        nameText.setText("");
        vipTag.setVisibility(View.GONE);
        vipTag.setImageResource(R.drawable.ic_user_unvip);
        copyText.setVisibility(View.GONE);
        inviteLayout.setVisibility(View.GONE);
        settingText.setVisibility(View.GONE);
    }

    private void loadUserInfo() {
        // Falls back to the logged-out look on three paths: no cached JSON, a parsed user without
        // a token, or any exception from the cast, the parse or the rendering. For example, a
        // cached value holding only a nickname and no token shows the logged-out page.
        String userJson = "";
        try {
            userJson = (String) SpUtils.get(
                    AppAplication.getInstance(), "USER_INFO", "");
            if (TextUtils.isEmpty(userJson)) {
                showLoggedOut();
                return;
            }
            UserInfo userInfo = JSON.parseObject(userJson, UserInfo.class);
            String token = userInfo.getToken();
            if (TextUtils.isEmpty(token)) {
                showLoggedOut();
                return;
            }
            showUserInfo(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
            showLoggedOut();
        }
    }

    /**
     * activity的标准回调
     * @param requestCode 请求值，通过它可以判断返回的是哪个请求
     * @param resultCode 结果值，通过它判断处理结果
     * @param data 返回内容
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with non-null data is handled, so the login screen opened with code 201
        // must return both for the QR page to open.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 201:
                    openQrcode();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Branches are matched by view id. The verupdate, followGzh, taskVip and homePageDiy rows
        // first drop repeated taps through isRepeatAction, while most other rows act at once.
        switch (v.getId()) {
            case R.id.setting:
                openSettings();
                break;
            case R.id.feekback_ly:
                openFeedback();
                break;
            case R.id.about_ly:
                openAbout();
                break;
            case R.id.userRule_ly:
                openUserRule();
                break;
            case R.id.back_ly:
                finish();
                break;
            case R.id.privacy_ly:
                openPrivacy();
                break;
            case R.id.privacy_collection_ly:
                // The policy list rows reuse openPolicy, each with its own fixed type label.
                openPolicy("个人信息收集清单");
                break;
            case R.id.third_party_sharing_ly:
                openPolicy("第三方信息共享清单");
                break;
            case R.id.vipDetailLy:
                openVipDetail();
                break;
            case R.id.activate_code_ly:
                openInviteCode();
                break;
            case R.id.copyTextTv:
                copyInviteCode();
                break;
            case R.id.adset_ly:
                openAdSwitch();
                break;
            case R.id.verupdate_ly:
                if (DeviceInfoUtils.isRepeatAction(v.getId())) {
                    return;
                }
                checkUpdate();
                break;
            case R.id.followGzhLy:
                if (DeviceInfoUtils.isRepeatAction(v.getId())) {
                    return;
                }
                try {
                    // Exceptions from WxLoginHelper are caught and only logged, so a failure there
                    // does not crash the page.
                    WxLoginHelper.followOfficialAccount(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.taskVipLy:
                if (DeviceInfoUtils.isRepeatAction(v.getId())) {
                    return;
                }
                startActivity(new Intent(this, TaskVipListActivity.class));
                break;
            case R.id.homePageDiyLy:
                if (DeviceInfoUtils.isRepeatAction(v.getId())) {
                    return;
                }
                startActivity(new Intent(this, HomeMenuSpecificActivity.class));
                break;
            case R.id.user_ly:
                // This row's repeat-tap check lives inside onUserClick.
                onUserClick(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The ad helper is released before super.onDestroy. The null check covers an initView
        // whose setup threw, and any exception is logged so that super still runs.
        try {
            if (expressAdHelper != null) {
                expressAdHelper.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
