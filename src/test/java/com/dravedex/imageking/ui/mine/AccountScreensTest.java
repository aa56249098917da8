/*
 * Drives MineActivity, SettingActivity, FeekbackActivity and AdSwitchActivity under Robolectric
 * against a fresh fake ApiServer. The tests check which screen each row starts, what reaches the
 * server and what is stored through SpUtils. setUp replaces the server and empties the stored
 * USER_INFO, so every test begins signed out. Tests that need a user call TestApp.signIn, which
 * returns the token the server records that user under. After a change, a screen is built again to
 * see what it reads back when it is created.
 */
package com.dravedex.imageking.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.R;
import com.dravedex.imageking.TestApp;
import com.dravedex.imageking.ui.gzh.TaskVipListActivity;
import com.dravedex.imageking.ui.specific.HomeMenuSpecificActivity;
import com.dravedex.imageking.ui.user.LoginActivity;
import com.dravedex.imageking.ui.user.SettingActivity;
import com.dravedex.imageking.ui.vip.InviteCodeActivateActivity;
import com.dravedex.imageking.ui.vip.VipDetailActivity;
import com.dravedex.imageking.ui.web.PolicyBrowserActivity;
import com.dravedex.imageking.utils.SpUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;
import server.TestServer;

/**
 * The Mine hub (J20), settings (J22), feedback and the personalised-ads switch (J26).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Handle on the fake server. Tests read the user records and the feedback list it keeps.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        // A new server for each test, so feedback or user states from an earlier test are never
        // counted.
        server = TestServer.fresh();
        // An empty USER_INFO stands for signed out. Signed out, both the account row and the
        // activation row lead to LoginActivity.
        SpUtils.put(AppAplication.getInstance(), "USER_INFO", "");
    }

    @Test
    public void mine_eachRowOpensItsScreen() throws Exception {
        // Maps each row's view id to the screen it must start. Each tap is followed at once by
        // popping the single intent it started, so a mismatch points at that row.
        Map<Integer, Class<?>> rows = new LinkedHashMap<>();
        rows.put(R.id.user_ly, LoginActivity.class);
        rows.put(R.id.activate_code_ly, LoginActivity.class);
        rows.put(R.id.feekback_ly, FeekbackActivity.class);
        rows.put(R.id.about_ly, AboutActivity.class);
        rows.put(R.id.vipDetailLy, VipDetailActivity.class);
        rows.put(R.id.taskVipLy, TaskVipListActivity.class);
        rows.put(R.id.homePageDiyLy, HomeMenuSpecificActivity.class);
        rows.put(R.id.privacy_collection_ly, PolicyBrowserActivity.class);
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // While signed out, the ad-settings row is hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.adset_ly).getVisibility());
        for (Map.Entry<Integer, Class<?>> row : rows.entrySet()) {
            mine.findViewById(row.getKey()).performClick();
            Intent started = shadowOf(mine).getNextStartedActivity();
            assertEquals(row.getValue().getName(), started.getComponent().getClassName());
        }

        // After signing in, a freshly built screen sends the settings button to SettingActivity
        // and the activation row to InviteCodeActivateActivity instead of to login.
        TestApp.signIn("mine-user");
        mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        mine.findViewById(R.id.activate_code_ly).performClick();
        assertEquals(InviteCodeActivateActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settings_cancelRequestReachesTheServer() throws Exception {
        String token = TestApp.signIn("to-cancel");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The userId view shows the token that signIn returned.
        assertEquals(token, ((TextView) setting.findViewById(R.id.userId)).getText().toString());

        setting.findViewById(R.id.righttx_ly).performClick();
        // The request reaches the server after the click returns, so the test polls until the
        // server's record for this token has cancelState "cancel".
        TestApp.waitFor(() -> "cancel".equals(server.user(token).cancelState));
    }

    @Test
    public void settings_logoutClearsTheUser() throws Exception {
        TestApp.signIn("to-log-out");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.logout_ly).performClick();
        // The default "x" separates a missing key from an empty one. The assertion requires that
        // logout leaves USER_INFO holding "".
        assertEquals("", SpUtils.get(AppAplication.getInstance(), "USER_INFO", "x"));
        assertTrue(setting.isFinishing());

        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // A Mine screen built after logout shows no user name.
        assertEquals("", ((TextView) mine.findViewById(R.id.userName)).getText().toString());
    }

    @Test
    public void feedback_emptyIsRefused_textReachesTheServer() {
        FeekbackActivity feedback = Robolectric.buildActivity(FeekbackActivity.class).setup().get();
        // With the input left empty, the tap only shows the refusal toast and sends nothing.
        feedback.findViewById(R.id.btn_ly).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedback.isEmpty());

        ((EditText) feedback.findViewById(R.id.input_et)).setText("The crop screen is slow");
        feedback.findViewById(R.id.btn_ly).performClick();
        // The screen finishes once the feedback is sent. After that, exactly one record must carry
        // both the typed text and the app's package name.
        TestApp.waitFor(feedback::isFinishing);
        assertEquals(1, server.feedback.size());
        assertEquals("The crop screen is slow", server.feedback.get(0).get("content"));
        assertEquals(AppAplication.getInstance().getPackageName(), server.feedback.get(0).get("packageName"));
    }

    /**
     * Returns the resource id that the ImageView's drawable was created from, so the tests can
     * tell which icon is showing.
     */
    private static int shownIcon(AdSwitchActivity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void adSwitch_keepsItsChoice() {
        AdSwitchActivity screen = Robolectric.buildActivity(AdSwitchActivity.class).setup().get();
        screen.findViewById(R.id.close_ly).performClick();
        // Choosing "close" stores "1" under "Individuation".
        assertEquals("1", SpUtils.get(AppAplication.getInstance(), "Individuation", ""));

        // A rebuilt screen reads the stored choice back: the close icon is on and the open icon is
        // off.
        screen = Robolectric.buildActivity(AdSwitchActivity.class).setup().get();
        assertEquals(R.drawable.ic_single_oval_on, shownIcon(screen, R.id.close_iv));
        assertEquals(R.drawable.ic_single_oval_off, shownIcon(screen, R.id.open_iv));

        screen.findViewById(R.id.open_ly).performClick();
        screen = Robolectric.buildActivity(AdSwitchActivity.class).setup().get();
        assertEquals(R.drawable.ic_single_oval_on, shownIcon(screen, R.id.open_iv));
        // After choosing "open", this only checks that the close icon is no longer the "on"
        // drawable.
        assertFalse(R.drawable.ic_single_oval_on == shownIcon(screen, R.id.close_iv));
    }
}
