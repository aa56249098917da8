/*
 * Drives the home-menu customizing screen under Robolectric against a new test server per test.
 * The first test hides a tile, shows that saving asks for VIP until the server marks the user VIP,
 * and then checks the JSON stored under "home_menu_list" and the MainActivity grid built from it.
 * The second stores a menu whose entries 9 to 11 carry other icon ids and checks both screens
 * still show the HomeMenuData icons. The third shows that reset stores the defaults with no
 * sign-in at all. Every test relies on setUp having opened the screen with its first row bound.
 */
package com.dravedex.imageking.ui.specific;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dravedex.imageking.MainActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.TestApp;
import com.dravedex.imageking.bean.HomeMenuBean;
import com.dravedex.imageking.dialog.CmTipsConfirmDialog;
import com.dravedex.imageking.dialog.VipStateDialog;
import com.dravedex.imageking.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;
import server.TestServer;

/** J19: the home menu is shown, hidden and saved by a VIP only; reset needs no VIP. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuSpecificActivityTest {

    private ApiServer server;
    private HomeMenuSpecificActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        // A new server for each test, so the signIn and setVip calls below act only on this test's
        // users.
        server = TestServer.fresh();
        activity = Robolectric.buildActivity(HomeMenuSpecificActivity.class).setup().get();
        list = activity.findViewById(R.id.rcy_list);
        // findViewHolderForAdapterPosition returns null until the row is laid out and bound, and
        // every test clicks inside the row at position 0, so setup waits for it.
        TestApp.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
    }

    /**
     * Reads back what the screen stored under "home_menu_list" and parses it as a list of
     * HomeMenuBean, the same form the save writes.
     */
    private static List<HomeMenuBean> saved() {
        return JSON.parseArray((String) SpUtils.get(com.dravedex.imageking.AppAplication.getInstance(),
                "home_menu_list", ""), HomeMenuBean.class);
    }

    @Test
    public void aHiddenTileIsSavedForAVip_refusedToAUserWhoIsNot_andTheHomeGridFollows() throws Exception {
        String token = TestApp.signIn("menu-user");
        // delLy flips the first tile's isShow to false in the adapter's data only; nothing is
        // stored yet, as the empty stored value checked after the refused save shows.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delLy).performClick();
        assertFalse(((SpecificAdapter) list.getAdapter()).getData().get(0).isShow());

        // righttx_ly is the save action; the signed-in user is not VIP yet, so a VipStateDialog
        // appears, storage stays empty and the screen stays open.
        activity.findViewById(R.id.righttx_ly).performClick();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VipStateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", SpUtils.get(activity, "home_menu_list", ""));
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        // Once the server marks the token VIP, the next tap on save stores the list and finishes
        // the screen.
        server.setVip(token, true);
        Thread.sleep(600);  // DeviceInfoUtils.isRepeatAction drops a second tap within 500 ms
        activity.findViewById(R.id.righttx_ly).performClick();
        TestApp.waitFor(activity::isFinishing);
        List<HomeMenuBean> menu = saved();
        // All 14 entries are saved, the hidden one included: hiding keeps the entry in the list
        // and only sets isShow to false.
        assertEquals(14, menu.size());
        assertFalse(menu.get(0).isShow());

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.rcy_list);
        // The home grid shows only visible entries, 14 minus the one hidden, so 13, and their
        // titles are HomeMenuData titles at indexes 1 to 13 (subList end is exclusive).
        TestApp.waitFor(() -> grid.getAdapter().getItemCount() == 13);
        List<String> titles = new ArrayList<>();
        for (HomeMenuBean bean : ((SpecificMenuAdapter) grid.getAdapter()).getData()) {
            titles.add(bean.getTitle());
        }
        assertEquals(HomeMenuData.getTitles().subList(1, 14), titles);
    }

    @Test
    public void aMenuSavedByAnEarlierBuildShowsTheIconOfEachTitle() {
        // that build listed the icons of entries 9 to 11 in another order
        List<HomeMenuBean> old = HomeMenuData.getAllMenus();
        // Entries 9, 10 and 11 get their icon ids in another order, so the stored JSON pairs those
        // titles with icons that are not theirs.
        old.get(9).setIcon(R.drawable.ic_home_menu_img_left_multicrop);
        old.get(10).setIcon(R.drawable.ic_home_item_left_rotate);
        old.get(11).setIcon(R.drawable.ic_home_menu_image_to_pdf);
        SpUtils.put(activity, "home_menu_list", JSON.toJSONString(old));

        HomeMenuSpecificActivity custom = Robolectric.buildActivity(HomeMenuSpecificActivity.class).setup().get();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.rcy_list);
        // Both screens read the stored list; the loop below checks all 14 positions of each
        // against HomeMenuData.getIcons(), so the swapped ids stored for 9 to 11 must not be what
        // is shown.
        TestApp.waitFor(() -> grid.getAdapter().getItemCount() == 14);
        for (List<HomeMenuBean> shown : List.of(((SpecificAdapter) ((RecyclerView) custom.findViewById(R.id.rcy_list))
                .getAdapter()).getData(), ((SpecificMenuAdapter) grid.getAdapter()).getData())) {
            for (int i = 0; i < 14; i++) {
                assertEquals(HomeMenuData.getIcons().get(i).intValue(), shown.get(i).getIcon());
            }
        }
    }

    @Test
    public void resetStoresTheDefaultsWithoutAskingForVip() {
        // A tile is hidden first so the reset has something to undo; no user is signed in, and the
        // screen finishes right after the dialog's ok with no wait, storing exactly the JSON of
        // the default menu.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delLy).performClick();
        activity.findViewById(R.id.resetTv).performClick();
        CmTipsConfirmDialog dialog = (CmTipsConfirmDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok_ly).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(JSON.toJSONString(HomeMenuData.getAllMenus()), SpUtils.get(activity, "home_menu_list", ""));
    }
}
