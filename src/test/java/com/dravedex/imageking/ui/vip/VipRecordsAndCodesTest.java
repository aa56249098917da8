/*
 * Exercises the code-entry screens and the VIP record lists against a fresh test server with a
 * signed-in user. send types a code, taps submit and waits for the server's refusal text as a
 * toast, then checks that the screen stayed open and the user stayed non-VIP. assertPages checks
 * server-side paging: the first page holds 20 rows, scrolling to the end loads the other 5, and
 * the 25th row shows the expected title. Records are seeded through VipTestSupport.addRecords,
 * while TestServer.failWith and answer switch the server between failing and normal replies.
 */
package com.dravedex.imageking.ui.vip;

import static com.dravedex.imageking.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.imageking.R;
import com.dravedex.imageking.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;
import server.TestServer;

/** J23, J24: the codes, which the server refuses, and the record lists, 20 rows a page. */
@RunWith(RobolectricTestRunner.class)
public class VipRecordsAndCodesTest {

    /**
     * Replaced in every setUp; the tests seed records on it and read the user's VIP flag back from
     * it.
     */
    private ApiServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = TestServer.fresh();
        TestApp.forgetLastTap();
        token = TestApp.signIn("vip-records");
    }

    private void send(Activity activity, String code, String refusal) {
        ((EditText) activity.findViewById(R.id.input_et)).setText(code);
        // Reset so that repeated submits on the same screen within one test each count as a new
        // tap.
        TestApp.forgetLastTap();
        activity.findViewById(R.id.btn_ly).performClick();
        // The refusal text comes from the server's reply, so the test waits for the toast rather
        // than for the click.
        waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(server.user(token).vip);
    }

    @Test
    public void codesAreRefusedWithTheServersMessage() {
        send(Robolectric.buildActivity(ActivationCodeActivity.class).setup().get(), "CARD-0001", "Invalid activation card");

        InviteCodeActivateActivity invite = Robolectric.buildActivity(InviteCodeActivateActivity.class).setup().get();
        // The invite screen starts in activity-code mode, and tapping invite_ly switches it to
        // invite codes, which the server refuses with a different text.
        send(invite, "2326", "Invalid activity code");
        invite.findViewById(R.id.invite_ly).performClick();
        send(invite, "ABC123", "Invalid invite code");
    }

    @Test
    public void aServerErrorOnACode_closesTheLoadingDialog() {
        InviteCodeActivateActivity invite = Robolectric.buildActivity(InviteCodeActivateActivity.class).setup().get();
        // From here on every request fails with status 500, for both code types.
        TestServer.failWith(500);
        // Each type button is tapped in turn, so the error path is checked for both code types.
        for (int type : new int[]{R.id.activity_ly, R.id.invite_ly}) {
            invite.findViewById(type).performClick();
            ((EditText) invite.findViewById(R.id.input_et)).setText("2326");
            TestApp.forgetLastTap();
            invite.findViewById(R.id.btn_ly).performClick();
            // Right after the tap the latest dialog is the loading one, and the wait shows that an
            // HTTP error still closes it.
            Dialog loading = ShadowDialog.getLatestDialog();
            waitFor(() -> !loading.isShowing());
        }
    }

    /** 25 records: the first page holds 20, scrolling to its end brings the other 5. */
    private RecyclerView assertPages(Activity activity, String lastRowTitle) {
        RecyclerView list = activity.findViewById(R.id.rcy_list);
        // Twenty rows make the first page; the other five arrive only once the last row is
        // reached.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        VipTestSupport.scrollUntil(list, 25);
        assertEquals(25, list.getAdapter().getItemCount());
        // Position 24 is the 25th row, which has a view holder only once it is laid out, so the
        // test waits before reading it.
        waitFor(() -> list.findViewHolderForAdapterPosition(24) != null);
        assertEquals(lastRowTitle, VipTestSupport.texts(list.findViewHolderForAdapterPosition(24).itemView).get(0));
        return list;
    }

    @Test
    public void payAndCardRecordsPage() {
        VipTestSupport.addRecords(server, token, "pay", 25);
        VipTestSupport.addRecords(server, token, "card", 25);
        // Each list shows its own field of record 25: the pay list shows the order number and the
        // card list shows the card number.
        assertPages(Robolectric.buildActivity(PayRecordListActivity.class).setup().get(), "订单号: order-25");
        assertPages(Robolectric.buildActivity(CardActiveListActivity.class).setup().get(), "卡号: card-25");
    }

    @Test
    public void activityAndInviteRecordsPage() {
        VipTestSupport.addRecords(server, token, "activity", 25);
        VipTestSupport.addRecords(server, token, "invite", 25);
        InviteActivityListActivity activity = Robolectric.buildActivity(InviteActivityListActivity.class).setup().get();
        // Activity code 1025 is 1000 plus the record number 25, as addRecords builds it.
        RecyclerView list = assertPages(activity, "活动码: 1025");
        list.scrollToPosition(0);
        // Back at the top, row 24 is recycled and has no holder, so the tab switch starts from the
        // top of the list.
        waitFor(() -> list.findViewHolderForAdapterPosition(24) == null);
        activity.findViewById(R.id.invite_tv).performClick();
        // The tab switch reloads the list, and the first row's text turning to the invite label
        // shows that the invite records replaced the activity ones.
        waitFor(() -> VipTestSupport.texts(list.getChildAt(0)).get(0).startsWith("昵称"));
        assertPages(activity, "昵称: user-25");
    }

    @Test
    public void aPageLostToTheNetworkIsAskedForAgain() {
        VipTestSupport.addRecords(server, token, "activity", 25);
        InviteActivityListActivity activity = Robolectric.buildActivity(InviteActivityListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcy_list);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // From here the next page request fails, and the list reports the failure with a toast.
        TestServer.failWith(0);
        list.scrollToPosition(19);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // The server answers normally again, but the lost page is asked for again only when the
        // last row is bound anew.
        TestServer.answer();
        // up to the top, so the last row is bound again on the way down
        list.scrollBy(0, -100000);
        // Once row 19 has left the screen, scrolling down again rebinds it and requests the page a
        // second time.
        waitFor(() -> list.findViewHolderForAdapterPosition(19) == null);
        assertPages(activity, "活动码: 1025");
    }
}
