/*
 * A WebView preset for ordinary pages: zoom, overview fitting, JavaScript, DOM storage and default
 * caching. Its clients keep link navigation and window-open requests inside the same view and deny
 * geolocation. Only the one-argument constructor applies these settings; instances created with
 * attributes keep WebView defaults and leave mContext null.
 */
package com.dravedex.imageking.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

public class Html5WebView extends WebView {

    public Html5WebView(Context context) {
        super(context);

        mContext = context;
        setSettings();
    }

    public Html5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Html5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置基本属性
     */
    private void setSettings() {
        WebSettings webSetting = getSettings();

        // 支持缩放
        webSetting.setSupportZoom(true);
        //自适应屏幕
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setJavaScriptEnabled(true);
        // This true does not last: setWindowOptions runs later and sets multiple windows to false.
        webSetting.setSupportMultipleWindows(true);

        configureCache(webSetting);
        setWindowOptions(webSetting);

        setWebChromeClient(new ChromeClient());
        setWebViewClient(new WebClient());
    }

    /**
     * 配置缓存
     */
    private void configureCache(WebSettings settings) {
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // DOM storage and the database are enabled only when a cache directory is returned.
        File file = mContext.getCacheDir();

        if (file != null) {
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
        }
    }

    /**
     * 多窗口显示
     */
    private void setWindowOptions(WebSettings settings) {
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * WebChromeClient实现类
     */
    public static class ChromeClient extends WebChromeClient {

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Handing back this same WebView through the transport makes a window-open request
            // load here rather than in a new view. Returning true tells WebView the request was
            // handled.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(view);
            resultMsg.sendToTarget();
            return true;
        }

        /**
         * The callback is invoked with allow false and retain false, so the origin is denied and
         * is asked again on its next request.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // 地理位置相关
            callback.invoke(origin, false, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            // 地理位置相关
            super.onGeolocationPermissionsHidePrompt();
        }
    }

    /**
     * WebViewClient实现类
     */
    public static class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every link navigation inside this
            // WebView instead of passing it elsewhere.
            view.loadUrl(url);
            return true;
        }
    }

    private Context mContext;
}
