/*
 * Fetches banner sites and update tips from the server and hands the parsed results to callbacks
 * supplied by the caller. Both request methods build a form map of version, channel or package
 * fields, send it through the shared RetrofitWrapper client, and parse the reply as ActionBean.
 * The ActionBean's data field holds the JSON for the result type. loadBannerSites reports only
 * successes, while checkUpdateTips also reports failures through onUpdateFailed.
 */
package com.dravedex.imageking.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.bean.SiteInfo;
import com.dravedex.imageking.bean.UpdateTipsInfo;
import com.dravedex.imageking.net.ActionBean;
import com.dravedex.imageking.net.ApiService;
import com.dravedex.imageking.net.RetrofitWrapper;
import com.dravedex.imageking.utils.DeviceInfoUtils;

import channel.ChannelUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DisplayDataService {
    private static final String TAG = "DisplayDataService";

    public interface DisplayListener {
        void onBannerLoaded(List<SiteInfo> list);

        void onSlotsLoaded(List<SiteInfo> list);
        void onCategoryLoaded(List<SiteInfo> list);
        void onRecommendLoaded(List<SiteInfo> list);

        void onPageChanged(int currentPage);
    }
    public interface SitesCallback {
        void onSitesLoaded(List<SiteInfo> sitesList);
    }
    public interface UpdateTipsCallback {
        void onUpdateTipsLoaded(UpdateTipsInfo tipsInfo);
        void onUpdateFailed();
    }


    /**
     * Public and assigned lazily by getInstance; the class has no private constructor.
     */
    public static DisplayDataService instance;

    private DisplayListener listener;

    public static DisplayDataService getInstance() {
        if (instance == null) {
            synchronized (DisplayDataService.class) {
                if (instance == null) {
                    instance = new DisplayDataService();
                }
            }
        }
        return instance;
    }

    /**
     * The callback fires only when the reply parses to a non-null list. A network failure, a
     * non-2xx reply or bad JSON ends with no call at all, so callers must not wait on it.
     */
    public void loadBannerSites(final SitesCallback callback) {
        try {
            final String channel = ChannelUtils.getChannel();
            final String packageName = ChannelUtils.packageName;
            final String versionName = DeviceInfoUtils.getVersionName(AppAplication.getInstance());
            // RetrofitWrapper supplies the configured client and host. The ApiService proxy is
            // created again on every call.
            ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
            Map<String, String> map = new HashMap<>();
            map.put("", versionName);
            map.put("channel", channel);
            map.put("packageName", packageName);
            Call<ResponseBody> call = apiService.getBannerSites(map);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // body() is null for a non-2xx reply, so this line throws and the error is
                        // only logged.
                        ActionBean actionBean = JSON.parseObject(response.body().string(), ActionBean.class);
                        // The status field is not checked here, unlike in checkUpdateTips;
                        // whatever array sits in data is used.
                        List<SiteInfo> list = JSON.parseArray(actionBean.getData(), SiteInfo.class);
                        if(list != null){
                            if(callback != null)
                                callback.onSitesLoaded(list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * context is used only to read the version name. Callers get onUpdateTipsLoaded,
     * onUpdateFailed, or neither when the reply has status 1 but its data parses to no object.
     */
    public void checkUpdateTips(Context context,final UpdateTipsCallback callback) {
        try {
            final String packageName = ChannelUtils.packageName;
            final String versionName = DeviceInfoUtils.getVersionName(context);
            String sdkVersion = DeviceInfoUtils.getOsVersion();
            // Prefixes the OS version, so a getOsVersion result of "10" is sent as "Android 10".
            sdkVersion = "Android "+sdkVersion;
            ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
            Map<String, String> map = new HashMap<>();
            map.put("", versionName);
            map.put("", sdkVersion);
            map.put("package_name", packageName);
            Call<ResponseBody> call = apiService.getUpdateInfoTips(map);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        if(callback != null)
                            callback.onUpdateFailed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        ActionBean actionBean = JSON.parseObject(response.body().string(), ActionBean.class);
                        // Any status other than 1 counts as a failure and is checked before data
                        // is read. For example, status 0 gives onUpdateFailed even when data holds
                        // tips.
                        if(actionBean.getStatus() != 1){
                            if(callback != null)
                                callback.onUpdateFailed();
                            return;
                        }
                        UpdateTipsInfo tipsInfo = JSON.parseObject(actionBean.getData(), UpdateTipsInfo.class);
                        if(tipsInfo != null){
                            if(callback != null)
                                callback.onUpdateTipsLoaded(tipsInfo);
                        }
                    } catch (Exception e) {
                        // Covers a missing body, unparsable JSON, and an exception thrown by
                        // onUpdateTipsLoaded itself, so that callback can be followed by
                        // onUpdateFailed.
                        e.printStackTrace();
                        try {
                            if(callback != null)
                                callback.onUpdateFailed();
                        } catch (Exception ee) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }catch (Exception e){
            // Only errors during setup, before the call is queued, reach here. They are logged
            // without telling the callback.
            e.printStackTrace();
        }
    }

    public void setListener(DisplayListener listener) {
        this.listener = listener;
    }

}
