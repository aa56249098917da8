/*
 * Checks the VIP centre against a fresh test server with a signed-in user. It covers the goods
 * grid and its spacing, the price line following the selection and the more-goods expansion. It
 * then runs the WeChat and Alipay payments, which the tests prove stay unpaid. The WeChat path
 * must pass the pay agreement dialog before any order goes out, and WeChat's answers are replayed
 * by starting WXPayEntryActivity with intents built by fromWeChat. Each payment test ends by
 * checking that the user is still non-VIP on the server and, for WeChat, also in the app's stored
 * USER_INFO.
 */
package com.dravedex.imageking.ui.vip;

import static com.dravedex.imageking.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dravedex.imageking.R;
import com.dravedex.imageking.TestApp;
import com.dravedex.imageking.dialog.PayProtocolDialog;
import com.dravedex.imageking.utils.DensityUtils;
import com.dravedex.imageking.utils.SpUtils;
import com.dravedex.imageking.wxapi.WXPayEntryActivity;
import com.dravedex.imageking.wxapi.WxConstants;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import server.ApiServer;
import server.TestServer;

/** J23: the VIP centre's goods and its two pay types, which end unpaid. */
@RunWith(RobolectricTestRunner.class)
public class VipDetailActivityTest {

    private ApiServer server;
    /**
     * Token of the user signed in by setUp, used to read that user's VIP flag back from the
     * server.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        server = TestServer.fresh();
        TestApp.forgetLastTap();
        token = TestApp.signIn("vip-detail");
    }

    private VipDetailActivity openWithGoods() {
        VipDetailActivity activity = Robolectric.buildActivity(VipDetailActivity.class).setup().get();
        RecyclerView goods = activity.findViewById(R.id.rcy_list);
        // The goods arrive asynchronously; three laid-out children mean the grid's first row is
        // bound.
        waitFor(() -> goods.getChildCount() == 3);
        return activity;
    }

    /**
     * Reads a view's current text by id, and throws ClassCastException if that view is not a
     * TextView.
     */
    private static String text(VipDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void goodsFromTheServerInThreeSpacedColumns() {
        VipDetailActivity activity = openWithGoods();
        RecyclerView goods = activity.findViewById(R.id.rcy_list);
        assertEquals(3, goods.getAdapter().getItemCount());
        assertEquals("1 month", VipTestSupport.texts(goods.getChildAt(0)).get(1));
        // Before any tap, the price line shows the price of the good selected by default.
        assertTrue(text(activity, R.id.payNumTextTv).contains("18.00"));

        // 15dp at the outer edges, 5dp on the inner sides: the middle column too
        GridLayoutManager grid = (GridLayoutManager) goods.getLayoutManager();
        // Converted with the app's dp2px so the expected pixels follow the test device's density.
        int outer = DensityUtils.dp2px(activity, 15f);
        int inner = DensityUtils.dp2px(activity, 5f);
        // The left column gets 15dp outside, the middle column 5dp on both sides, and the right
        // column 15dp outside again.
        assertEquals(outer, grid.getLeftDecorationWidth(goods.getChildAt(0)));
        assertEquals(inner, grid.getLeftDecorationWidth(goods.getChildAt(1)));
        assertEquals(inner, grid.getRightDecorationWidth(goods.getChildAt(1)));
        assertEquals(outer, grid.getRightDecorationWidth(goods.getChildAt(2)));

        // Selecting the second good moves the price line to that good's price.
        goods.getChildAt(1).performClick();
        assertTrue(text(activity, R.id.payNumTextTv).contains("98.00"));
        activity.findViewById(R.id.moreGoodsTv).performClick();
        // The more-goods link grows the list from three items to four.
        assertEquals(4, goods.getAdapter().getItemCount());
    }

    @Test
    public void weChatPayAfterTheAgreementEndsUnpaid() {
        VipDetailActivity activity = openWithGoods();
        activity.findViewById(R.id.wxPaySubmitLy).performClick();
        // not agreed yet: the agreement comes first; agreeing goes on to pay
        PayProtocolDialog agreement = (PayProtocolDialog) ShadowDialog.getLatestDialog();
        // While only the agreement is showing, no order may have reached the server.
        assertTrue(agreement.isShowing());
        assertTrue(server.payOrders.isEmpty());
        agreement.findViewById(R.id.ok_ly).performClick();
        // The order request is asynchronous, so the test waits until the server has recorded it.
        waitFor(() -> server.payOrders.size() == 1);
        Map<String, Object> order = server.payOrders.get(0);
        assertEquals("wx", order.get("pay_type"));
        // No good was tapped, so the order is for the good selected by default.
        assertEquals("1", order.get("goods_id"));

        // WeChat answers: the user left the payment
        Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(-2)).setup();
        // Error code -2 is the WeChat SDK's user-cancel code; it produces the cancel toast and
        // leaves the centre open.
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // even an answer of success only makes the centre re-read the user from the server
        Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(0)).setup();
        // Idling the main looper for two seconds lets delayed main-thread work after the success
        // answer run before the test waits for the centre to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(activity::isFinishing);
        // The order stays unpaid on the server even though the success answer closed the centre.
        assertEquals(false, order.get("paid"));
        assertFalse(server.user(token).vip);
        // The user JSON is read back from preferences, and its vip field is still false, so the
        // app did not take WeChat's answer as proof of payment.
        String stored = (String) SpUtils.get(RuntimeEnvironment.getApplication(), "USER_INFO", "");
        assertFalse(JSON.parseObject(stored).getBooleanValue("vip"));
    }

    @Test
    public void alipayEndsUnpaid() {
        VipDetailActivity activity = openWithGoods();
        // hock_ly is tapped before submit, so the order goes out without the agreement step of the
        // WeChat test.
        activity.findViewById(R.id.zfbPayLy).performClick();
        activity.findViewById(R.id.hock_ly).performClick();
        activity.findViewById(R.id.wxPaySubmitLy).performClick();
        // The failure toast is the sign that the Alipay attempt has returned, so the test waits
        // for it.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.payOrders.size());
        assertEquals("zfb", server.payOrders.get(0).get("pay_type"));
        assertEquals(false, server.payOrders.get(0).get("paid"));
        assertFalse(server.user(token).vip);
        // Unlike the WeChat success answer, a failure leaves the centre open.
        assertFalse(activity.isFinishing());
    }

    /** A pay answer as the WeChat app hands it to WXPayEntryActivity. */
    private static Intent fromWeChat(int errCode) {
        // The response goes into a Bundle through toBundle, and the message content, SDK version
        // and sender package are added as the other extras the entry activity receives.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The content carries the app's WeChat app id from WxConstants.
        String content = "weixin://sendresp?appid=" + WxConstants.appId;
        String sender = "com.tencent.mm";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
        intent.putExtras(extras);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", 1);
        intent.putExtra("_mmessage_appPackage", sender);
        // Built from the same content, SDK version 1 and sender package that the intent carries in
        // its other extras.
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 1, sender));
        return intent;
    }
}
