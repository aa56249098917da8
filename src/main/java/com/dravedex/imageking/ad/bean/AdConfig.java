/*
 * Holds ad-control settings as plain mutable state: a mode string and six int flags, each read and
 * written through a matching getter and setter with no checks or derived values. Until a setter
 * runs, the int fields read 0 and mode reads null, per Java field defaults.
 */
package com.dravedex.imageking.ad.bean;

/**
 * 注释：广告控制config
 */
public class AdConfig {
    /**
     * Nothing in this class limits which strings mode may hold or ties it to the int flags below.
     */
    private String mode;
    private int bannerOpen; // 开启banner
    private int rewardOpen; // 开启激励
    private int insertOpen; // 开启插屏广告
    private int splashOpen; // 开启开屏广告
    private int controlOpen; //开启广告控制
    private int isForeverVip; // 是否终身会员

    public int getBannerOpen() {
        return bannerOpen;
    }

    public int getControlOpen() {
        return controlOpen;
    }

    public int getInsertOpen() {
        return insertOpen;
    }

    public int getIsForeverVip() {
        return isForeverVip;
    }

    public String getMode() {
        return mode;
    }

    public int getRewardOpen() {
        return rewardOpen;
    }

    public int getSplashOpen() {
        return splashOpen;
    }

    public void setBannerOpen(int bannerOpen) {
        this.bannerOpen = bannerOpen;
    }

    public void setControlOpen(int controlOpen) {
        this.controlOpen = controlOpen;
    }

    public void setInsertOpen(int insertOpen) {
        this.insertOpen = insertOpen;
    }

    public void setIsForeverVip(int isForeverVip) {
        this.isForeverVip = isForeverVip;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setRewardOpen(int rewardOpen) {
        this.rewardOpen = rewardOpen;
    }

    public void setSplashOpen(int splashOpen) {
        this.splashOpen = splashOpen;
    }
}
