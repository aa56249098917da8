/*
 * Wraps the analytics SDK's MobclickAgent calls in static methods that do nothing until init has
 * run, so events sent before init are dropped rather than queued. init turns off SDK logging,
 * switches page collection to automatic, asks the SDK for the device OAID asynchronously, and
 * tries a profile sign-in with any OAID already stored. The OAID goes from the SDK callback into
 * SharedPreferences through SpUtils and is read back before each sign-in, while the static
 * cachedOaid field remembers the last value signed in so repeats are skipped. setFromMenu records
 * the chosen menu title, which both sends a page event and is attached to later VIP pay-click
 * events. Exceptions are caught and at most printed, never rethrown.
 */
package com.dravedex.imageking.service;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.utils.SpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟统计封装类
 */
public class AnalyticsHelper {

    /**
     * Set to true by init and never cleared; reportProfileSignIn, onEvent and onVipPayClick return
     * early while it is false.
     */
    private static boolean initialized;
    /**
     * SharedPreferences key holding the OAID across launches, written only by saveOaid and read
     * only by loadOaid.
     */
    private static final String OAID_CACHE_KEY = "umeng_cached_oaid";
    /**
     * OAID last passed to onProfileSignIn in this process; it starts empty, so the first non-empty
     * stored OAID always differs from it and gets signed in.
     */
    private static String cachedOaid = "";
    /**
     * Last title given to setFromMenu, with null turned into ""; sent as from_menu with pay clicks
     * only when non-empty.
     */
    private static String fromMenu = "";

    private AnalyticsHelper() {
    }

    /**
     * Persists an OAID without signing in; null or empty values and a missing application instance
     * are silently ignored by saveOaid.
     */
    public static void cacheOaid(String oaid) {

        saveOaid(oaid);
    }

    /**
     * Signs the OAID in as the analytics profile at most once per distinct value: init must have
     * run, the stored OAID must be non-empty, and it must differ from cachedOaid.
     */
    public static void reportProfileSignIn() {

        try {

            if (!initialized) {

                return;
            }

            // Reads from preferences rather than cachedOaid, so an OAID just saved by the
            // asynchronous callback is picked up here.
            String currentOaid = loadOaid();

            if (TextUtils.isEmpty(currentOaid)) {

                return;
            }

            // Example: stored "abc" with cachedOaid "abc" returns here; stored "xyz" signs in as
            // "xyz" and cachedOaid becomes "xyz".
            if (TextUtils.equals(cachedOaid, currentOaid)) {

                return;
            }

            MobclickAgent.onProfileSignIn(currentOaid);
            // Updated only after the SDK call returns, so if onProfileSignIn throws, the next call
            // tries the same OAID again.
            cachedOaid = currentOaid;

        } catch (Exception ex) { ex.printStackTrace();}
    }

    private static void saveOaid(String oaid) {

        try {

            // SharedPreferences needs the application context; before the application object
            // exists the OAID is dropped, not kept for later.
            AppAplication application = AppAplication.getInstance();

            if (application == null) {

                return;
            }

            // saveOaid never overwrites a stored OAID with an empty value.
            if (TextUtils.isEmpty(oaid)) {

                return;
            }

            SpUtils.put(application, OAID_CACHE_KEY, oaid);

        } catch (Exception ex) {

            try {

                ex.printStackTrace();

            } catch (Exception ex2 ) { ex2.printStackTrace();}
        }
    }

    /**
     * Returns the stored OAID, or "" when the application is missing, nothing is stored, or the
     * read or cast throws.
     */
    private static String loadOaid() {

        try {

            AppAplication application = AppAplication.getInstance();

            if (application == null) {

                return "";
            }

            return (String) SpUtils.get(application, OAID_CACHE_KEY,"");

        } catch (Exception ex) {

            try {

                ex.printStackTrace();

            } catch ( Exception ex2 ) {

                ex2.printStackTrace();
            }
        }

        return "";
    }

    // ================== 初始化 ==================

    public static void init(Context context) {

        // A null context leaves initialized false, so every guarded method keeps doing nothing.
        if (context == null) return;

        try {

            // Set before the SDK setup steps, so a failure in any of them still leaves the helper
            // enabled and lets the OAID callback's sign-in pass its check.
            initialized = true;

            try {

                // Has its own try so a logging-setup failure does not skip page mode and the OAID
                // fetch.
                UMConfigure.setLogEnabled(false);

            } catch (Exception ex) { ex.printStackTrace();}

            configurePageMode();

            fetchOaid(context);

            // Signs in at once with an OAID stored by an earlier launch; the fresh OAID from
            // fetchOaid arrives later through its listener and signs in again only if it differs.
            reportProfileSignIn();

        } catch (Exception ex) { ex.printStackTrace();}
    }

    private static void fetchOaid(Context context) {

        if (context == null) {

            return;
        }

        try {

            // Passes the application context rather than the caller's context; failures of the
            // request itself are swallowed without printing.
            UMConfigure.getOaid(context.getApplicationContext(), new OnGetOaidListener() {
                @Override
                public void onGetOaid(String oaid) {

                    // Empty results are dropped, so a failed lookup keeps whatever OAID was stored
                    // before.
                    if (!TextUtils.isEmpty(oaid)) {

                        // Saved first because reportProfileSignIn takes no argument and reads the
                        // OAID back from preferences.
                        cacheOaid(oaid);

                        reportProfileSignIn();
                    }
                }
            });

        } catch (Exception ignore) {
        }
    }

    private static void configurePageMode() {

        try {

            // AUTO mode has the SDK collect page views on its own.
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        } catch (Exception ex) { ex.printStackTrace();}
    }

    // ================== 基础事件 ==================

    public static void onEvent(String eventId) {

        // Sends a bare event with the application context; ignored before init, for an empty id,
        // or while the application instance is null.
        try {

            if (!initialized) {

                return;
            }

            if (TextUtils.isEmpty(eventId)) {

                return;
            }

            AppAplication application = AppAplication.getInstance();

            if (application == null) {

                return;
            }

            MobclickAgent.onEvent(application, eventId);

        } catch (Exception ex) { ex.printStackTrace();}
    }

    /**
     * Sends an event with a parameter map; unlike onEvent it does not check initialized, relying
     * on its only caller, onVipPayClick, to have done so.
     */
    private static void onEventObject(String eventId, Map<String, Object> params) {

        try {

            AppAplication application = AppAplication.getInstance();

            if (application == null) {

                return;
            }

            if (TextUtils.isEmpty(eventId)) {

                return;
            }

            MobclickAgent.onEventObject(application, eventId, params);

        } catch (Exception ex) { ex.printStackTrace();}
    }

    public static void setFromMenu(String title) {

        try {

            // Stored before mapping, so a title is remembered even without a page id: "批量压缩" is
            // stored and sends batch_compress_page, while an unknown title is stored and sends
            // nothing.
            fromMenu = TextUtils.isEmpty(title) ? "" : title;
            String pageId = pageForTitle(title);

            if (!TextUtils.isEmpty(pageId)) {
                onEvent(pageId);
            }
        } catch (Exception ex) { ex.printStackTrace();}
    }

    // ================== 页面事件 ==================

    public static void onVipPageShown() {
        onEvent(VIP_PAGE);
    }

    // ================== VIP 事件 ==================

    public static void onVipPayClick(String payType) {

        try {

            if (!initialized) {

                return;
            }

            Map<String, Object> params = new HashMap<>();

            // pay_type is always present, as "" for null or empty input, while from_menu is added
            // only when a menu title was recorded.
            params.put("pay_type", TextUtils.isEmpty(payType) ? "" : payType);

            if (!TextUtils.isEmpty(fromMenu)) params.put("from_menu", fromMenu);
            onEventObject(VIP_PAY_CLICK, params);

        } catch (Exception ex) { ex.printStackTrace();}
    }

    public static void onVipDialogShown() {
        onEvent(VIP_DIALOG);
    }

    /**
     * Maps a menu title to its page event id by exact string match; null, empty or unknown titles
     * give "", which setFromMenu treats as nothing to send.
     */
    private static String pageForTitle(String title) {

        if (TextUtils.isEmpty(title)) {

            return "";
        }

        switch (title) {

            case "单张裁剪":

                return SINGLE_CROP_PAGE;

            case "批量裁剪":

                return BATCH_CROP_PAGE;

            case "证件照裁剪":

                return ID_PHOTO_CROP_PAGE;

            case "证件换底色":

                return CHANGE_BG_PAGE;

            case "单张压缩":

                return SINGLE_COMPRESS_PAGE;

            case "批量压缩":

                return BATCH_COMPRESS_PAGE;

            case "打包压缩":

                return ZIP_COMPRESS_PAGE;

            case "格式转换":

                return FORMAT_CONVERT_PAGE;

            case "图片转PDF":

                return IMAGE_TO_PDF_PAGE;

            case "PDF转图片":

                return PDF_TO_IMAGE_PAGE;

            case "图片打包":

                return IMAGE_PACK_PAGE;

            case "终端模式":

                return FTP_PAGE;

            case "旋转图片":

                return ROTATE_PAGE;

            case "黑白图片":

                return BLACK_WHITE_PAGE;

            case "文件夹压缩":

                return FOLDER_COMPRESS_PAGE;

            default:

                return "";
        }
    }

    // ================== 页面ID ==================

    public static final String VIP_DIALOG = "vip_dialog";
    /**
     * VIP_DIALOG and VIP_PAGE are sent through onEvent, VIP_PAY_CLICK through onEventObject with
     * its parameter map.
     */
    public static final String VIP_PAGE = "vip_page";
    public static final String VIP_PAY_CLICK = "vip_pay_click";

    /**
     * Page event ids returned by pageForTitle, each paired with exactly one menu title there and
     * sent by setFromMenu when that title is chosen.
     */
    public static final String SINGLE_COMPRESS_PAGE = "single_compress_page";
    public static final String SINGLE_CROP_PAGE = "single_crop_page";
    public static final String BATCH_CROP_PAGE = "batch_crop_page";
    public static final String BATCH_COMPRESS_PAGE = "batch_compress_page";
    public static final String ID_PHOTO_CROP_PAGE = "id_photo_crop_page";
    public static final String ZIP_COMPRESS_PAGE = "zip_compress_page";

    public static final String FTP_PAGE = "ftp_page";
    public static final String FORMAT_CONVERT_PAGE = "format_convert_page";
    public static final String IMAGE_PACK_PAGE = "image_pack_page";
    public static final String IMAGE_TO_PDF_PAGE = "image_to_pdf_page";
    public static final String PDF_TO_IMAGE_PAGE = "pdf_to_image_page";
    public static final String ROTATE_PAGE = "rotate_page";
    public static final String FOLDER_COMPRESS_PAGE = "folder_compress_page";
    public static final String BLACK_WHITE_PAGE = "black_white_page";
    public static final String CHANGE_BG_PAGE = "change_bg_page";


}
