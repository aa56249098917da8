/*
 * Checks UserService and DisplayDataService against the local ApiServer, which TestServer.fresh
 * starts anew before each test. The signed-in user is kept as JSON under the SpUtils key
 * USER_INFO. Tests put a token there, call a service, then read the same key back through
 * storedUser to see what the service wrote. Every service answer arrives asynchronously, so each
 * test waits with TestApp.waitFor on a flag or AtomicReference that its callback sets.
 */
package com.dravedex.imageking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.dravedex.imageking.bean.SiteInfo;
import com.dravedex.imageking.bean.UpdateTipsInfo;
import com.dravedex.imageking.service.DisplayDataService;
import com.dravedex.imageking.service.UserService;
import com.dravedex.imageking.utils.SpUtils;
import com.dravedex.imageking.wxapi.bean.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.ApiServer;
import server.TestServer;

/** The app's own server calls (UserService, DisplayDataService) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    /**
     * The server's own state, read to compare what the app stored with what the server holds for a
     * token.
     */
    private ApiServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = TestServer.fresh();
        // A started plain Activity that serves as the Context for the services and SpUtils.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String storedUser() {
        // Returns the empty string when nothing is stored; the stale-token test waits for exactly
        // that.
        return (String) SpUtils.get(activity, "USER_INFO", "");
    }

    @Test
    public void aSignedInUserIsReadBackAndIsNotVip() throws Exception {
        // signIn already stores the whole user. Overwriting it with JSON that holds only the token
        // means the nickname and VIP state read below must have been written back by
        // fetchUserInfo.
        String token = TestApp.signIn("wx-code-1");
        SpUtils.put(activity, "USER_INFO", "{\"token\":\"" + token + "\"}");
        // A one-element array, so the callback lambda can set it.
        boolean[] loaded = {false};
        new UserService().fetchUserInfo(activity, false, () -> loaded[0] = true);
        TestApp.waitFor(() -> loaded[0]);
        UserInfo user = JSON.parseObject(storedUser(), UserInfo.class);
        assertEquals(server.user(token).nickname, user.getNickname());
        assertFalse(user.isVip());

        AtomicReference<Boolean> vip = new AtomicReference<>();
        // vip::set records the answer. Waiting for non-null tells "not answered yet" apart from a
        // false answer.
        new UserService().checkVipState(activity, "CompressActivity", false, vip::set);
        TestApp.waitFor(() -> vip.get() != null);
        assertFalse(vip.get());
    }

    @Test
    public void aTokenTheServerDoesNotKnowIsLoggedOut() {
        // A token the fresh server never issued. The test passes once the service clears USER_INFO
        // to the empty string and a toast has been shown.
        SpUtils.put(activity, "USER_INFO", "{\"token\":\"stale\"}");
        new UserService().fetchUserInfo(activity, false, null);
        TestApp.waitFor(() -> storedUser().isEmpty());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerSitesAndUpdateTipsComeFromTheServer() {
        AtomicReference<List<SiteInfo>> sites = new AtomicReference<>();
        // Both requests are in flight together, and the single wait below needs both answers.
        DisplayDataService.getInstance().loadBannerSites(sites::set);
        AtomicReference<UpdateTipsInfo> tips = new AtomicReference<>();
        DisplayDataService.getInstance().checkUpdateTips(activity, new DisplayDataService.UpdateTipsCallback() {
            @Override
            public void onUpdateTipsLoaded(UpdateTipsInfo tipsInfo) {
                tips.set(tipsInfo);
            }

            @Override
            public void onUpdateFailed() {
            }
        });
        TestApp.waitFor(() -> sites.get() != null && tips.get() != null);
        assertEquals(2, sites.get().size());
        assertTrue(sites.get().get(0).getUrl().startsWith("http://127.0.0.1:8360/"));
        assertEquals("showTips", tips.get().getType());
    }
}
