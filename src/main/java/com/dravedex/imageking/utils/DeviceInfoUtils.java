/*
 * Static helpers that read device facts such as brand, IMEI, MAC, CPU, memory and storage, check
 * installed packages and permissions, use the clipboard, and build the app's folder paths.
 * getDeviceInfoJson and getDeviceSummary assemble their results from the smaller getters.
 * getMacAddress tries network interfaces before the Wi-Fi service. The folder getters switch at
 * Android 11 (R) between app-specific external folders and an imageking folder on shared storage,
 * and createAppDirs and createAppSubDirs build on getDcimDirPath. isRepeatAction and
 * isTapIntervalElapsed each keep static debounce state shared by every caller in the process.
 */
package com.dravedex.imageking.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.service.ImageShareHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class DeviceInfoUtils {
    /**
     * 创建应用程序的目录
     */
    public static void createAppDirs() {

        try {
            // Below Android 11 the DCIM path is a folder on shared external storage that may not
            // exist yet, so it is created here with any missing parents. From Android 11 on,
            // nothing is created. Exceptions are printed and swallowed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {

                // 如果目录不存在则创建目录
                File dir = new File(getDcimDirPath());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system installer on the APK. The content URI comes from
     * ImageShareHelper.getShareUri, and the read-grant flag lets the receiving activity open that
     * URI. startActivity is not guarded, so an exception from it propagates to the caller.
     */
    public static void installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(ImageShareHelper.getShareUri(context, apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Collects the name of each installed package the PackageManager reports, then tests
     * packageName for exact, case-sensitive membership. From Android 11 the list holds only
     * packages visible to this app, so a package that is installed but not visible reads as not
     * installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {


        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> packageNames = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从packages中将包名字逐一取出，压入packageNames list中
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                packageNames.add(packages.get(i).packageName);
            }
        }
        return packageNames.contains(packageName);//判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
    }

    /**
     * Time in milliseconds of the last call to isRepeatAction that was not judged a repeat.
     */
    private static long lastActionTime;
    /**
     * Action id recorded with lastActionTime; two calls count as a repeat only when their ids
     * match.
     */
    private static int lastActionId;
    /**
     * Window in milliseconds within which the same action id counts as a repeat.
     */
    private static int actionIntervalMs = 500;

    /**
     * Debounces one action id process-wide. The time and id are updated only when a call is not a
     * repeat, so the window runs from the last accepted call. Example: id 3 at t=1000 returns
     * false and records 1000. Id 3 at t=1300 returns true (300 < 500). Id 3 at t=1600 returns
     * false (600 is not below 500) and records 1600. Id 4 at t=1650 returns false because the id
     * differs.
     */
    public static boolean isRepeatAction(int actionId) {
        long now = System.currentTimeMillis();

        if (now - lastActionTime < actionIntervalMs && lastActionId == actionId) {
            return true;
        } else {
            lastActionTime = now;
            lastActionId = actionId;
            return false;
        }
    }

    /**
     * Walks every reported package and returns true on the first whose name equals one fixed
     * package identifier. Returns false when none matches or the list is null.
     */
    public static boolean isQqInstalled(Context context) {

        PackageManager packageManager = context.getPackageManager();

        List<PackageInfo> packInfos = packageManager.getInstalledPackages(0);

        if (packInfos != null) {
            for (int i = 0; i < packInfos.size(); i++) {
                String packName = packInfos.get(i).packageName;

                if (packName.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Probes for root by starting su, writing exit to its standard input and waiting for it to
     * end; only an exit code of 0 gives true. If su cannot be started, the exception leads to
     * false. waitFor blocks the calling thread until su ends, and synchronized makes concurrent
     * callers wait their turn.
     */
    public static synchronized boolean hasRootPermission() {
        boolean result = false;   //是否有root权限标志 默认false
        DataOutputStream out = null;
        Process process = null;   //声明进程
        try {
            process = Runtime.getRuntime().exec("su"); //执行su命令，若有root权限，手机会弹出授权界面，让我们授权
            out = new DataOutputStream(process.getOutputStream());
            // The exit command ends the su shell, so waitFor can return with su's exit code
            // instead of waiting on an open shell.
            out.writeBytes("exit\n");
            out.flush();
            int exitCode = process.waitFor();
            if (exitCode ==0) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            // Runs on both success and failure: closes the pipe into su and ends the su process if
            // it is still alive.
            try {
                if (out != null) {
                    out.close();
                }
                process.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Minimum gap in milliseconds between two accepted taps with the same id.
     */
    private static long tapIntervalMs = 5000;
    /**
     * Time of the last accepted tap; reset to 0 whenever the tap id changes.
     */
    private static long lastTapTime;
    /**
     * Id passed to the most recent call, accepted or not; it starts at 0.
     */
    private static long lastTapId;

    /**
     * Throttles taps per id: a tap is accepted when at least 5000 ms have passed since the last
     * accepted tap with the same id. Switching ids resets the stored time, so the first tap on a
     * new id passes. Example: id 7 at t=10000 passes and records 10000. Id 7 at t=12000 fails
     * (2000 < 5000). Id 8 at t=12500 passes. Id 7 at t=13000 passes again because the id changed.
     * An id of 0 resets the time on every call, so every such tap passes.
     */
    public static boolean isTapIntervalElapsed(int tapId) {
        long now = System.currentTimeMillis();

        // Zero here means either no previous tap or a previous tap with id 0. Both clear the
        // stored time, so the check below sees a gap of the whole current time.
        if (lastTapId == 0 || lastTapId != tapId) {
            lastTapTime = 0;
        }

        lastTapId = tapId;

        if (now - lastTapTime >= tapIntervalMs) {
            lastTapTime = now;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same scan as isQqInstalled, with a different fixed package identifier.
     */
    public static boolean isWeChatInstalled(Context context) {

        PackageManager packageManager = context.getPackageManager();

        List<PackageInfo> packInfos = packageManager.getInstalledPackages(0);

        if (packInfos != null) {
            for (int i = 0; i < packInfos.size(); i++) {
                String packName = packInfos.get(i).packageName;

                if (packName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Treats the device as matching when the lowercased brand contains the letters mi anywhere, so
     * any brand with that substring qualifies. An empty or null brand leaves false.
     */
    public static boolean isXiaomiDevice() {

        boolean isXiaomi = false;
        try {

            String brand = getBrand();
            if (!TextUtils.isEmpty(brand)) {
                int index = brand.toLowerCase().indexOf("mi");

                if (index != -1) {
                    isXiaomi = true;
                } else {
                    isXiaomi = false;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isXiaomi;
    }


    /**
     * 复制字符串到系统剪切板
     *
     * @param context
     * @param text
     */
    public static boolean copyToClipboard(Context context, String text) {

        // "Label" is only the description attached to the clip. Any failure, such as a null
        // clipboard service, returns false instead of throwing.
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", text);
            cm.setPrimaryClip(clipData);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 创建桌面快捷方式
     *
     * @param context       程序上下文
     * @param name          快捷方式名称
     * @param activityClass 主Activity，即点击快捷方式后打开的界面名
     * @param bundle        未使用
     * @param resourceId    图标的资源ID，即R.drawable.icon
     */
    public static void createDesktopShortcut(Context context, String name,
                                             String activityClass, String bundle, int resourceId) {
        // 快捷方式对应的应用主界面
        Intent shortcutActivityIntent = new Intent();
        // Inner intent: launches activityClass in this app's own package, in a new task kept out
        // of the recents list. It is what the launcher fires when the shortcut is tapped.
        shortcutActivityIntent.setComponent(new ComponentName(context
                .getPackageName(), activityClass));
        shortcutActivityIntent
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // 实际携带的Intent
        Intent shortcutIntent = new Intent();
        // Outer intent: the broadcast payload carrying the icon resource, the launch intent and
        // the label under the legacy shortcut extras. sendBroadcast returns no result, so the
        // caller cannot tell whether a shortcut was added.
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(
                context, resourceId));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                shortcutActivityIntent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcutIntent
                .setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        context.sendBroadcast(shortcutIntent);
    }

    /**
     * 检查是否拥有指定的权限
     *
     * @param context
     * @param permission
     * @return
     */
    public static boolean hasPermission(Context context, String permission) {
        // A null context yields false before any lookup.
        if (context == null) {
            return false;
        }
        // On Android 6.0 (M) and later, runtime permissions apply. Context.checkSelfPermission is
        // called through reflection, and any Throwable there, like any result other than granted,
        // returns false. Earlier versions ask the PackageManager whether this app's package holds
        // the permission, which reflects the install-time grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Method checkSelfPermission = Class.forName("android.content.Context").getMethod("checkSelfPermission", String.class);
                Object result = checkSelfPermission.invoke(context, permission);
                if ((Integer) result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            } catch (Throwable e) {
                return false;
            }
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    public static String getMetaDataValue(Context context, String key) {

        String value = null;

        // Returns null for a null context or an empty key, a missing PackageManager, an unknown
        // package, or no meta-data bundle or entry for the key. Bundle.getString also yields null
        // when the stored value is not a string, such as a numeric meta-data value.
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return null;
            }
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                value = appInfo.metaData.getString(key);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * 获取可用存储空间大小
     *
     * @return
     */
    public static String getAvailableStorageSize() {

        String availableSize = "";

        try {

            // Free space on the data partition: StatFs gives the block size and the number of
            // blocks available to apps. Their product in bytes goes to FileIoUtil.formatFileSize.
            // An exception leaves the empty string.
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

            long blockSize = stat.getBlockSize();

            long availableBlocks = stat.getAvailableBlocks();

            availableSize = FileIoUtil.formatFileSize(blockSize * availableBlocks);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return availableSize;
    }

    /**
     * 获取剪切板文本
     *
     * @param context
     * @return
     */
    public static String getClipboardText(Context context) {

        // Returns the text of the first clip item, or the empty string when there is no clipboard
        // service or clip, or the clip is empty. Exceptions are swallowed without logging, so an
        // item with no text, where getText returns null, also gives the empty string.
        String str = "";

        try {

            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Gets the ClipboardManager

            if (cm != null) {
                ClipData cd = cm.getPrimaryClip();

                // Gets the text data from the item at the first position
                if (cd != null && cd.getItemCount() > 0) {
                    ClipData.Item item = cd.getItemAt(0);

                    //如果item不是null
                    if (item != null) {
                        str = item.getText().toString();
                    }
                }
            }

        } catch (Exception e) {
        }

        return str;
    }


    /**
     * 获取CPU信息
     *
     * @return
     */
    public static String getCpuInfo() {

        // Scans /proc/cpuinfo line by line. A line containing Hardware or architecture supplies
        // the text after its last colon, trimmed, and a later match overwrites an earlier one.
        // Example: lines "Hardware : ABC" and "CPU architecture: 8" give "ABC(8核)". With neither
        // present the result is "(核)". Any read error leaves the empty string.
        String theCpuInfo = "";

        try {

            String filePath = "/proc/cpuinfo";

            File fileCpuInfo = new File(filePath);

            // /proc/cpuinfo is a regular file, so the reading branch is the one that runs. The
            // directory branch only logs and leaves the empty string.
            if (fileCpuInfo.isDirectory()) {
                Log.e("FileIoUtil", "The File doesn't not exist.");
            } else {

                // 文件输入流
                InputStream inputStream = new FileInputStream(fileCpuInfo);
                // Decodes the file with the platform default charset.
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader br = new BufferedReader(inputStreamReader);

                String hardwareStr = "";
                String architectureStr = "";

                //一行一行地读取
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    if (strLine.indexOf("Hardware") != -1) {
                        String[] arr = strLine.split(":");
                        hardwareStr = arr[arr.length - 1].trim();
                    }

                    if (strLine.indexOf("architecture") != -1) {
                        String[] arr = strLine.split(":");
                        architectureStr = arr[arr.length - 1].trim();
                    }
                }

                //关闭输入流
                inputStream.close();
                theCpuInfo = hardwareStr + "(" + architectureStr + "核)";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return theCpuInfo;
    }

    /**
     * Build.BRAND as set by the device build; isXiaomiDevice and getDeviceSummary read it through
     * here.
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Returns the JSON text with mac and device_id, or null if anything throws. Each fallback for
     * device_id is tried only when the value so far is null or empty.
     */
    public static String getDeviceInfoJson(Context context) {
        String json = null;

        try {
            JSONObject jsonObject = new JSONObject();

            String deviceId = null;

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);


            // getDeviceId is only called when READ_PHONE_STATE is granted. From Android 10 it
            // throws for ordinary apps even then, and the MAC and ANDROID_ID fallbacks follow.
            if (DeviceInfoUtils.hasPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
                try {
                    deviceId = telephonyManager.getDeviceId();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

            String mac = DeviceInfoUtils.getMacAddress(context);
            // The MAC is recorded under its own key before it may also become device_id.
            // JSONObject.put with a null value stores nothing for the key.
            jsonObject.put("mac", mac);

            // Example: with no phone-state permission and a MAC of "0a:1b:2c:3d:4e:5f", device_id
            // equals that MAC. If the MAC is empty too, ANDROID_ID is used.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = mac;
            }

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            }

            jsonObject.put("device_id", deviceId);


            json = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * 获取IMEI
     *
     * @return
     */
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {

        // Unlike getDeviceInfoJson, no permission check is made here; @SuppressLint only silences
        // the lint warning. A SecurityException or any other failure is printed and the empty
        // string returned. A successful call can still yield null from TelephonyManager.
        String imei = "";

        try {

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager != null) {
                imei = telephonyManager.getDeviceId();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return imei;
    }


    /**
     * 获取设备的MAC.
     */
    public static String getMacAddress(Context context) {
        // A null context yields the empty string. Below Android 6.0 (M) only WifiManager is asked.
        // From 6.0, where the platform hides the real MAC from WifiInfo, the interface list is
        // read first, and WifiManager is the fallback when that read comes back null or empty.
        if (context == null) {
            return "";
        }
        String strMacAddr = "";

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            strMacAddr = getWifiMacAddress(context);
        } else {
            //6.0以上直接读系统
            String address = getNetworkMacAddress();
            strMacAddr = TextUtils.isEmpty(address) ? getWifiMacAddress(context) : address;
        }


        return strMacAddr;
    }

    /**
     * Returns the MAC of the first interface named wlan0 or eth0, or null if there is none or
     * anything throws. Each byte becomes two uppercase hex digits and a colon; Formatter treats a
     * negative byte as unsigned, so (byte) -1 prints FF. The trailing colon is removed and the
     * result lowercased, e.g. bytes 0A 1B FF give "0a:1b:ff".
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static String getNetworkMacAddress() {
        String strMacAddr = null;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                // 得到指定的网络接口
                NetworkInterface nif = en.nextElement();
                if ("wlan0".equals(nif.getName()) || "eth0".equals(nif.getName())) {
                    byte[] address = nif.getHardwareAddress();
                    // A matching interface without an address ends the search at once with null. A
                    // later interface with the other name is not examined.
                    if (address == null || address.length == 0) {
                        return null;
                    }
                    StringBuilder builder = new StringBuilder();
                    for (byte b : address) {
                        builder.append(String.format("%02X:", b));
                    }
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    strMacAddr = builder.toString().toLowerCase(Locale.getDefault());
                    break;
                }
            }
        } catch (Throwable e) {
        }

        return strMacAddr;
    }

    /**
     * wifi管理.
     *
     * @param context
     * @return
     */
    private static String getWifiMacAddress(Context context) {

        // A null context and a missing ACCESS_WIFI_STATE grant both yield the empty string. Any
        // Throwable, such as a null WifiManager, is swallowed and also leaves the empty string.
        if (context == null) {
            return "";
        }

        String strMacAddr = "";
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (DeviceInfoUtils.hasPermission(context, android.Manifest.permission.ACCESS_WIFI_STATE)) {
                WifiInfo info = manager.getConnectionInfo();
                strMacAddr = info.getMacAddress();
            }
        } catch (Throwable e) {
        }
        return strMacAddr;
    }


    /**
     * 获取设备概要信息
     *
     * @return
     */
    public static String getDeviceSummary(Context context) {

        // Joins labelled fields with commas, in the order brand, model, OS version, IMEI, version
        // code, version name. String concatenation turns a null field into the text null rather
        // than failing.
        String summary = "";

        try {

            //手机厂商
            summary += "手机厂商：" + getBrand();

            //手机型号
            summary += ",手机型号：" + getModel();

            //Android系统版本号
            summary += ",Android系统版本号：" + getOsVersion();

            //手机IMEI
            summary += ",手机IMEI：" + getImei(context);

            //App版本号
            summary += ",App版本号：" + getVersionCode(context);

            //App版本名称
            summary += ",App版本名称：" + getVersionName(context);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return summary;
    }


    /**
     * 获取总内存大小
     *
     * @return
     */
    public static String getTotalMemorySize() {

        // Reads only the first line of /proc/meminfo and expects the form "Label: number kB".
        // Example: "MemTotal:  3891232 kB" splits at the colon to "3891232 kB" and loses the unit
        // to "3891232". Then 3891232 × 1024 = 3984621568 bytes goes to
        // FileIoUtil.formatFileSizeRounded; the 1024L keeps the product in long arithmetic.
        String theSize = "";

        try {

            String filePath = "/proc/meminfo";

            File memInfoFile = new File(filePath);

            if (memInfoFile.isDirectory()) {
                Log.e("FileIoUtil", "The File doesn't not exist.");
            } else {

                // 文件输入流
                InputStream inputStream = new FileInputStream(memInfoFile);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader br = new BufferedReader(inputStreamReader);

                //一行一行地读取
                String strLine = br.readLine();

                String[] arr = strLine.split(":");

                String str = arr[arr.length - 1].trim();

                str = str.replace("kB", "").trim();

                // Integer.valueOf limits the value to the int range. A larger or non-numeric value
                // throws NumberFormatException, which the catch turns into the empty string. An
                // empty file gives a null strLine, caught the same way.
                int sizeKb = Integer.valueOf(str);

                theSize = FileIoUtil.formatFileSizeRounded(sizeKb * 1024L);

                //关闭输入流
                inputStream.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return theSize;
    }


    /**
     * 获取程序图片目录
     *
     * @return
     */
    public static String getPicturesDirPath() {

        // From Android 11 (R) this is the app-specific Pictures folder obtained through
        // AppAplication.getInstance(). Earlier it is an imageking folder at the root of shared
        // external storage, with no trailing slash and the same path getDocumentsDirPath returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File dir = AppAplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            return dir.getAbsolutePath();

        } else {
            String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
            return sdCard + "/imageking";
        }
    }


    /**
     * 获取程序缓存目录
     *
     * @return
     */
    public static String getDcimDirPath() {

        // Same switch as getPicturesDirPath, but for the DCIM folder. Both branches end with a
        // slash, so callers can append a name directly, as createAppSubDirs does with "input/".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File dir = AppAplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DCIM);
            return dir.getAbsolutePath() + "/";

        } else {
            String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
            return sdCard + "/imageking/";
        }
    }

    /**
     * 获取存储容量
     *
     * @return
     */
    public static String getStorageCapacity() {

        // Total size of the data partition in capacity steps. bytes is divided by 1024³ in long
        // arithmetic before becoming a float, so gbValue is whole. Up to 3 the number is shown as
        // is. 4–7 map to 8 GB, 8–15 to 16 GB, and so on up to 256–511, which map to 512 GB. 512
        // and above are shown as is. Example: 55 GiB gives "64 GB" and 100 GiB gives "128 GB". A
        // StatFs failure propagates to the caller.
        String capacity = "";

        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

        long blockSize = stat.getBlockSize();

        long blockCount = stat.getBlockCount();

        long bytes = blockSize * blockCount;

        // 1024*1024*1024 is 1073741824, which still fits in an int; the comparison widens it to
        // long against bytes.
        if (bytes >= 1024 * 1024 * 1024) {

            float gbValue = bytes / (1024 * 1024 * 1024);

            if (gbValue <= 3) {
                capacity = ((int) gbValue + " GB");
            } else if (gbValue > 3 && gbValue < 8) {
                capacity = "8 GB";
            } else if (gbValue >= 8 && gbValue < 16) {
                capacity = "16 GB";
            } else if (gbValue >= 16 && gbValue < 32) {
                capacity = "32 GB";
            } else if (gbValue >= 32 && gbValue < 64) {
                capacity = "64 GB";
            } else if (gbValue >= 64 && gbValue < 128) {
                capacity = "128 GB";
            } else if (gbValue >= 128 && gbValue < 256) {
                capacity = "256 GB";
            } else if (gbValue >= 256 && gbValue < 512) {
                capacity = "512 GB";
            } else {
                capacity = ((int) gbValue + " GB");
            }

        } else if (bytes >= 1024 * 1024) {
            float mbValue = bytes / (1024 * 1024);
            capacity = (int) mbValue + " MB";
        } else if (bytes > 1024) {
            float kbValue = bytes / 1024;
            capacity = (int) kbValue + " KB";
        } else {
            capacity = String.format("%d B", bytes);
        }

        return capacity;

    }

    /**
     * 获取CPU信息
     *
     * @return
     */
    public static String getCpuInfoFromStat() {

        // Reads /proc/cpuinfo with exactly the parsing of getCpuInfo, so both return the same
        // string for the same file contents.
        String theCpuInfo = "";

        try {

            String filePath = "/proc/cpuinfo";

            File fileCpuInfo = new File(filePath);

            if (fileCpuInfo.isDirectory()) {
                Log.e("FileIoUtil", "The File doesn't not exist.");
            } else {

                // 文件输入流
                InputStream inputStream = new FileInputStream(fileCpuInfo);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader br = new BufferedReader(inputStreamReader);

                String hardwareStr = "";
                String architectureStr = "";

                //一行一行地读取
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    if (strLine.indexOf("Hardware") != -1) {
                        String[] arr = strLine.split(":");
                        hardwareStr = arr[arr.length - 1].trim();
                    }

                    if (strLine.indexOf("architecture") != -1) {
                        String[] arr = strLine.split(":");
                        architectureStr = arr[arr.length - 1].trim();
                    }
                }

                //关闭输入流
                inputStream.close();
                theCpuInfo = hardwareStr + "(" + architectureStr + "核)";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return theCpuInfo;
    }


    /**
     * 获取缓存目录
     *
     * @return
     */
    public static String getFilesDirPath(Context context) {

        // This app's internal files folder, private to the app and needing no storage permission.
        File dir = context.getFilesDir();
        return dir.getAbsolutePath();

    }

    /**
     * 获取语言设置
     *
     * @return
     */
    public static String getLanguage() {
        // Only the ISO language code of the default locale, such as "en", without country or
        // script.
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取支持的语言列表
     *
     * @return
     */
    public static Locale[] getAvailableLocales() {
        // All locales the Java runtime has data for, independent of the languages the user has
        // chosen.
        return Locale.getAvailableLocales();
    }

    /**
     * Build.MODEL, the end-user model name reported by the device build.
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取程序日志目录
     *
     * @return
     */
    public static String getDocumentsDirPath(Context context) {
        // From Android 11 (R) this is the app-specific Documents folder. Earlier it is the
        // imageking folder on shared external storage that getPicturesDirPath also returns,
        // without a trailing slash.
        String sdCard;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File dir = AppAplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            return dir.getAbsolutePath();

        } else {
            sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
            return sdCard + "/imageking";
        }
    }


    /**
     * Build.VERSION.RELEASE, the user-visible release string, not the numeric API level in
     * Build.VERSION.SDK_INT.
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取VersionCode
     *
     * @param context
     * @return
     */
    public static String getVersionCode(Context context) {

        // Appends the integer versionCode to an empty string, so version code 42 returns "42". If
        // this package cannot be found, the result stays the empty string.
        String versionCode = "";

        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

            versionCode += packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        return versionCode;
    }


    /**
     * 获取APP版本名称
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {

        // versionName comes from the manifest's android:versionName and is null when the manifest
        // sets none. NameNotFoundException leaves the empty string.
        String versionName = "";

        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        return versionName;

    }


    /**
     * 创建应用程序的子目录
     */
    public static void createAppSubDirs() {

        // The input/ and output/ folders inside getDcimDirPath(), the PC-transfer root.
        try {

            // 如果目录不存在则创建目录
            String inputPath = getDcimDirPath() + "input/";
            // mkdirs creates any missing parents, so the DCIM folder itself appears here even if
            // createAppDirs never ran. An existing folder is left alone.
            File inputDir = new File(inputPath);
            if (!inputDir.exists()) {
                inputDir.mkdirs();
            }

            // 如果目录不存在则创建目录
            String outputPath = getDcimDirPath() + "output/";
            // output/ sits beside input/ under the same DCIM path. Each folder is checked
            // separately, so an existing input/ does not stop output/ from being created.
            File outputDir = new File(outputPath);
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
