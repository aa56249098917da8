/*
 * Runs an in-app browser around an Html5WebView. onCreate reads the "url" extra, sets the layout
 * and posts MSG_INIT_UI. init then wires the clients, settings, download listener and back button,
 * and loads the start page. Links go through handleUrl, which keeps http and https in the WebView
 * and hands other schemes to the system. Downloads first open a WebDownTipsDialog, whose listener
 * passes confirmed files to DownloadHelper. onDestroy hides the view and defers its destroy
 * through the same handler.
 */
package com.dravedex.imageking.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.dialog.WebDownTipsDialog;
import com.dravedex.imageking.utils.DownloadHelper;
import com.dravedex.imageking.utils.FileIoUtil;
import com.dravedex.imageking.utils.ToastUtils2;
import com.dravedex.imageking.view.Html5WebView;

import java.lang.reflect.Method;

/**
 * 内置浏览器页面，支持文件选择返回、浏览器返回操作
 */
public class BrowserActivity extends BaseActivity {

    public static final int MSG_OPEN_TEST_URL = 0;
    public static final int MSG_INIT_UI = 1;

    private static final String X5_TAG = "X5Web";
    private static final String EMPTY_URL = "";

    private final int reserved = 0;
    private Html5WebView webView;

    private boolean isReady = false;

    //文件选择回调
    private ValueCallback<Uri> fileCallback;

    private String initialUrl;

    private int retryCount = 0;

    private ProgressBar progressBar = null;

    private TextView titleView;
    /**
     * Limit applied in onReceivedTitle; see the worked example there.
     */
    private int titleMaxLength = 15;

    /**
     * Created with the activity on the main thread, so messages posted from onCreate run init on
     * the UI thread after onCreate returns.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OPEN_TEST_URL:
                    break;
                case MSG_INIT_UI:
                    init();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Depends on the layout set in onCreate; the 0..100 scale matches the percentage
     * WebChromeClient reports.
     */
    private void initProgressBar() {
        progressBar = findViewById(R.id.progressBar1);
        progressBar.setMax(100);
        progressBar.setProgressDrawable(getResources().getDrawable(
                R.drawable.color_progressbar));
    }

    private WebDownTipsDialog tipsDialog;

    /**
     * Every findViewById here needs the content view, which is why init runs from the posted
     * message and not during setContentView. tipsDialog is created at the end of onCreate, before
     * that message is handled.
     */
    private void init() {
        titleView = findViewById(R.id.tvTitle);

        webView = findViewById(R.id.x5View);

        initProgressBar();

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           final SslErrorHandler handler, SslError error) {
                handler.cancel();//证书校验失败时不加载页面
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Delegates to handleUrl; true tells the WebView not to load the URL itself.
                return openUrl(BrowserActivity.this, url);
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {


            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            public View customView;
            public CustomViewCallback customViewCallback;
            public View originalView;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Updates the bar on every progress report. It stays visible below 100 (e.g. 40)
                // and becomes GONE at exactly 100.
                if (getProgressBar(BrowserActivity.this) != null) {
                    getProgressBar(BrowserActivity.this).setProgress(newProgress);
                }

                if (getProgressBar(BrowserActivity.this) != null && newProgress != 100) {
                    getProgressBar(BrowserActivity.this).setVisibility(View.VISIBLE);
                } else if (getProgressBar(BrowserActivity.this) != null) {
                    getProgressBar(BrowserActivity.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
            }

            @Override
            public void onHideCustomView() {
                // Tells the WebView the full-screen view is gone and drops the callback so it
                // isn't notified twice.
                if (customViewCallback != null) {
                    this.customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }

                // Swaps originalView back into the parent that held customView.
                if (customView != null) {
                    ViewGroup parent = (ViewGroup) customView.getParent();
                    parent.removeView(customView);
                    parent.addView(originalView);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Empty titles are ignored, so the previous one stays. With the limit of 15, a
                // 20-character title shows its first 15 characters plus "...", while a
                // 15-character title is shown whole.
                if (!TextUtils.isEmpty(title)) {
                    if (title.length() > getTitleMaxLength(BrowserActivity.this)) {
                        getTitleView(BrowserActivity.this).setText(title.subSequence(0, getTitleMaxLength(BrowserActivity.this)) + "...");
                    } else {
                        getTitleView(BrowserActivity.this).setText(title);
                    }
                }
            }

        });

        WebSettings websettings = webView.getSettings();
        websettings.setAllowFileAccess(true);
        websettings.setAllowFileAccessFromFileURLs(false);
        websettings.setAllowUniversalAccessFromFileURLs(false);
        websettings
                .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        websettings.setSupportZoom(true);
        websettings.setBuiltInZoomControls(false);
        websettings.setUseWideViewPort(true);
        websettings.setSupportMultipleWindows(false);

        websettings.setDomStorageEnabled(true);
        websettings.setJavaScriptEnabled(true);
        websettings.setGeolocationEnabled(true);

        // getDir returns app-private directories, creating them if needed, for WebView database
        // and geolocation storage.
        String databaseStorage = getDir("databases", MODE_PRIVATE).getPath();
        String geolocationDatabasePath = getDir("geolocation", MODE_PRIVATE).getPath();

        websettings.setDatabasePath(databaseStorage);
        websettings.setGeolocationDatabasePath(geolocationDatabasePath);
        websettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Hides the on-screen zoom buttons by reflection. Failures are only printed, so loading
        // continues.
        try {
            Object[] params = new Object[1];
            params[0] = false;
            setZoomControlGoneX(webView.getSettings(), params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //下载链接交给下载提示
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The user is asked before anything downloads. The dialog gets the URL, a file
                // name guessed from the URL, Content-Disposition and MIME type, and a readable
                // size.
                tipsDialog.show(getSupportFragmentManager(), url,
                        URLUtil.guessFileName(url, contentDisposition, mimetype), FileIoUtil.formatFileSize(contentLength));
            }
        });
        // Without a "url" extra EMPTY_URL is loaded; otherwise the extra is loaded as given.
        if (initialUrl == null) {
            webView.loadUrl(EMPTY_URL);
        } else {
            webView.loadUrl("" + initialUrl);
        }
        findViewById(R.id.back_ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 处理页面内跳转的链接
     *
     * @return true:已自行处理该url，false:交由WebView加载
     */
    public static boolean openUrl(BrowserActivity v, String url) {
        return v.handleUrl(url);
    }

    /**
     * 获取进度条，进度条会在加载中显示，加载结束消失
     */
    public static ProgressBar getProgressBar(BrowserActivity v) {
        // These static accessors let the anonymous clients and runnables reach the activity's
        // private fields through its instance.
        return v.progressBar;
    }

    /**
     * 获取标题文本最大长度
     */
    public static int getTitleMaxLength(BrowserActivity v) {
        return v.titleMaxLength;
    }

    /**
     * 获取标题TextView
     */
    public static TextView getTitleView(BrowserActivity v) {
        return v.titleView;
    }

    /**
     * 获取Webview对象
     */
    public static Html5WebView getWebView(BrowserActivity v) {
        return v.webView;
    }

    /**
     * 初始化方法
     */
    public static void runInit(BrowserActivity v) {
        v.init();
    }

    /**
     * An empty URL is consumed and ignored. http and https URLs are loaded in this WebView, and
     * false is returned. Any other scheme, such as a tel: link, becomes an ACTION_VIEW intent, and
     * true is returned even when starting it throws.
     */
    private boolean handleUrl(String url) {
        Log.e("fwfw", "请求URL-" + url);
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        if (url.startsWith("http:") || url.startsWith("https:")) {
            webView.loadUrl(url);
            return false;
        } else {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK puts the target in its own task, and SINGLE_TOP reuses its instance if
                // it is already on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // UploadeFile，requestCode must match the requestCode when startActivityForResult() is called.
        if (resultCode == Activity.RESULT_OK) {
            // Only request code 0 counts as a file-chooser result. The chosen Uri, or null when no
            // data came back, is delivered to fileCallback once and the callback is then cleared.
            if (requestCode == 0) {
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                        : intent.getData();
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(result);
                    fileCallback = null;
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled chooser still answers the callback with null, so it isn't left waiting
            // for a value.
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setFormat(PixelFormat.TRANSLUCENT);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                initialUrl = bundle.getString("url");
            }
        }

        try {
            // Build.VERSION.SDK is the API level as a string. A parse failure is ignored, and
            // hardware acceleration is then simply not requested.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }

        } catch (Exception e) {

        }
        setContentView(R.layout.activity_browser_web);

        // The 10 ms delay means init runs after onCreate has finished, including the tipsDialog
        // setup below.
        handler.sendEmptyMessageDelayed(MSG_INIT_UI, 10);

        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();

        //下载
        tipsDialog = new WebDownTipsDialog();
        // The dialog and its listener must exist before init's download listener forwards the
        // first download to them.
        tipsDialog.setListener(downloadCallback);
    }

    /**
     * Searches the public methods of the settings object's runtime class for
     * setDisplayZoomControls and invokes the first match with false. That value is always false,
     * whatever objects holds. A null element in objects makes getClass throw, which the outer
     * catch prints, and then no method is invoked.
     */
    public void setZoomControlGoneX(WebSettings view, Object[] objects) {
        Class<?> viewClass = view.getClass();
        try {
            // 获取所有参数的类型
            Class[] argsClass = new Class[objects.length];
            for (int i = 0, j = objects.length; i < j; i++) {
                argsClass[i] = objects[i].getClass();
            }
            // 按名称在公有方法中查找 setDisplayZoomControls 并调用
            Method[] methods = viewClass.getMethods();
            for (int i = 0; i < methods.length; ++i) {
                if (methods[i].getName().equals("setDisplayZoomControls")) {
                    try {
                        boolean zoom = false;
                        methods[i].invoke(view, zoom);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Pending messages are cleared before the delayed destroy is posted below, so that
        // runnable survives.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (webView != null) {
            try {
                webView.getSettings().setBuiltInZoomControls(true);
                webView.setVisibility(View.GONE);
                // The WebView's destroy waits for the system zoom-controls timeout instead of
                // running inside onDestroy; the view is already hidden.
                long delay = ViewConfiguration.getZoomControlsTimeout();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            getWebView(BrowserActivity.this).destroy();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, delay);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first steps through the WebView history and leaves the activity only when
                // there is no earlier page.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Loads only an intent that carries a data Uri, and only after init has created the
        // WebView.
        if (intent == null || webView == null || intent.getData() == null) {
            return;
        }
        webView.loadUrl(intent.getData().toString());
    }

    private WebDownTipsDialog.DownloadTipsListener downloadCallback = new WebDownTipsDialog.DownloadTipsListener() {
        @Override
        public void onDownload(String url, String filename) {
            // Queues the download with the chosen file name and tells the user to follow it in the
            // download manager. cancel has nothing to undo.
            DownloadHelper.downloadFile(BrowserActivity.this, url, filename, filename);
            ToastUtils2.show(AppAplication.getInstance(), "已添加到下载,请到下载管理器查看进度......");
        }

        @Override
        public void cancel() {
        }
    };

}
