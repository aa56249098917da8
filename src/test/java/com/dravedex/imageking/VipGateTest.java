/*
 * Tests VipGate.runIfLoggedIn, which either runs an action or shows a VipStateDialog instead. Each
 * test counts how often the action runs in runs, and reads Robolectric's latest dialog to see
 * whether the gate refused. The gate gets an activity through attachActivity before any run; one
 * test calls release while a server answer is still pending. The cases are: a signed-out user with
 * or without a free chance, a cached VIP state younger than half an hour, and an older one, which
 * the server decides and which rewrites AppAplication's run-VIP flag.
 */
package com.dravedex.imageking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

import com.dravedex.imageking.dialog.VipStateDialog;
import com.dravedex.imageking.service.VipGate;
import com.dravedex.imageking.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class VipGateTest {

    private ApiServer server;
    private VipGate gate;
    /**
     * JUnit makes a new instance per test, so the count starts at 0 in every test.
     */
    private int runs;

    @Before
    public void setUp() {
        server = TestServer.fresh();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        gate = new VipGate();
        gate.attachActivity(activity);
    }

    private void run() {
        // The action only counts its runs. "CropImageActivity" is passed as the screen name.
        gate.runIfLoggedIn(() -> runs++, "CropImageActivity");
    }

    private boolean vipDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Counts only a VipStateDialog that is still showing; a dismissed one or a dialog of
        // another type does not count.
        return dialog instanceof VipStateDialog && dialog.isShowing();
    }

    @Test
    public void signedOutUserGetsTheVipDialog_unlessAFreeChanceIsLeft_whichIsUsedOnce() {
        // With no sign-in in this test, the first run is refused.
        run();
        assertEquals(0, runs);
        assertTrue(vipDialogShown());

        // Dismissed first, so the next check reflects only the new run. One free chance then lets
        // exactly one run through, and the run after it is refused again.
        ShadowDialog.getLatestDialog().dismiss();
        SpUtils.put(AppAplication.getInstance(), "free_chance_count", 1);
        run();
        assertEquals(1, runs);
        assertFalse(vipDialogShown());
        run();
        assertEquals(1, runs);
        assertTrue(vipDialogShown());
    }

    @Test
    public void theVipDialogComingAfterTheScreenClosed_confirmsWithoutACrash() throws Exception {
        TestApp.signIn("closed-screen");
        run();
        // Released between the run and the server's answer. The dialog must still appear, and
        // tapping ok_ly must neither throw nor run the action.
        gate.release();
        TestApp.waitFor(this::vipDialogShown);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_ly).performClick();
        assertEquals(0, runs);
    }

    @Test
    public void aVipCheckedWithinHalfAnHourRunsWithoutAskingTheServer() {
        SpUtils.put(AppAplication.getInstance(), "USER_INFO", "{\"token\":\"unknown-to-the-server\"}");
        AppAplication.getInstance().setRunVip(true);
        // 29 minutes ago is inside the half hour. The stored token is unknown to the server, so
        // any server check would fail; runs reaching 1 at once shows the server was not asked.
        AppAplication.getInstance().setLastRunVipTime(System.currentTimeMillis() - 29 * 60 * 1000);
        run();
        assertEquals(1, runs);
    }

    @Test
    public void otherwiseTheServerDecides() throws Exception {
        String token = TestApp.signIn("gate-user");
        AppAplication.getInstance().setRunVip(true);
        // 31 minutes is past the half hour, so the server is asked. The new user is not VIP, so
        // the dialog shows and the run flag is cleared. After setVip, the next run passes and sets
        // the flag again.
        AppAplication.getInstance().setLastRunVipTime(System.currentTimeMillis() - 31 * 60 * 1000);
        run();
        TestApp.waitFor(this::vipDialogShown);
        assertEquals(0, runs);
        assertFalse(AppAplication.getInstance().isRunVip());

        ShadowDialog.getLatestDialog().dismiss();
        server.setVip(token, true);
        run();
        TestApp.waitFor(() -> runs == 1);
        assertTrue(AppAplication.getInstance().isRunVip());
    }
}
