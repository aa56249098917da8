/*
 * Each public method builds one open-SDK request, fills it and sends it through a new IWXAPI from
 * createApi, which registers WxConstants.appId before returning. No IWXAPI is kept between calls,
 * so every request registers again. The boolean result only says the request was handed over; the
 * WeChat app's answer arrives later and never as this return value.
 */
package com.dravedex.imageking.wxapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.dravedex.imageking.wxapi.bean.WxPayParams;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's requests to the WeChat app, through its open SDK. The WeChat app answers through
 * WXEntryActivity (sign-in, follow, share) and WXPayEntryActivity (pay). Each call returns
 * whether the SDK could hand the request to WeChat (false when WeChat is not installed).
 */
public class WxLoginHelper {

    private static IWXAPI createApi(Context context) {
        // The third argument turns on the SDK's signature check of the calling app.
        IWXAPI api = WXAPIFactory.createWXAPI(context, WxConstants.appId, true);
        api.registerApp(WxConstants.appId);
        return api;
    }

    public static boolean login(Activity activity) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat sends state back unchanged in the auth response, where it can be compared with
        // the package name.
        req.state = activity.getPackageName();
        return createApi(activity).sendReq(req);
    }

    public static boolean pay(Activity activity, WxPayParams params) {
        PayReq req = new PayReq();
        // The values are copied as the server sent them, because the server computed sign over
        // them.
        req.appId = params.getAppid();
        req.partnerId = params.getPartnerid();
        req.prepayId = params.getPrepayid();
        req.packageValue = params.getPackageValue();
        req.nonceStr = params.getNoncestr();
        req.timeStamp = params.getTimestamp();
        req.sign = params.getSign();
        return createApi(activity).sendReq(req);
    }

    /**
     * Asks the user to subscribe to the official account's message.
     */
    public static boolean followOfficialAccount(Activity activity) {
        SubscribeMessage.Req req = new SubscribeMessage.Req();
        req.scene = 1;
        req.templateID = WxConstants.subscribeTemplateId;
        return createApi(activity).sendReq(req);
    }

    public static boolean shareImage(Activity activity, Bitmap bitmap) {
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction tags the request so the response can be matched to it; the millisecond
        // suffix makes it differ between shares.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = message;
        // WXSceneSession sends the image to a chat rather than to Moments or favorites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        return createApi(activity).sendReq(req);
    }
}
