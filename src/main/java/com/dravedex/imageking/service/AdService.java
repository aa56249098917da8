/*
 * Fetches the ad configuration from the server and turns it into app-wide ad switches.
 * requestAdConfig builds a short-timeout Retrofit client, attaches the saved login token, and
 * posts initAdStart. It parses the reply's data into an AdConfig, hands it to an AdCallback, and
 * caches the forever-VIP flag in SpUtils. initAdSwitches runs that request only while
 * AppAplication reports ads closed, then copies the control, splash, banner and reward switches
 * onto AppAplication. Results arrive through Retrofit's enqueue, on its callback executor, which
 * is the main thread on Android.
 */
package com.dravedex.imageking.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.ad.bean.AdConfig;
import com.dravedex.imageking.net.ActionBean;
import com.dravedex.imageking.net.ApiService;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.SpUtils;
import com.dravedex.imageking.wxapi.bean.UserInfo;

import channel.ChannelUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AdService {
    private static final String TAG = "AdService";
    /**
     * Public and assigned lazily by getInstance. There is no private constructor, so other code
     * can still create separate instances.
     */
    public static AdService instance;

    private AdCallback listener;

    public interface AdCallback {
        void onAdConfigLoaded(AdConfig adConfig);
        void onAdError(String errorMsg);
    }

    /**
     * The outer null test skips the lock once the instance exists. The second test inside the lock
     * stops two racing threads from each creating one.
     */
    public static AdService getInstance() {
        if (instance == null) {
            synchronized (AdService.class) {
                if (instance == null) {
                    instance = new AdService();
                }
            }
        }
        return instance;
    }


    public void requestAdConfig(AdCallback callback) {
        final String channel = ChannelUtils.getChannel();
        final String packageName = ChannelUtils.packageName;
        final String versionName = DeviceInfoUtils.getVersionName(AppAplication.getInstance());
        try {
            // A new OkHttpClient is built on every call, with 3-second connect, write and read
            // limits. A slow or unreachable server therefore reaches onFailure after about 3
            // seconds per phase.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(3,TimeUnit.SECONDS);
            builder.writeTimeout(3,TimeUnit.SECONDS);
            builder.readTimeout(3,TimeUnit.SECONDS);
            OkHttpClient okHttpClient = builder.build();
            Retrofit client = new Retrofit.Builder()
                    .baseUrl("")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
            ApiService apiService = client.create(ApiService.class);
            // The token stays empty when nothing is saved under USER_INFO, when the saved user has
            // no token, or when parsing throws. The request is still sent in each of these cases.
            String token = "";
            try {
                String savedUserInfo = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");
                if (!TextUtils.isEmpty(savedUserInfo)) {
                    UserInfo userInfo = JSON.parseObject(savedUserInfo, UserInfo.class);
                    if (!TextUtils.isEmpty(userInfo.getToken())) {
                        token = userInfo.getToken();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("package_name", packageName);
            map.put("channel", channel);
            map.put("", versionName);

            Call<ResponseBody> call = apiService.initAdStart(map);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network errors and timeouts land here. The wrapper keeps an exception thrown
                    // by the caller's handler from escaping into Retrofit's callback.
                    try {
                        if(callback != null)
                            callback.onAdError("");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // For a non-2xx reply Retrofit's body() is null, so this line throws and
                        // the catch below reports onAdError. The same happens when data is missing
                        // or is not valid AdConfig JSON.
                        String json = response.body().string();
                        ActionBean actionBean = JSON.parseObject(json, ActionBean.class);
                        AdConfig adConfig = JSON.parseObject(actionBean.getData(), AdConfig.class);
                        // The callback runs before the VIP flag is cached. If onAdConfigLoaded
                        // throws, the flag is not stored and the outer catch calls onAdError, so
                        // one request can reach both callback methods.
                        if (callback != null) {
                            callback.onAdConfigLoaded(adConfig);
                        }
                        try{
                            // Kept in its own try so that a failure while storing the flag is not
                            // reported as onAdError after the config was already delivered.
                            SpUtils.put(AppAplication.getInstance(), "local_isforever_vip", adConfig.getIsForeverVip());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null)
                            callback.onAdError("");
                    }
                }
            });
        }catch (Exception e){
            // Reached only when building the client or the call throws before sending. No request
            // goes out, and the caller gets onAdError.
            e.printStackTrace();
            if(callback != null)
                try{
                    callback.onAdError("");
                }catch (Exception ee){
                    ee.printStackTrace();
                }
        }
    }

    public void notifyError(String error) {
    }

    public void initAdSwitches(){
        try {
            // Skips the request once ads are open. Because a successful reply below sets adOpen to
            // true, later calls do nothing.
            if(!AppAplication.getInstance().isAdOpen()){
                requestAdConfig(new AdCallback() {
                    @Override
                    public void onAdConfigLoaded(AdConfig adConfig) {
                        try{
                            int open = adConfig.getControlOpen();
                            // Only controlOpen == 1 changes state; any other value, or an error
                            // reply (whose handler is empty), leaves every switch as it was.
                            // Example: controlOpen 1, splashOpen 1, bannerOpen 0 and rewardOpen 1
                            // turn splash and reward on and banner off.
                            if(open == 1){
                                AppAplication.getInstance().setAdOpen(true);
                                boolean isSplash = adConfig.getSplashOpen()==1;
                                AppAplication.getInstance().setSplashOpen(isSplash);
                                boolean isBanner = adConfig.getBannerOpen()==1;
                                AppAplication.getInstance().setBannerOpen(isBanner);
                                boolean isReward = adConfig.getRewardOpen()==1;
                                AppAplication.getInstance().setRewardOpen(isReward);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdError(String adError) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
