/*
 * Calls the app's backend through Retrofit's ApiService for the current user: listing goods,
 * refreshing user info, checking VIP state and creating Wx and Zfb pay orders. Each method takes
 * the token from the user JSON cached under the USER_INFO preference key, posts a form map with
 * the package name and, except fetchUserInfo, the channel, and enqueues the call. Replies share
 * one envelope parsed as ActionBean: status 1 carries JSON data for the caller's callback, 302
 * clears USER_INFO and shows the server message, and any other status only shows the message.
 * Network failures and parse errors never reach a callback. fetchUserInfo is the only method that
 * writes a fresh USER_INFO.
 */
package com.dravedex.imageking.service;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.bean.GoodsInfo;
import com.dravedex.imageking.bean.RqVipState;
import com.dravedex.imageking.net.ActionBean;
import com.dravedex.imageking.net.ApiService;
import com.dravedex.imageking.net.RetrofitWrapper;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.Logger;
import com.dravedex.imageking.utils.SpUtils;
import com.dravedex.imageking.utils.ToastUtils2;
import com.dravedex.imageking.wxapi.bean.UserInfo;
import com.dravedex.imageking.wxapi.bean.WxPayParams;
import com.dravedex.imageking.zfb.ZfbPayParams;
import loading.LoadingDialog;
import channel.ChannelUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserService {

    /**
     * Sends the request even when no user is stored, with an empty token, but returns silently
     * without a callback when a stored user has an empty token.
     */
    public void fetchGoodsList(Activity activity, GoodsListCallback callback) {

        String token = "";

        try {

            String userInfo = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");

            if (!TextUtils.isEmpty(userInfo)) {

                // A malformed stored JSON throws into the catch below, leaving token empty so the
                // request still goes out.
                UserInfo user = JSON.parseObject(userInfo, UserInfo.class);

                if (TextUtils.isEmpty(user.getToken())) return;

                token = user.getToken();
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        String packageName = ChannelUtils.packageName;

        String channel = ChannelUtils.getChannel();

        ApiService service = RetrofitWrapper.getInstance().create(ApiService.class);

        Map<String, String> body = new HashMap<>();
        body.put("package_name", packageName);
        body.put("channel", channel);
        body.put("token", token);

        Call<ResponseBody> call = service.getGoodsList(body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    // For a non-2xx reply Retrofit's body() is null, so the resulting exception
                    // lands in the catch and neither a toast nor the callback follows.
                    String jsonString = response.body().string();
                    ActionBean bean = JSON.parseObject(jsonString, ActionBean.class);
                    String data = bean.getData();

                    // Status 1 means success; 302 and every other status skip the callback and
                    // show the server's message.
                    if (bean.getStatus() == 1) {

                        if (TextUtils.isEmpty(data)) {

                            ToastUtils2.show(activity, "");

                            return;
                        }

                        // The envelope's data field is itself a JSON string, so it is parsed a
                        // second time into the goods list.
                        List<GoodsInfo> list = JSON.parseArray(data, GoodsInfo.class);

                        if (callback != null) {

                            callback.onResult(list);
                        }


                    } else if (bean.getStatus() == 302) {

                        // Clearing the saved user changes later calls: fetchGoodsList then sends
                        // an empty token, fetchUserInfo and the pay-order methods stop before any
                        // request, and checkVipState answers false unless loading is set.
                        SpUtils.put(AppAplication.getInstance(), "USER_INFO", "");

                        ToastUtils2.show(activity, bean.getMessage());
                    } else {

                        ToastUtils2.show(activity, bean.getMessage());
                    }

                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                try {

                    // Uses the application context for the toast instead of the activity passed
                    // in.
                    ToastUtils2.show(AppAplication.getInstance(), t.getMessage());

                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * The loading flag only makes the callbacks dismiss LoadingDialog; this method never shows it
     * itself.
     */
    public void fetchUserInfo(Context context, boolean loading, UserInfoCallback callback) {


        String token = "";

        try {

            String userInfo = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");

            if (!TextUtils.isEmpty(userInfo)) {

                UserInfo user = JSON.parseObject(userInfo, UserInfo.class);

                if (TextUtils.isEmpty(user.getToken())) return;

                token = user.getToken();
            }

        } catch (Exception ex) { ex.printStackTrace();}

        // Unlike fetchGoodsList, no stored user or token means no request and no callback.
        if (TextUtils.isEmpty(token)) {

            return;
        }

        String packageName = ChannelUtils.packageName;
        ApiService service = RetrofitWrapper.getInstance().create(ApiService.class);

        Map<String, String> body = new HashMap<>();
        body.put("package_name", packageName);
        body.put("token", token);

        Call<ResponseBody> call = service.getUserInfo(body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    // Dismissed before parsing, so the dialog closes even if the body cannot be
                    // read.
                    if (loading) { LoadingDialog.dismiss();}

                    String jsonString = response.body().string();
                    ActionBean bean = JSON.parseObject(jsonString, ActionBean.class);
                    String data = bean.getData();

                    if (bean.getStatus() == 1) {

                        if (TextUtils.isEmpty(data)) {


                            ToastUtils2.show(context, "获取用户信息失败!");

                            return;
                        }

                        // The raw data string becomes the new USER_INFO that every method here
                        // parses for its token; the callback fires after the save, so it sees the
                        // fresh value.
                        SpUtils.put(AppAplication.getInstance(), "USER_INFO", data);

                        if (callback != null) callback.onUserInfoLoaded();

                        Logger.log("UserService", "user info saved");

                    } else if (bean.getStatus() == 302) {

                        SpUtils.put(AppAplication.getInstance(), "USER_INFO", "");

                        ToastUtils2.show(context, bean.getMessage());

                    } else {

                        ToastUtils2.show(context, bean.getMessage());
                    }

                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                try {

                    if (loading) { LoadingDialog.dismiss();}

                    ToastUtils2.show(context, t.getMessage());

                    Logger.log("UserService",t.getMessage());

                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * constraint is sent to the server as action_name; the callback receives whether the user
     * counts as VIP for it.
     */
    public void checkVipState(Activity activity, String constraint, boolean loading, VipStateCallback callback) {


        String token = "";

        try {

            String userInfo = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");

            if (!TextUtils.isEmpty(userInfo)) {

                UserInfo user = JSON.parseObject(userInfo, UserInfo.class);

                if (TextUtils.isEmpty(user.getToken())) return;

                token = user.getToken();
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        // Example: no token with loading false calls onVipState(false) synchronously and sends
        // nothing; no token with loading true still sends the request with an empty token.
        if (TextUtils.isEmpty(token) && !loading) {

            if (callback != null) callback.onVipState(false);

            return;
        }

        String packageName = ChannelUtils.packageName;
        String channel = ChannelUtils.getChannel();
        String version = DeviceInfoUtils.getVersionName(AppAplication.getInstance());

        ApiService service = RetrofitWrapper.getInstance().create(ApiService.class);

        Map<String, String> body = new HashMap<>();
        body.put("package_name", packageName);
        body.put("token", token);
        body.put("action_name", constraint);
        body.put("channel", channel);
        body.put("",version);

        Call<ResponseBody> call = service.isViping(body);

        // Shown for every request that gets this far and dismissed first thing in both onResponse
        // and onFailure.
        LoadingDialog.show(activity,"");

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    LoadingDialog.dismiss();

                    String jsonString = response.body().string();

                    ActionBean bean = JSON.parseObject(jsonString, ActionBean.class);
                    String data = bean.getData();

                    if (bean.getStatus() == 1) {

                        if (TextUtils.isEmpty(data)) {

                            ToastUtils2.show(activity, "");

                            return;
                        }

                        RqVipState state = JSON.parseObject(data, RqVipState.class);

                        // The reward setting is stored app-wide before the callback runs, so the
                        // callback can already read it; e.g. isvip "1" with isReward 0 turns
                        // rewards off and calls onVipState(true).
                        boolean isReward = state.getIsReward() == 1;

                        AppAplication.getInstance().setRewardOpen(isReward);

                        if (callback != null) {

                            // Only the exact string "1" counts as VIP; null, "0" or "true" all
                            // give false.
                            callback.onVipState( "1".equals(state.getIsvip()));
                        }


                    } else if (bean.getStatus() == 302) {

                        SpUtils.put(AppAplication.getInstance(), "USER_INFO", "");

                        ToastUtils2.show(activity, bean.getMessage());
                    } else {

                        ToastUtils2.show(activity, bean.getMessage());
                    }

                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                try {

                    LoadingDialog.dismiss();

                    ToastUtils2.show(activity, t.getMessage());
                    Logger.log("UserService",t.getMessage());



                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Needs a stored token; without one it shows a toast and returns with no request and no
     * callback.
     */
    public void requestWxPayOrder(Activity activity, String goodsId, WxPayCallback callback) {

        String token = "";

        try {


            String userInfo = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");

            if (!TextUtils.isEmpty(userInfo)) {

                UserInfo user = JSON.parseObject(userInfo, UserInfo.class);

                if (TextUtils.isEmpty(user.getToken())) return;

                token = user.getToken();
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        if (TextUtils.isEmpty(token)) {

            ToastUtils2.show(activity, "");

            return;
        }

        String packageName = ChannelUtils.packageName;
        String channel = ChannelUtils.getChannel();

        ApiService service = RetrofitWrapper.getInstance().create(ApiService.class);

        Map<String, String> body = new HashMap<>();
        body.put("package_name", packageName);
        body.put("token", token);
        body.put("goods_id", goodsId);
        body.put("channel", channel);

        Call<ResponseBody> call = service.getPayOrder(body);

        // Shown before enqueuing and dismissed first in both callbacks, so it stays up for the
        // whole round trip.
        LoadingDialog.show(activity,"");

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    LoadingDialog.dismiss();

                    String jsonString = response.body().string();
                    ActionBean bean = JSON.parseObject(jsonString, ActionBean.class);
                    String data = bean.getData();

                    if (bean.getStatus() == 1) {

                        if (TextUtils.isEmpty(data)) {

                            ToastUtils2.show(activity, "");

                            return;
                        }

                        // The data string is parsed into WxPayParams and handed to the callback
                        // unchanged; an empty data field shows a toast instead.
                        WxPayParams params = JSON.parseObject(data, WxPayParams.class);

                        if (callback != null) {

                            callback.onPay( params );
                        }


                    } else if (bean.getStatus() == 302) {

                        SpUtils.put(AppAplication.getInstance(), "USER_INFO", "");

                        ToastUtils2.show(activity, bean.getMessage());
                    } else {

                        ToastUtils2.show(activity, bean.getMessage());
                    }

                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                try {

                    LoadingDialog.dismiss();

                    // The failure toast uses the application context instead of the activity.
                    ToastUtils2.show(AppAplication.getInstance(), t.getMessage());


                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Follows the same token check, request body and reply handling as requestWxPayOrder, but
     * calls getZfbPayOrder and yields ZfbPayParams; shared handling changed in one should be
     * matched in the other.
     */
    public void requestZfbPayOrder(Activity activity, String goodsId, ZfbPayCallback callback) {

        String token = "";

        try {


            String userInfo = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");

            if (!TextUtils.isEmpty(userInfo)) {

                UserInfo user = JSON.parseObject(userInfo, UserInfo.class);

                if (TextUtils.isEmpty(user.getToken())) return;

                token = user.getToken();
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        if (TextUtils.isEmpty(token)) {

            ToastUtils2.show(activity, "");

            return;
        }

        String packageName = ChannelUtils.packageName;
        String channel = ChannelUtils.getChannel();

        ApiService service = RetrofitWrapper.getInstance().create(ApiService.class);

        Map<String, String> body = new HashMap<>();
        body.put("package_name", packageName);
        body.put("token", token);
        body.put("goods_id", goodsId);
        body.put("channel", channel);

        Call<ResponseBody> call = service.getZfbPayOrder(body);

        LoadingDialog.show(activity,"");

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    LoadingDialog.dismiss();

                    String jsonString = response.body().string();

                    ActionBean bean = JSON.parseObject(jsonString, ActionBean.class);

                    String data = bean.getData();

                    if (bean.getStatus() == 1) {

                        if (TextUtils.isEmpty(data)) {

                            ToastUtils2.show(activity, "");

                            return;
                        }

                        // Parsed from the same data string layout as the Wx order, only into
                        // ZfbPayParams.
                        ZfbPayParams params = JSON.parseObject(data, ZfbPayParams.class);

                        if (callback != null) {

                            callback.onPay( params );
                        }


                    } else if (bean.getStatus() == 302) {

                        SpUtils.put(AppAplication.getInstance(), "USER_INFO", "");

                        ToastUtils2.show(activity, bean.getMessage());
                    } else {

                        ToastUtils2.show(activity, bean.getMessage());
                    }

                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                try {

                    LoadingDialog.dismiss();

                    ToastUtils2.show(AppAplication.getInstance(), t.getMessage());


                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * onVipState(false) can arrive synchronously before checkVipState returns, when there is no
     * token and loading is false; otherwise it comes from the response with true only for isvip
     * "1".
     */
    public interface VipStateCallback { void onVipState(boolean isVip);}

    /**
     * Called only after a successful status-1 reply has been saved as USER_INFO.
     */
    public interface UserInfoCallback { void onUserInfoLoaded();}

    public interface WxPayCallback { void onPay(WxPayParams params );}

    public interface ZfbPayCallback { void onPay(ZfbPayParams params );}

    /**
     * Receives the list only for status 1 with non-empty data; no call is made on failure.
     */
    public interface GoodsListCallback { void onResult(List<GoodsInfo> list );}
}
