/*
 * End-to-end Robolectric tests of the home screen launched as the launcher would: the tile grid,
 * the server-fed banner and one-time notice, and the paths from a tile through storage permission
 * or all-files access to the gallery or folder chooser and on to a compression screen. Each test
 * calls TestServer.fresh() and adds an external volume, opens the screen through launch() and taps
 * tiles by title through tap(). The outside world is played by hand: permissions and app-op modes
 * are set, gallery picks are fed to the static result listener, and activity results are returned.
 * Preference keys such as storage_permission_denied_time carry state from one tap to the next.
 */
package com.dravedex.imageking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.imageking.bean.HomeMenuBean;
import com.dravedex.imageking.dialog.HomeInformationDialog;
import com.dravedex.imageking.dialog.PermissionTipsDialog;
import com.dravedex.imageking.ui.choosefile.ChooseFileActivity;
import com.dravedex.imageking.ui.compress.CompressActivity;
import com.dravedex.imageking.ui.compress.MultipleCompressActivity;
import com.dravedex.imageking.ui.preview.utils.GlideImageEngine;
import com.dravedex.imageking.ui.specific.HomeMenuData;
import com.dravedex.imageking.utils.SpUtils;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.dialog.PictureCustomDialog;
import com.luck.picture.lib.entity.LocalMedia;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.TestServer;

/**
 * J1: the home screen from the launcher, its grid, banner and notice; a tile through the storage
 * permission to the gallery and on to its tool screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The two storage permissions asked for together; also the set granted up front in the gallery
     * test.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        TestServer.fresh();
        ShadowEnvironment.addExternalDir("external");  // a device has one shared storage volume
    }

    /**
     * Resolving the launcher Intent first checks that the manifest makes MainActivity the launcher
     * entry; the screen is then built with that same Intent, and the wait ensures the grid has
     * data and laid-out children for tap to use.
     */
    private MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup();
        MainActivity activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.rcy_list);
        TestApp.waitFor(() -> grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > 0);
        return activity;
    }

    /** Taps the grid tile with this title. */
    private static void tap(MainActivity activity, String title) throws InterruptedException {
        // DeviceInfoUtils.isRepeatAction drops a tap on the same view id within 500 ms, PictureSelector
        // a second gallery within 800 ms
        Thread.sleep(900);
        RecyclerView grid = activity.findViewById(R.id.rcy_list);
        List<?> data = ((com.dravedex.imageking.ui.specific.SpecificMenuAdapter) grid.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            if (title.equals(((HomeMenuBean) data.get(i)).getTitle())) {
                // Scrolling first makes sure position i is laid out, since
                // findViewHolderForAdapterPosition returns null otherwise.
                grid.scrollToPosition(i);
                TestApp.waitFor(() -> true);
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
                TestApp.waitFor(() -> true);
                return;
            }
        }
        // No tile had that title, which fails the calling test.
        throw new AssertionError("no tile " + title);
    }

    @Test
    public void theLauncherOpensTheHomeScreen_withTheGridTheServersBannerAndItsNoticeOnce() {
        // Robolectric must have created the app's own Application class from the manifest.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppAplication);
        MainActivity activity = launch();

        RecyclerView grid = activity.findViewById(R.id.rcy_list);
        List<String> titles = new ArrayList<>();
        for (Object o : ((com.dravedex.imageking.ui.specific.SpecificMenuAdapter) grid.getAdapter()).getData()) {
            titles.add(((HomeMenuBean) o).getTitle());
        }
        // Tiles appear in exactly the order HomeMenuData lists them.
        assertEquals(HomeMenuData.getTitles(), titles);

        Banner<?, ?> banner = activity.findViewById(R.id.banner);
        TestApp.waitFor(() -> banner.getAdapter() != null);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(2, banner.getRealCount());  // stubs/server/data/banner.json

        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof HomeInformationDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Showing the notice stores its name, notice-1, under tips_is_been_show_name.
        assertEquals("notice-1", SpUtils.get(activity, "tips_is_been_show_name", ""));

        // "showTips" with space_show_time -1: once per app_name
        ShadowDialog.getLatestDialog().dismiss();
        // Clearing the latest dialog lets a null below prove the second launch showed none.
        ShadowDialog.reset();
        MainActivity again = launch();
        Banner<?, ?> banner2 = again.findViewById(R.id.banner);
        TestApp.waitFor(() -> banner2.getAdapter() != null);
        // One second of wall-clock time after the banner loads gives the notice time to appear, so
        // the null check isn't reached too early.
        long answered = System.currentTimeMillis() + 1000;  // the tip is asked for beside the banner
        TestApp.waitFor(() -> System.currentTimeMillis() > answered);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aGrantedTileOpensTheGallery_andThePickReachesItsToolScreen() throws Exception {
        // With storage already granted, the tile goes straight to the gallery with no permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);

        tap(activity, "单张压缩");
        Intent gallery = shadow.getNextStartedActivity();
        assertEquals(PictureSelectorActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery's static config must use the Glide engine and selection mode 1 for this
        // tile.
        PictureSelectionConfig config = PictureSelectionConfig.getInstance();
        assertTrue(PictureSelectionConfig.imageEngine instanceof GlideImageEngine);
        assertEquals(1, config.selectionMode);

        // An empty file is enough, since only its path is passed on.
        File picked = new File(activity.getFilesDir(), "picked.jpg");
        assertTrue(picked.createNewFile());
        LocalMedia media = new LocalMedia();
        media.setPath(picked.getPath());
        media.setRealPath(picked.getPath());
        // Calling the static listener plays the gallery's answer; the home screen must then start
        // CompressActivity with the path in data.
        PictureSelectionConfig.listener.onResult(new ArrayList<>(Arrays.asList(media)));

        Intent tool = shadow.getNextStartedActivity();
        assertEquals(CompressActivity.class.getName(), tool.getComponent().getClassName());
        assertEquals(picked.getPath(), tool.getStringExtra("data"));

        // The packing tile opens the gallery with mode 2 and up to 100 picks; two picks lead to
        // MultipleCompressActivity with both paths and IsPutPackZip set to 1.
        tap(activity, "图片打包");
        assertEquals(PictureSelectorActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, PictureSelectionConfig.getInstance().selectionMode);
        assertEquals(100, PictureSelectionConfig.getInstance().maxSelectNum);
        PictureSelectionConfig.listener.onResult(new ArrayList<>(Arrays.asList(media, media)));
        tool = shadow.getNextStartedActivity();
        assertEquals(MultipleCompressActivity.class.getName(), tool.getComponent().getClassName());
        assertEquals(Arrays.asList(picked.getPath(), picked.getPath()), tool.getStringArrayListExtra("data"));
        assertEquals("1", tool.getStringExtra("IsPutPackZip"));
    }

    /**
     * Sets the MANAGE_EXTERNAL_STORAGE app-op mode for this app's uid and package.
     */
    private static void setAllFilesAccess(int mode) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    @Test
    public void folderCompressAsksForAllFilesAccess_thenHandsTheFoldersImagesOn() throws Exception {
        setAllFilesAccess(AppOpsManager.MODE_DEFAULT);  // not granted yet
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);

        // MODE_DEFAULT leaves all-files access off, so the tile must show the rationale dialog
        // first.
        assertFalse(Environment.isExternalStorageManager());
        tap(activity, "文件夹压缩");
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> true);
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());

        // the user allows it in the system page and comes back
        setAllFilesAccess(AppOpsManager.MODE_ALLOWED);
        // Settings returns OK after the mode changed; the screen must recheck and open the folder
        // chooser in GetSaveDir mode.
        shadow.receiveResult(settings.intent, android.app.Activity.RESULT_OK, null);
        TestApp.waitFor(() -> true);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(ChooseFileActivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals("GetSaveDir", chooser.intent.getStringExtra("inType"));

        // A folder on external storage with two images and one text file; only the images may
        // reach the tool.
        File dir = new File(Environment.getExternalStorageDirectory(), "shots");
        assertTrue(dir.mkdirs());
        for (String name : new String[]{"a.jpg", "b.png", "notes.txt"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        // The chooser answers with code 200 and the folder path, trailing slash included, in data.
        shadow.receiveResult(chooser.intent, 200, new Intent().putExtra("data", dir.getPath() + "/"));
        Intent tool = shadow.getNextStartedActivity();
        assertEquals(MultipleCompressActivity.class.getName(), tool.getComponent().getClassName());
        List<String> paths = new ArrayList<>(tool.getStringArrayListExtra("data"));
        // Sorted before comparing since directory listing order isn't fixed; notes.txt must be
        // left out and dir_compress set to 1.
        paths.sort(null);
        assertEquals(Arrays.asList(new File(dir, "a.jpg").getPath(), new File(dir, "b.png").getPath()), paths);
        assertEquals("1", tool.getStringExtra("dir_compress"));
    }

    @Test
    public void allFilesAccessLeftOffInSettingsIsAskedForAgain_andTheCancelRemembered() throws Exception {
        setAllFilesAccess(AppOpsManager.MODE_DEFAULT);
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);

        tap(activity, "文件夹压缩");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> true);
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        // Coming back from settings without access brings the rationale back; its negative button
        // must store the refusal time.
        shadow.receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null);
        TestApp.waitFor(() -> true);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.waitFor(() -> true);
        assertTrue((Long) SpUtils.get(activity, "storage_permission_denied_time", 0L) > 0);
    }

    @Test
    public void aDeniedStoragePermissionIsRememberedForTwoDays() throws Exception {
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);

        tap(activity, "单张裁剪");
        PermissionTipsDialog tips = (PermissionTipsDialog) ShadowDialog.getLatestDialog();
        // Confirming the tips dialog makes the runtime request with code 102 for both storage
        // permissions.
        tips.findViewById(R.id.ok_ly).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));
        // Answering with both denied must store the denial time and show the dialog that points to
        // the settings page.
        activity.onRequestPermissionsResult(102, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        long denied = (Long) SpUtils.get(activity, "storage_permission_denied_time", 0L);
        assertTrue(denied > 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PictureCustomDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // within two days: the way to the settings page, no new prompt
        ShadowDialog.reset();
        // A tap inside the two-day window shows the settings dialog again and asks nothing, so the
        // last request stays the same object.
        tap(activity, "单张裁剪");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PictureCustomDialog);
        assertSame(request, shadow.getLastRequestedPermission());
        ShadowDialog.getLatestDialog().dismiss();

        // two days later it asks again
        SpUtils.put(activity, "storage_permission_denied_time", denied - 172800001L);
        // The stored time was moved back 172800001 ms, one more than two days of 172800000 ms, so
        // the window has passed and the tap must show the tips dialog again.
        ShadowDialog.reset();
        tap(activity, "单张裁剪");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionTipsDialog);
        assertTrue(dialog.isShowing());
    }
}
