/*
 * Declares the Retrofit endpoints the app posts to: twenty under /vipcenter and five under
 * /partcenter. Every method sends its Map as form-encoded fields in a POST request and returns the
 * raw ResponseBody. Callers read the body as text and parse it themselves, and the services shown
 * parse it into ActionBean. Retrofit builds the implementation through create, and the host comes
 * from whichever Retrofit instance creates it.
 */
package com.dravedex.imageking.net;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {

    @FormUrlEncoded
    @POST("/vipcenter/getQuickQrCode")
    Call<ResponseBody> getQuickQrCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/vipcenter/resetQuickQrCode")
    Call<ResponseBody> resetQuickQrCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/vipcenter/getCancelState")
    Call<ResponseBody> getCancelState(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/vipcenter/updateCancelState")
    Call<ResponseBody> updateCancelState(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/vipcenter/isViping")
    Call<ResponseBody> isViping(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/vipcenter/quickCodeLogin")
    Call<ResponseBody> quickCodeLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/vipcenter/getUserInfo")
    Call<ResponseBody> getUserInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/vipcenter/getZfbPayOrder")
    Call<ResponseBody> getZfbPayOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/vipcenter/getPayRecordList")
    Call<ResponseBody> getPayRecordList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/vipcenter/getPayOrder")
    Call<ResponseBody> getPayOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/vipcenter/getGoodsList")
    Call<ResponseBody> getGoodsList(@FieldMap Map<String, String> params);

    /**
     * AdService.requestAdConfig makes this call with the saved token, package name, channel and
     * version name, through its own short-timeout client.
     */
    @FormUrlEncoded
    @POST("/vipcenter/initAdStart")
    Call<ResponseBody> initAdStart(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/vipcenter/getActiveCardRecordList")
    Call<ResponseBody> getActiveCardRecordList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/vipcenter/activateCardVip")
    Call<ResponseBody> activateCardVip(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/vipcenter/qqLoginAuth")
    Call<ResponseBody> qqLoginAuth(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/vipcenter/loginAuth")
    Call<ResponseBody> loginAuth(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/vipcenter/getActivityRecordList")
    Call<ResponseBody> getActivityRecordList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/vipcenter/activateActivityVip")
    Call<ResponseBody> activateActivityVip(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/vipcenter/getInviteRecordList")
    Call<ResponseBody> getInviteRecordList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/vipcenter/activateInviteVip")
    Call<ResponseBody> activateInviteVip(@FieldMap Map<String, String> params);

    /**
     * getUpdateInfoTips and getBannerSites are called by DisplayDataService through the shared
     * RetrofitWrapper client rather than a client built per call.
     */
    @FormUrlEncoded
    @POST("/partcenter/getUpdateInfoTips")
    Call<ResponseBody> getUpdateInfoTips(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/partcenter/getTaskVipList")
    Call<ResponseBody> getTaskVipList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/partcenter/submitFeekback")
    Call<ResponseBody> submitFeekback(@FieldMap Map<String, String> params);

    /**
     * The Java name getBannerSites differs from the path /partcenter/getBanner, and only the path
     * reaches the server.
     */
    @FormUrlEncoded
    @POST("/partcenter/getBanner")
    Call<ResponseBody> getBannerSites(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/partcenter/addActionLog")
    Call<ResponseBody> addActionLog(@FieldMap Map<String, String> params);
}
