/*
 * Receives the responses WeChat sends back to the app. onCreate creates the SDK API object and
 * hands it the launching intent, and onNewIntent hands it each later one; the SDK then calls
 * onResp with the parsed response. onResp branches on the response type. A successful subscribe
 * consent sends a template message from a background thread. A successful login is forwarded as a
 * "wx_login" event on the default EventBus. A successful share shows a toast, and a mini-program
 * result is only logged. Each branch of onResp ends by finishing the activity.
 */
package com.dravedex.imageking.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.bean.MessageEvent;
import com.dravedex.imageking.utils.Logger;
import com.dravedex.imageking.utils.ToastUtils2;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static String logTag = "MicroMsg.WXEntryActivity";
    private IWXAPI wxApi;
    /**
     * Static nested class that holds the activity only through a WeakReference, so messages
     * waiting in the queue cannot keep a finished activity in memory.
     */
    public static class ActivityHandler extends Handler {
        private final WeakReference<WXEntryActivity> activityRef;
        public ActivityHandler(WXEntryActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
        }
    }
    private ActivityHandler handler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, WxConstants.appId, false);
        handler = new ActivityHandler(this);
        //设置配置，微信程序回调
        try {
            Intent intent = getIntent();
            // handleIntent parses the intent and invokes onReq or onResp on this activity. An
            // exception here is only printed, and the activity stays open.
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onNewIntent(Intent intent) {//App在运行时接收微信请求
        super.onNewIntent(intent);
        // setIntent keeps getIntent() returning the newest intent. Unlike in onCreate, an
        // exception from handleIntent here is not caught.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq baseReq) {
    }
    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(final BaseResp baseResp) {
        // The whole response is logged before any type check, so responses of unhandled types
        // still leave a trace.
        Logger.log("wxlog:", JSON.toJSONString(baseResp));
        if (baseResp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
            // Both a success code and a non-empty openId are required. Anything else only logs
            // errCode and errStr and then falls through to finish().
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK && !TextUtils.isEmpty(baseResp.openId)) {
                //订阅成功
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) baseResp;
                            String accessToken = WxApiClient.getAccessToken();
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("touser", subscribeMsgResp.openId);
                            map.put("template_id", subscribeMsgResp.templateID);
                            map.put("url", WxConstants.officialAccountUrl);
                            map.put("scene", subscribeMsgResp.scene);
                            map.put("title", WxConstants.subscribeButtonText);
                            Map<String, Object> contentMap = new HashMap<String, Object>();
                            contentMap.put("value", "就差一步! 扫码关注公众号，获取更多新奇手机玩法、免费实用app、视频教程");
                            contentMap.put("color", "");
                            Map<String, Object> dataMap = new HashMap<String, Object>();
                            dataMap.put("content", contentMap);
                            // Serialized shape: touser, template_id, url, scene, title, and
                            // data.content holding value and color. template_id and scene are
                            // copied unchanged from the response.
                            map.put("data", dataMap);
                            String json = JSON.toJSONString(map);
                            Logger.log("wxlog:", json);
                            WxApiClient.sendSubscribeMessage(json, accessToken);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            } else {
                Logger.log(logTag, "错误码2：" + baseResp.errCode + " 信息： " + baseResp.errStr);
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp miniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extraData = miniProgramResp.extMsg;
            Logger.log(logTag, "小程序分享：" + extraData);
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // A failed login shows a toast and returns early. The success path also ends at the
            // final finish() below.
            if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
                ToastUtils2.show(AppAplication.getInstance(), "微信一键登录失败!");
                finish();
                return;
            }
            try {
                SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                final String code = authResp.code;
                // The authorization code reaches EventBus subscribers under "wx_login". A failed
                // cast or post is printed and still ends in finish().
                EventBus.getDefault().post(new MessageEvent("wx_login", code));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // Only a successful share shows a toast. Other result codes finish silently at the end
            // of the method.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                ToastUtils2.show(AppAplication.getInstance(), "分享成功!");
                finish();
                return;
            }
        }
        this.finish();
    }

}
