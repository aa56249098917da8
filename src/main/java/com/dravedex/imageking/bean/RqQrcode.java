/*
 * Wraps a single qrKey string with a getter and setter.
 */
package com.dravedex.imageking.bean;

public class RqQrcode {
    private String qrKey;

    public String getQrKey() {
        return qrKey;
    }

    public void setQrKey(String qrKey) {
        this.qrKey = qrKey;
    }
}
