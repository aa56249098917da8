/*
 * Supplies ConfigApp's app-specific settings. It records the package name and channel in
 * ChannelUtils and returns no QQ, WeChat, ad-key, logo or splash-background settings. It also
 * reports a release build and opens MainActivity as the main screen.
 */
package com.dravedex.imageking;

import android.content.Context;
import android.content.Intent;

import com.dravedex.baselib.app.ConfigApp;
import com.dravedex.imageking.utils.DeviceInfoUtils;

import channel.ChannelUtils;
import config.AdKey;
import config.QqConfig;
import config.WxConfig;

/**
 * The Application of the manifest. Its ad, VIP and page state are ConfigApp's.
 */
public class AppAplication extends ConfigApp {

    public static AppAplication getInstance() {
        // The cast holds only while this class is the app's ConfigApp; otherwise it throws
        // ClassCastException.
        return (AppAplication) ConfigApp.Companion.getInstance();
    }

    @Override
    public void initCommonConfig(boolean isMainProcess) {
        // super runs first, so ConfigApp finishes its own setup before ChannelUtils gets the
        // package name and channel. This happens in every process, main or not.
        super.initCommonConfig(isMainProcess);
        ChannelUtils.init(getAppPackageName(), getChannelName());
    }

    @Override
    public QqConfig getQqConfig() {
        return null;
    }

    @Override
    public WxConfig getWxConfig() {
        return null;
    }

    @Override
    public AdKey getAdKey() {
        return null;
    }

    @Override
    public boolean getAppIsRelease() {
        return true;
    }

    @Override
    public Integer getAppLogoRes() {
        return null;
    }

    @Override
    public Integer getSplashBgRes() {
        return null;
    }

    @Override
    public String getAppPackageName() {
        return getPackageName();
    }

    /**
     * The store channel of this build, from the manifest's UMENG_CHANNEL meta-data ("" when none).
     */
    @Override
    public String getChannelName() {
        String channel = DeviceInfoUtils.getMetaDataValue(this, "UMENG_CHANNEL");
        return channel == null ? "" : channel;
    }

    @Override
    public void startMainActivity(Context context) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity, as when the
        // application itself starts the screen.
        context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
