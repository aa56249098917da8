/*
 * Robolectric tests that call utilities directly and check what they return or start: a
 * router-name database, handing an APK to the installer, asking for all-files access, and reading
 * Wi-Fi state, address and BSSID. Each test first sets the shadow system service, storage or file
 * state the call reads, then checks the returned value or the Intent it starts.
 */
package com.dravedex.imageking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.dravedex.imageking.service.WifiInfoManager;
import com.dravedex.imageking.ui.export.OutputListActivityTest;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.ManageStoragePermission;
import com.dravedex.imageking.utils.RouterDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Collections;

import kotlin.Unit;

/** Code that nothing in the app calls yet, doing what it says when called. */
@RunWith(RobolectricTestRunner.class)
public class LeafCodeTest {

    private final Context app = AppAplication.getInstance();

    @Test
    public void routerNamesAreStoredFoundRenamedAndDeleted() {
        RouterDbHelper routers = RouterDbHelper.getInstance();
        routers.copyAssetDbIfMissing(app);
        routers.openDatabase(app);
        // insertRouter returns the new row id as a long, cast to int for the update and delete
        // calls.
        int id = (int) routers.insertRouter("AA:BB:CC", "office");
        // Stored as AA:BB:CC but found as aa:bb:cc, so lookup by MAC ignores letter case.
        assertEquals("office", routers.findRouterName("aa:bb:cc"));
        // Update and delete each report one changed row for the single record.
        assertEquals(1, routers.updateRouter(id, 0, "lab"));
        assertEquals("lab", routers.queryRouterName("AA:BB:CC"));
        assertEquals(1, routers.deleteById(id));
        // A name no longer stored reads back as the empty string, not null.
        assertEquals("", routers.queryRouterName("AA:BB:CC"));
        // The main database is closed before the temporary one is opened on the same singleton
        // helper.
        routers.close();

        routers.openTempDatabase(app);  // its tmp folder under the storage root is made first
        routers.insertRouter("DD:EE", "home");
        assertEquals("home", routers.queryRouterName("DD:EE"));
        routers.close();
    }

    @Test
    public void anApkIsHandedToTheInstallerAsContent() throws Exception {
        OutputListActivityTest.forgetFileProviderRoots();
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The APK file is never created; only the started Intent is checked.
        DeviceInfoUtils.installApk(screen, new File(app.getFilesDir(), "update.apk"));
        Intent install = shadowOf(screen).getNextStartedActivity();
        // The installer gets a content Uri rather than a file path, with read access granted
        // through the Intent flag.
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void allFilesAccessIsAskedForWithItsRationale() {
        ShadowEnvironment.addExternalDir("external");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);  // not granted
        // Only create() here: register runs before start and resume, the window in which AndroidX
        // accepts activity-result registrations.
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).create();
        ManageStoragePermission permission = new ManageStoragePermission();
        permission.register(screen.get());
        screen.start().resume();
        permission.request(screen.get(), () -> Unit.INSTANCE);
        // Accepting the rationale dialog must start the system all-files access settings page for
        // a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> true);
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(screen.get()).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void wifiStateAndAddressAreRead() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfoManager manager = WifiInfoManager.getInstance();
        wifi.setWifiEnabled(false);
        assertFalse(manager.isWifiEnabled(app));
        wifi.setWifiEnabled(true);
        assertTrue(manager.isWifiEnabled(app));
        // The address is read low byte first: 0x1401A8C0 splits into C0, A8, 01, 14, that is 192,
        // 168, 1, 20.
        assertEquals("192.168.1.20", manager.intToIp(0x1401A8C0L));
    }

    @Test
    public void noBssidIsConnectedWhileNotAssociated_thoughNetworksAreInSight() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult inSight = new ScanResult();
        inSight.BSSID = "aa:bb:cc:dd:ee:ff";
        // A network is in the scan results but the device isn't associated with it, so no
        // connected BSSID is reported.
        shadowOf(wifi).setScanResults(Collections.singletonList(inSight));
        assertNull(WifiInfoManager.getConnectedBssid(app));
    }
}
