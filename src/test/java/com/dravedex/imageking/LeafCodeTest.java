package com.dravedex.imageking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.dravedex.imageking.service.WifiInfoManager;
import com.dravedex.imageking.utils.RouterDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Code that nothing in the app calls yet, doing what it says when called. */
@RunWith(RobolectricTestRunner.class)
public class LeafCodeTest {

    private final Context app = AppAplication.getInstance();

    @Test
    public void routerNamesAreStoredFoundRenamedAndDeleted() {
        RouterDbHelper routers = RouterDbHelper.getInstance();
        routers.copyAssetDbIfMissing(app);
        routers.openDatabase(app);
        int id = (int) routers.insertRouter("AA:BB:CC", "office");
        assertEquals("office", routers.findRouterName("aa:bb:cc"));
        assertEquals(1, routers.updateRouter(id, 0, "lab"));
        assertEquals("lab", routers.queryRouterName("AA:BB:CC"));
        assertEquals(1, routers.deleteById(id));
        assertEquals("", routers.queryRouterName("AA:BB:CC"));
        routers.close();
    }

    @Test
    public void wifiStateAndAddressAreRead() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfoManager manager = WifiInfoManager.getInstance();
        wifi.setWifiEnabled(false);
        assertFalse(manager.isWifiEnabled(app));
        wifi.setWifiEnabled(true);
        assertTrue(manager.isWifiEnabled(app));
        assertEquals("192.168.1.20", manager.intToIp(0x1401A8C0L));
    }

    @Test
    public void noBssidIsConnectedWhileNotAssociated_thoughNetworksAreInSight() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult inSight = new ScanResult();
        inSight.BSSID = "aa:bb:cc:dd:ee:ff";
        shadowOf(wifi).setScanResults(Collections.singletonList(inSight));
        assertNull(WifiInfoManager.getConnectedBssid(app));
    }
}
