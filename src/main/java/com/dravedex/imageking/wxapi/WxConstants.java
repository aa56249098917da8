/*
 * Public static, non-final settings that both entry activities read when they create the SDK API
 * and build the subscribe message.
 */
package com.dravedex.imageking.wxapi;

public class WxConstants {
    public static String appId = "YOUR_WECHAT_APP_ID";
    public static String secret = "";
    public static String officialAccountUrl = "https://www.sample.example/h5_gongzhonghao.html";
    public static String subscribeButtonText = "点击关注公众号";
    public static String subscribeTemplateId = "";
}
