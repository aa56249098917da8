/*
 * Gates a feature behind login, a cached membership window and a server membership check, and
 * falls back to free ad chances or a membership dialog. attachActivity must run first, because it
 * creates the UserService and VipStateDialog that both run methods use. It also wires the dialog's
 * buttons to open the task list or membership detail screens. Both run methods read the stored
 * user through SpUtils, then check the application's runVip flag and its timestamp, and only after
 * that ask UserService asynchronously. release drops the activity and the UserService; after that
 * the server check is skipped and the dialog buttons open nothing.
 */
package com.dravedex.imageking.service;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.dialog.VipStateDialog;
import com.dravedex.imageking.ui.gzh.TaskVipListActivity;
import com.dravedex.imageking.ui.vip.VipDetailActivity;
import com.dravedex.imageking.utils.SpUtils;
import com.dravedex.imageking.wxapi.bean.UserInfo;

import ad.AdUtils;

public class VipGate {

    /**
     * These static accessors take the instance explicitly, and the anonymous callbacks below use
     * them to read the fields at callback time, so they see the effect of a later release.
     */
    public static Activity getActivity(VipGate vipGate) {
        return vipGate.activity;
    }

    public static VipStateDialog getVipDialog(VipGate vipGate) {
        return vipGate.vipDialog;
    }

    private Activity activity;

    private UserService payHelper;

    private VipStateDialog vipDialog;

    /**
     * Runs action when the user may use funcName. If there is no stored user, or the stored JSON
     * fails to parse, the token stays empty, and then either one free chance is spent or the
     * dialog is shown. If the stored user's token is empty, the method returns silently with
     * neither action nor dialog.
     */
    public void runIfLoggedIn(final Runnable action, String funcName) {

        // 1. 判断登录
        String token = "";
        try {
            String userJson = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");
            if (!TextUtils.isEmpty(userJson)) {
                UserInfo userInfo = com.alibaba.fastjson.JSON.parseObject(userJson, UserInfo.class);
                if (!TextUtils.isEmpty(userInfo.getToken())) {
                    token = userInfo.getToken();
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(token)) {
            if (AdUtils.hasFreeChance()) {
                AdUtils.consumeFreeChance();
                action.run();
            } else {
                // vipDialog is created only by attachActivity, so attachActivity must have been
                // called before this point is reached.
                vipDialog.refreshLoginTips();
                vipDialog.show();
                AnalyticsHelper.onVipDialogShown();
            }
            return;
        }

        // 2. 判断激励状态/会员状态
        // 如果激励未过期，直接 run
        try {
            if (AppAplication.getInstance().isRunVip()) {
                long lastTime = AppAplication.getInstance().getLastRunVipTime();
                long now = System.currentTimeMillis();
                // Cached membership lasts 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes from the
                // last positive check. For example, a check made 10 minutes ago gives 600,000 ms,
                // so action runs without a server call.
                if (now - lastTime < 30 * 60 * 1000) {
                    // 激励有效，直接 run
                    action.run();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 激励过期或没有，检查会员状态
        if (payHelper != null) {
            payHelper.checkVipState(activity, funcName, false, new UserService.VipStateCallback() {
                @Override
                public void onVipState(boolean vip) {
                    try {
                        if (vip) {
                            action.run();
                            // After a positive check, the four ad flags are switched off and the
                            // time is stored, which opens the 30-minute window tested above;
                            // action has already run by this point.
                            AppAplication.getInstance().setSplashOpen(false);
                            AppAplication.getInstance().setBannerOpen(false);
                            AppAplication.getInstance().setInsertOpen(false);
                            AppAplication.getInstance().setRewardOpen(false);
                            AppAplication.getInstance().setRunVip(true);
                            long now = System.currentTimeMillis();
                            AppAplication.getInstance().setLastRunVipTime(now);
                        } else {
                            // Clearing runVip makes later calls skip the cached window and ask the
                            // server again.
                            AppAplication.getInstance().setRunVip(false);
                            // 非会员，走原流程
                            if (AdUtils.hasFreeChance()) {
                                AdUtils.consumeFreeChance();
                                action.run();
                            } else {
                                getVipDialog(VipGate.this).refreshLoginTips();
                                getVipDialog(VipGate.this).show();
                                AnalyticsHelper.onVipDialogShown();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Follows the same flow as runIfLoggedIn, except that the free-chance path runs fallback
     * instead of action; cached or confirmed membership still runs action.
     */
    public void runIfLoggedInOrElse(final Runnable action, final Runnable fallback, String funcName) {

        // 1. 判断登录
        String token = "";
        try {
            String userJson = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");
            if (!TextUtils.isEmpty(userJson)) {
                UserInfo userInfo = com.alibaba.fastjson.JSON.parseObject(userJson, UserInfo.class);
                if (!TextUtils.isEmpty(userInfo.getToken())) {
                    token = userInfo.getToken();
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(token)) {
            if (AdUtils.hasFreeChance()) {
                AdUtils.consumeFreeChance();
                fallback.run();
            } else {
                vipDialog.refreshLoginTips();
                vipDialog.show();
                AnalyticsHelper.onVipDialogShown();
            }
            return;
        }

        // 2. 判断激励状态/会员状态
        // 如果激励未过期，直接 run
        try {
            if (AppAplication.getInstance().isRunVip()) {
                long lastTime = AppAplication.getInstance().getLastRunVipTime();
                long now = System.currentTimeMillis();
                if (now - lastTime < 30 * 60 * 1000) {
                    // 激励有效，直接 run
                    action.run();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 激励过期或没有，检查会员状态
        if (payHelper != null) {
            payHelper.checkVipState(activity, funcName, false, new UserService.VipStateCallback() {
                @Override
                public void onVipState(boolean vip) {
                    try {
                        if (vip) {
                            action.run();
                            AppAplication.getInstance().setSplashOpen(false);
                            AppAplication.getInstance().setBannerOpen(false);
                            AppAplication.getInstance().setInsertOpen(false);
                            AppAplication.getInstance().setRewardOpen(false);
                            AppAplication.getInstance().setRunVip(true);
                            long now = System.currentTimeMillis();
                            AppAplication.getInstance().setLastRunVipTime(now);
                        } else {
                            AppAplication.getInstance().setRunVip(false);
                            // 非会员，走原流程
                            if (AdUtils.hasFreeChance()) {
                                AdUtils.consumeFreeChance();
                                fallback.run();
                            } else {
                                getVipDialog(VipGate.this).refreshLoginTips();
                                getVipDialog(VipGate.this).show();
                                AnalyticsHelper.onVipDialogShown();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Must be called before either run method, since both use the UserService and dialog built
     * here; calling it again replaces them and ties them to the new activity.
     */
    public void attachActivity(Activity activity) {
        this.activity = activity;
        payHelper = new UserService();
        vipDialog = new VipStateDialog(activity);
        vipDialog.setListener(new VipStateDialog.VipStateListener() {
            @Override
            public void onGetFee() {
                // Opens the task list screen only while an activity is attached.
                if (getActivity(VipGate.this) != null) {
                    Intent gzhIntent = new Intent(getActivity(VipGate.this), TaskVipListActivity.class);
                    getActivity(VipGate.this).startActivity(gzhIntent);
                }
            }

            @Override
            public void onConfirm() {
                // After release clears activity, onConfirm does nothing either.
                if (getActivity(VipGate.this) != null) {
                    Intent intent = new Intent(getActivity(VipGate.this), VipDetailActivity.class);
                    getActivity(VipGate.this).startActivity(intent);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Leaves vipDialog in place. With payHelper null, the run methods still honour the 30-minute
     * cache and the free chances, but they never reach the server check.
     */
    public void release() {
        try {
            activity = null;
            payHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
