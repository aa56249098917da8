/*
 * Receives WeChat payment results. onCreate and onNewIntent pass each intent to the SDK, which
 * calls onResp. Only payment-type responses are handled: success posts a "reload_userinfo" event
 * through onPaySuccess and finishes, cancel shows a toast and finishes, and ERR_COMM only shows a
 * toast.
 */
package com.dravedex.imageking.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.bean.MessageEvent;
import com.dravedex.imageking.utils.ToastUtils2;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String TAG = "WXPayEntryActivity";
    private IWXAPI wxApi;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, WxConstants.appId);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() current before the new intent is parsed.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    // 请求回调
    @Override
    public void onReq(BaseReq baseReq) {
    }
    // 支付结果返回
    @Override
    public void onResp(BaseResp baseResp) {
        // Responses of any other type are ignored and leave the activity open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // 支付成功
                    onPaySuccess();
                    break;
                // Unlike the success and cancel cases, this case and the default case do not call
                // finish().
                case BaseResp.ErrCode.ERR_COMM:
                    ToastUtils2.show(AppAplication.getInstance(), "支付失败");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils2.show(AppAplication.getInstance(), "支付取消");
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
    private void onPaySuccess() {
        // 处理支付成功逻辑
        EventBus.getDefault().post(new MessageEvent("reload_userinfo", ""));
        finish();
    }
}
