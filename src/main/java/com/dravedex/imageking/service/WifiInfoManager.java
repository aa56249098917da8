/*
 * Wraps WifiManager, ConnectivityManager and LocationManager calls for reading the current
 * connection (IP, BSSID, MAC), scanning, and adding and joining networks by SSID. A single
 * instance comes from getInstance, while the static helpers getWifiInfo and getConnectedBssid need
 * no instance. Joining a network goes from a connect method to createWifiConfiguration to
 * findConfiguredNetwork, which removes any saved entry with the same SSID before the new one is
 * added and enabled. Scan results reach callers through the ScanListener set by setScanListener,
 * not through the return value of scanWifi.
 */
package com.dravedex.imageking.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dravedex.imageking.AppAplication;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class WifiInfoManager {

    private static final String TAG = "WifiInfoManager";
    /**
     * Created lazily by getInstance; nothing in this class resets it.
     */
    public static WifiInfoManager instance;
    /**
     * Receives each list produced by scanWifi; if it is null, results are dropped.
     */
    private ScanListener scanListener;

    private WifiInfoManager() {
    }

    /**
     * @param context 上下文
     * @return 获取已经连接WiFi的BSSID
     */
    public static String getConnectedBssid(Context context) {
        String connectedBssid = null;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            List<ScanResult> scanResults = wifi.getScanResults();
            WifiInfo info = wifi.getConnectionInfo();
            if (scanResults == null || info == null) {
                return null;
            }
            for (int i = 0; i < scanResults.size(); i++) {
                ScanResult result = scanResults.get(i);
                if (result.BSSID != null && result.BSSID.equals(info.getBSSID())) {
                    connectedBssid = result.BSSID;
                }
            }
        }
        return connectedBssid;
    }

    /**
     * @return instance
     */
    public static WifiInfoManager getInstance() {
        // Double-checked creation: the unsynchronized test skips locking once the instance exists,
        // and the inner test stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (WifiInfoManager.class) {
                if (instance == null) {
                    instance = new WifiInfoManager();
                }
            }
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String getWlanMacFromInterfaces() {
        String macAddress = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (!"wlan0".equals(networkInterface.getName()) && !"eth0".equals(networkInterface.getName())) {
                    continue;
                }
                byte[] mac = networkInterface.getHardwareAddress();
                // 只看第一个 wlan0/eth0 接口
                if (mac == null || mac.length == 0) {
                    break;
                }
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                macAddress = buf.toString().toLowerCase(Locale.getDefault());
                break;
            }
        } catch (Throwable ignored) {
        }
        return macAddress;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    private String getMacFromWifiManager(Context context) {
        if (context == null) {
            return "";
        }
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                return wifiManager.getConnectionInfo().getMacAddress();
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * Builds a configuration for ssid and wraps the SSID and password in quotes, so Home becomes
     * "Home" with the quotes included. isHidden selects the security type: true gives a
     * hidden-SSID WPA-PSK entry that allows TKIP and CCMP, and false gives an open network with
     * key management NONE.
     */
    private WifiConfiguration createWifiConfiguration(Context context, String ssid, String password,
                                                      boolean isHidden) {

        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.allowedGroupCiphers.clear();
        wifiConfiguration.allowedKeyManagement.clear();
        wifiConfiguration.allowedPairwiseCiphers.clear();
        wifiConfiguration.allowedProtocols.clear();
        wifiConfiguration.SSID = "\"" + ssid + "\"";
        // As a side effect, a saved entry with the same SSID is removed from the system before the
        // new configuration is returned, so the caller's addNetwork replaces it.
        WifiConfiguration tempConfig = this.findConfiguredNetwork(context, ssid);
        if (tempConfig != null) {
            wifiManager.removeNetwork(tempConfig.networkId);
        }
        if (isHidden) {

            wifiConfiguration.preSharedKey = "\"" + password + "\"";
            wifiConfiguration.hiddenSSID = true;
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
        } else {
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        return wifiConfiguration;
    }

    /**
     * @param context 上下文
     * @return 连接的wifi信息
     */
    public static WifiInfo getWifiInfo(Context context) {
        WifiInfo wifiInfo = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
        }
        return wifiInfo;
    }

    /**
     * Returns the first saved network whose stored SSID equals ssid wrapped in quotes, or null.
     */
    private WifiConfiguration findConfiguredNetwork(Context context, String ssid) {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
        // Null while WiFi is off or the saved networks can't be read: then none matches
        if (wifiList == null) {
            return null;
        }
        for (WifiConfiguration c : wifiList) {
            if (c.SSID.equals("\"" + ssid + "\"")) {
                return c;
            }
        }
        return null;
    }

    /**
     * Returns true only when the permission is granted. From API 23, checkSelfPermission is called
     * through reflection, and any reflective failure counts as not granted; below API 23, the
     * package manager checks the permission against this app's own package name.
     */
    public boolean hasPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method checkSelfPermissionMethod = clazz.getMethod("checkSelfPermission",
                        String.class);
                int result = (int) checkSelfPermissionMethod.invoke(context, permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            } catch (Throwable ignored) {
                return false;
            }
        } else {
            int result = context.getPackageManager().checkPermission(permission,
                    context.getPackageName());
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param context 上下文
     * @description 关闭wifi
     */
    public void disableWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(false);
        }
    }

    /**
     * @param context 上下文
     * @param ssid
     * @description 连接无密码的wifi
     */
    public void connectOpenNetwork(Context context, String ssid) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The current network is disabled before the new entry is added. enableNetwork with true
        // then asks the system to connect to the new entry while disabling the others.
        wifiManager.disableNetwork(wifiManager.getConnectionInfo().getNetworkId());
        int networkId = wifiManager.addNetwork(createWifiConfiguration(context, ssid, "", false));
        wifiManager.enableNetwork(networkId, true);
    }

    /**
     * @param context 上下文
     * @param ssid
     * @param password
     * @description 用密码连接wifi
     */
    public void connectSecuredNetwork(Context context, String ssid, String password) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.disableNetwork(wifiManager.getConnectionInfo().getNetworkId());

        // Passing true here selects the WPA-PSK branch of createWifiConfiguration and marks the
        // SSID as hidden.
        int networkId = wifiManager.addNetwork(createWifiConfiguration(context, ssid, password, true));
        wifiManager.enableNetwork(networkId, true);
    }

    /**
     * @param context 上下文
     * @description 打开WiFi设置
     */
    public void openWifiSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * @param context 上下文
     * @description 获取ip地址
     * @return 获取ip地址
     */
    public String getIpAddress(Context context) {
        // Returns null when there is no WifiManager; otherwise returns the dotted form produced by
        // intToIp.
        String ipAddress = null;
        WifiInfo wifiInfo = getWifiInfo(context);
        if (wifiInfo != null) {
            ipAddress = intToIp(wifiInfo.getIpAddress());
        }
        return ipAddress;
    }

    /**
     * @param context 上下文
     * @description 获取mac地址
     * @return 获取mac地址
     */
    public String getMacAddress(Context context) {
        // Before API 23 the address comes from WifiManager. From API 23 the network interfaces are
        // tried first, and WifiManager is used only when they give null or empty text. A null
        // context returns "".
        if (context == null) {
            return "";
        }
        String macAddress;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            macAddress = getMacFromWifiManager(context);
        } else {
            macAddress = getWlanMacFromInterfaces();
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = getMacFromWifiManager(context);
            }
        }
        return macAddress;
    }

    /**
     * @param context 上下文
     * @description 把WIFI列表（ScanResult信息里包含SSID、BSSID、capabilities等信息）交给监听器
     * @return null
     */
    public List<ScanResult> scanWifi(Context context) {
        // Results go only to the listener, and the method always returns null. The listener gets
        // an empty list rather than null, because getScanResults never returns null.
        List<ScanResult> wifiList = getScanResults(context);
        if (this.scanListener != null) {
            this.scanListener.onScanResult(wifiList);
        }
        return null;
    }

    /**
     * WPA is tested before WEP, so any capabilities text containing WPA, including WPA2, reports
     * WPA. For example, "[WPA2-PSK-CCMP][ESS]" gives WPA, and "[ESS]" gives None, as does empty or
     * null text.
     */
    public String getEncryptionType(ScanResult scanResult) {
        String type = "None";

        String capabilities = scanResult.capabilities;
        if (TextUtils.isEmpty(capabilities)) {
            return type;
        }

        if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
            type = "WPA";
        } else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
            type = "WEP";
        }

        return type;
    }

    /**
     * @param context 上下文
     * @description 获取WIFI信息
     * @return 获取WIFI信息
     */
    public List<ScanResult> getScanResults(Context context) {
        // Uses the application context; a null list from WifiManager is replaced by a new empty
        // ArrayList.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults == null) {
            return new ArrayList<>();
        }
        return scanResults;
    }

    /**
     * Reads the address with the first octet in the lowest byte, so 0x0101A8C0 gives 192.168.1.1.
     * Masking each shifted value with 0xFF keeps every octet in 0 to 255 even when a negative int
     * is widened to long.
     */
    public String intToIp(long i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * @param context 上下文
     * @return 判断是否打开了定位
     */
    public boolean isLocationEnabled(Context context) {
        // True when either the GPS provider or the network provider is enabled.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    public boolean isWifiConnected(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();
        // Connectivity is consulted only when the WiFi state is WIFI_STATE_ENABLED; any other state
        // returns false.
        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netWorkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return netWorkInfo.isConnected();
        }
        return false;
    }

    /**
     * 判断本地WIFI模块是否可用且已打开
     *
     * @return true表示WIFI已打开
     */
    public boolean isWifiEnabled(Context context) {
        // Reads the state through the application instance, so the context argument is not used.
        // Any state other than WIFI_STATE_ENABLED, including the enabling state, gives false.
        WifiManager wifiManager = (WifiManager) AppAplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();
        //判断WIFI模块是否可用且已打开
        boolean enabled = WifiManager.WIFI_STATE_ENABLED == wifiState;
        return enabled;
    }

    /**
     * @param context 上下文
     * @description 打开wifi
     */
    public void enableWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Replaces any previous listener; passing null stops scanWifi from delivering results.
     */
    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    /**
     * @param context 上下文
     * @description 断开连接wifi
     */
    public void disconnectWifi(Context context) {
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).disconnect();
    }

    /**
     * Callback for scanWifi, called on the caller's thread with a list that is never null.
     */
    public interface ScanListener {
        void onScanResult(List<ScanResult> list);
    }

    public interface ConnectListener {
        void cancel();

        void onSuccess();
    }

}
