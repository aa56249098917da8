/*
 * A bean holding only the sign field, with its getter and setter.
 */
package com.dravedex.imageking.zfb;

/**
 * 注释：支付宝订单
 */
public class ZfbPayParams {
    private String sign;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
