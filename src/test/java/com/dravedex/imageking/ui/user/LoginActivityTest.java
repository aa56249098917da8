/*
 * Exercises LoginActivity's sign-in paths against a new test server with USER_INFO cleared before
 * each test. WeChat sign-in is driven by building the intent the open SDK would deliver and
 * launching WXEntryActivity with it. The second test checks the agreement tick gate and the QQ
 * path without a QQ app. The third has MyQrcodeActivity show, reset and save a QR code decoded
 * with ZXing, then feeds the old and new codes to a signed-out LoginActivity by EventBus event and
 * by scan result. storedToken is how every test tells who, if anyone, is signed in.
 */
package com.dravedex.imageking.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.R;
import com.dravedex.imageking.TestApp;
import com.dravedex.imageking.bean.MessageEvent;
import com.dravedex.imageking.ui.mine.MineActivity;
import com.dravedex.imageking.ui.mine.MyQrcodeActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.SpUtils;
import com.dravedex.imageking.wxapi.WXEntryActivity;
import com.dravedex.imageking.wxapi.WxConstants;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.login.UserManager;
import server.ApiServer;
import server.TestServer;

/**
 * Sign-in (J21): WeChat through the answer the WeChat app sends back, QQ without a QQ app, and the
 * quick code of another signed-in device's QR.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestServer.fresh();
        app = RuntimeEnvironment.getApplication();
        // Clearing USER_INFO starts each test signed out, so storedToken returns "" until a
        // sign-in writes the user JSON.
        SpUtils.put(app, "USER_INFO", "");
    }

    private static String storedToken() {
        String json = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");
        // An empty value means signed out; otherwise the token field of the stored user JSON is
        // returned.
        return json.isEmpty() ? "" : JSON.parseObject(json).getString("token");
    }

    /** The intent by which the WeChat app hands its answer to WXEntryActivity (the open SDK's channel). */
    private Intent fromWeChat(SendAuth.Resp resp) {
        Bundle bundle = new Bundle();
        // The response's fields go into the bundle by the SDK's own toBundle, so WXEntryActivity
        // reads them back as a SendAuth answer.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        // The content names the app id from WxConstants, in the form the WeChat app's answer
        // takes.
        args.content = "weixin://sendresp?appid=" + WxConstants.appId;
        args.bundle = bundle;
        // send returns true only when it started the target activity, so the started intent taken
        // next is the one the SDK built; asserting here keeps a failed send from showing up later
        // as a null intent.
        assertTrue(MMessageActV2.send(app, args));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void weChatAnswer_signsIn_andMineShowsTheUser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // hock_ly ticks the agreement; without it the WeChat button only shows a reminder toast,
        // as the next test checks.
        login.findViewById(R.id.hock_ly).performClick();
        login.findViewById(R.id.wxLogBtn).performClick();   // no WeChat app here: the SDK sends nothing

        SendAuth.Resp resp = new SendAuth.Resp();
        // A successful answer (errCode 0) carrying a code; the login screen finishing is the sign
        // that WXEntryActivity completed the sign-in.
        resp.errCode = 0;
        resp.code = "wx-code-1";
        resp.state = app.getPackageName();
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup();
        TestApp.waitFor(login::isFinishing);

        // The stored token must belong to a server user, and MineActivity must then show that
        // user's nickname and the setting entry.
        String token = storedToken();
        ApiServer.User user = server.user(token);
        assertEquals(token, user.token);
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertEquals(user.nickname, ((TextView) mine.findViewById(R.id.userName)).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.setting).getVisibility());
    }

    @Test
    public void signInNeedsTheAgreementTick_andQqWithoutTheQqAppSaysSo() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestApp.forgetLastTap();
        login.findViewById(R.id.wxLogBtn).performClick();
        // Without the agreement tick, the WeChat button only shows this toast and starts no
        // sign-in.
        assertEquals("请先勾选已阅读并同意用户协议和隐私政策!", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.hock_ly).performClick();
        login.findViewById(R.id.qqLoginBtn).performClick();
        // With the tick, QQ without a QQ app installed reports so in a toast, the screen stays
        // open and no token is stored.
        assertEquals("QQ client not installed", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", storedToken());
    }

    private static String decodeQr(Bitmap bitmap) throws Exception {
        // ZXing needs the pixels as one ARGB int array, row by row, with stride equal to the
        // width.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns luminance into black and white; decode throws when no QR code is
        // found, which fails the calling test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void myQr_isMadeResetAndSaved_andItsCodeSignsInAsItsOwner() throws Exception {
        String owner = TestApp.signIn("qr-owner");
        MyQrcodeActivity qr = Robolectric.buildActivity(MyQrcodeActivity.class).setup().get();
        ImageView qrView = qr.findViewById(R.id.qrCode_iv);
        TestApp.waitFor(() -> qrView.getDrawable() != null);
        String oldCode = decodeQr(((BitmapDrawable) qrView.getDrawable()).getBitmap());
        // The code shown on screen is exactly the owner's qrKey on the server.
        assertEquals(server.user(owner).qrKey, oldCode);

        // righttx_ly resets the code behind a confirm dialog; the wait needs both the server key
        // to change and the success toast, then the same ImageView is decoded again to check it
        // shows the new key.
        qr.findViewById(R.id.righttx_ly).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_ly).performClick();
        TestApp.waitFor(() -> !server.user(owner).qrKey.equals(oldCode) && "重置二维码成功!".equals(ShadowToast.getTextOfLatestToast()));
        String newCode = decodeQr(((BitmapDrawable) qrView.getDrawable()).getBitmap());
        assertEquals(server.user(owner).qrKey, newCode);

        // Saved as a picture, which holds the same code.
        File saved = new File(DeviceInfoUtils.getPicturesDirPath() + "/image/");
        // The loading dialog is captured while it is still up, so waiting for it to close means
        // the picture has been written.
        qr.findViewById(R.id.savely).performClick();
        Dialog saving = ShadowDialog.getLatestDialog(); // the loading dialog, up until the picture is written
        TestApp.waitFor(() -> !saving.isShowing());
        // Exactly one file is expected in the image folder, so the folder must hold nothing else
        // when the test starts.
        assertEquals(1, saved.list().length);
        assertEquals(newCode, decodeQr(BitmapFactory.decodeFile(saved.listFiles()[0].getPath())));

        // Another device: signed out, it gets the codes as the "qrcode_login" event or a scan result.
        // The old code is refused.
        SpUtils.put(app, "USER_INFO", "");
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        // The old code, delivered as the "qrcode_login" event, is refused with a toast and leaves
        // no token stored.
        EventBus.getDefault().post(new MessageEvent("qrcode_login", oldCode));
        TestApp.waitFor(() -> "Unknown quick-login code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", storedToken());
        first.pause().stop().destroy();

        // A screen asks for a sign-in (UserManager); the scanned code answers it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Opening LoginActivity through UserManager for a result gives the intent that marks it as
        // a screen asked to return a result; the second LoginActivity is built from that intent.
        UserManager.openLoginForResult(host, 201);
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
        // A scan result is delivered straight through onActivityResult with REQUEST_CODE_SCAN and
        // the new code as the SCAN_RESULT extra.
        second.onActivityResult(LoginActivity.REQUEST_CODE_SCAN, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", newCode));
        TestApp.waitFor(second::isFinishing);
        // The new code signs in as its owner, and the screen returns RESULT_OK with "success" to
        // the screen that asked for it.
        assertEquals(owner, storedToken());
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        assertEquals("success", shadowOf(second).getResultIntent().getStringExtra("result"));
    }
}
