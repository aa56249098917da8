/*
 * Makes two blocking HTTP calls to WeChat's server API over one shared OkHttpClient.
 * getAccessToken fetches a client_credential token, and sendSubscribeMessage posts a JSON body
 * with that token in the query string. Both read the whole body into a string inside
 * try-with-resources, which closes the response. Network errors and replies that are not JSON
 * reach the caller as exceptions.
 */
package com.dravedex.imageking.wxapi;

import com.alibaba.fastjson.JSON;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls WeChat's server API with the app's appId and secret (blocking: call off the main thread).
 */
public class WxApiClient {

    /**
     * One client serves every call, so its connection pool and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The access token of the app, or "" when WeChat refuses it.
     */
    public static String getAccessToken() throws Exception {
        Request request = new Request.Builder()
                .url("https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid="
                        + WxConstants.appId + "&secret=" + WxConstants.secret)
                .build();
        try (Response response = client.newCall(request).execute()) {
            // The body is parsed with fastjson whatever the HTTP status is; a reply without
            // access_token yields null.
            String token = JSON.parseObject(response.body().string()).getString("access_token");
            return token == null ? "" : token;
        }
    }

    /**
     * Sends a subscribe message (the JSON of WeChat's template/subscribe API); returns WeChat's reply.
     */
    public static String sendSubscribeMessage(String json, String accessToken) throws Exception {
        Request request = new Request.Builder()
                .url("https://api.weixin.qq.com/cgi-bin/message/template/subscribe?access_token=" + accessToken)
                .post(RequestBody.create(json, MediaType.get("application/json; charset=utf-8")))
                .build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
