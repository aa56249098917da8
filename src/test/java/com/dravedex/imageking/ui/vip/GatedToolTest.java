/*
 * Drives the compress screen's start button through the VIP gate under Robolectric, against a
 * fresh test API server per test. openTool writes a small PNG into app storage and opens the
 * screen on it. startAndGetVipDialog taps start and waits for the gate's dialog, and nextStarted
 * pops the next activity the screen launched. A signed-out user has each of the dialog's three
 * buttons checked against the screen it opens. A signed-in user is refused once, is then made VIP
 * on the server only, and the next start leads to a preview of a real output file.
 */
package com.dravedex.imageking.ui.vip;

import static com.dravedex.imageking.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dravedex.imageking.R;
import com.dravedex.imageking.TestApp;
import com.dravedex.imageking.dialog.VipStateDialog;
import com.dravedex.imageking.ui.compress.CompressActivity;
import com.dravedex.imageking.ui.gzh.TaskVipListActivity;
import com.dravedex.imageking.ui.preview.ImgPreviewActivity;
import com.dravedex.imageking.ui.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.ApiServer;
import server.TestServer;

/** J27: a gated tool (single compress) behind the VIP gate. */
@RunWith(RobolectricTestRunner.class)
public class GatedToolTest {

    /**
     * Replaced in every setUp; the second test flips the signed-in user's VIP flag on it.
     */
    private ApiServer server;
    private CompressActivity tool;

    @Before
    public void setUp() throws Exception {
        server = TestServer.fresh();
        // The last tap is reset here and again before every start tap, because the tests tap start
        // several times in quick succession.
        TestApp.forgetLastTap();
    }

    private void openTool() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gate.png");
        // A 60×40 solid blue bitmap saved as a lossless PNG gives the tool a readable input file.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompressActivity.class);
        // The screen takes its input path from the "data" extra. The preview it starts carries its
        // output under the same key, which the second test checks.
        intent.putExtra("data", image.getPath());
        tool = Robolectric.buildActivity(CompressActivity.class, intent).setup().get();
    }

    /** Taps the tool's start; the gate answers with the VIP dialog. */
    private Dialog startAndGetVipDialog() {
        TestApp.forgetLastTap();
        tool.findViewById(R.id.start_ly).performClick();
        // Both halves are needed: a dialog from an earlier tap may still be the latest one, but
        // only a showing VipStateDialog counts.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VipStateDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private String nextStarted() {
        Intent next = shadowOf(tool).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call sees the following
        // launch, and null means none is left.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void aSignedOutUserGetsTheVipDialogWhoseButtonsLeadOn() throws Exception {
        openTool();
        startAndGetVipDialog().findViewById(R.id.toLoginTv).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());
        startAndGetVipDialog().findViewById(R.id.ok_ly).performClick();
        assertEquals(VipDetailActivity.class.getName(), nextStarted());
        startAndGetVipDialog().findViewById(R.id.getFeeTipsTv).performClick();
        assertEquals(TaskVipListActivity.class.getName(), nextStarted());
        // Each button launched exactly one screen; null here shows that no extra launch is queued.
        assertNull(nextStarted());
    }

    @Test
    public void aUserMadeVipOnTheServerRunsTheTool() throws Exception {
        String token = TestApp.signIn("gate");
        openTool();
        // The refused run is closed without choosing anything, so nothing may have been started.
        startAndGetVipDialog().dismiss();
        assertNull(nextStarted());

        // Only the server's flag changes, so the tap below passes the gate only if the app reads
        // the user's state from the server again.
        server.setVip(token, true);
        TestApp.forgetLastTap();
        tool.findViewById(R.id.start_ly).performClick();
        waitFor(() -> shadowOf(tool).peekNextStartedActivity() != null);
        Intent preview = shadowOf(tool).getNextStartedActivity();
        assertEquals(ImgPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview's "data" extra must name a file that exists on disk.
        assertTrue(new File(preview.getStringExtra("data")).isFile());
    }
}
