/*
 * Holds the account-cancellation state as one string, null until set.
 */
package com.dravedex.imageking.bean;

/**
 * 注释：账号注销状态
 */
public class RqCancelAccountState {
    private String state;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
