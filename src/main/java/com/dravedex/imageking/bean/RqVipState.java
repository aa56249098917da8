/*
 * Carries two status values of different types, isvip as a string and isReward as an int, so
 * callers test them differently.
 */
package com.dravedex.imageking.bean;

/**
 * 注释：vip状态
 */
public class RqVipState {
    private String isvip;

    private int isReward;

    public int getIsReward() {
        return isReward;
    }

    public String getIsvip() {
        return isvip;
    }

    public void setIsReward(int isReward) {
        this.isReward = isReward;
    }

    public void setIsvip(String isvip) {
        this.isvip = isvip;
    }
}
