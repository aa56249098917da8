/*
 * Opens the free-VIP task list against a fresh test server and checks the three tasks it shows. It
 * then checks what each button does: the support task's dialog copies an id to the clipboard, the
 * review task's right button opens the code screen, and its middle button opens the picture picker
 * after a confirm dialog. Row texts are read by flattening each row's TextViews with
 * VipTestSupport.texts.
 */
package com.dravedex.imageking.ui.vip;

import static com.dravedex.imageking.ui.vip.VipTestSupport.texts;
import static com.dravedex.imageking.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.imageking.R;
import com.dravedex.imageking.TestApp;
import com.dravedex.imageking.ui.gzh.TaskVipListActivity;
import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import server.TestServer;

/** J25: the free-VIP tasks from the server, and their buttons (copy, the code screen, the picker). */
@RunWith(RobolectricTestRunner.class)
public class TaskVipListTest {

    @Before
    public void setUp() {
        TestServer.fresh();
        TestApp.forgetLastTap();
    }

    @Test
    public void tasksFromTheServerAndTheirButtons() {
        TaskVipListActivity activity = Robolectric.buildActivity(TaskVipListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcy_list);
        // The list fills asynchronously from the server, so the test waits until all three rows
        // are laid out before it reads them.
        waitFor(() -> list.getChildCount() == 3);
        // subList(0, 2) takes the first two TextViews of the row in layout order, which are the
        // title and the description.
        assertEquals(Arrays.asList("Rate the app", "Leave a review in the app market, then send a screenshot of it."),
                texts(list.getChildAt(0)).subList(0, 2));
        assertEquals("Share the poster", texts(list.getChildAt(1)).get(0));
        assertEquals("Contact support", texts(list.getChildAt(2)).get(0));

        // the support task: copy the support's WeChat id
        list.getChildAt(2).findViewById(R.id.rightBtnLy).performClick();
        Dialog copy = ShadowDialog.getLatestDialog();
        // Confirming the dialog writes the id, and the expected value comes from the test server's
        // data.
        copy.findViewById(R.id.ok_ly).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("sample_service", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the review task: the code screen
        TestApp.forgetLastTap();
        // The right button of the review row leads to the code screen, not the picker.
        list.getChildAt(0).findViewById(R.id.rightBtnLy).performClick();
        assertEquals(InviteCodeActivateActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the review task: reviewed, so a screenshot to pick
        TestApp.forgetLastTap();
        list.getChildAt(0).findViewById(R.id.midBtnLy).performClick();
        // The middle button first asks for confirmation in a dialog, and only its OK starts the
        // picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_ly).performClick();
        // The code screen's intent was already taken by the earlier getNextStartedActivity, so
        // this one is the picker's launch.
        assertEquals(PictureSelectorActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
