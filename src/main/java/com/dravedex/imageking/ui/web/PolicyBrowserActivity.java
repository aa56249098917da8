/*
 * Shows one page of the app's site in a WebView under a title bar. onCreate titles the screen with
 * type() and loads site_url followed by page(); subclasses change what is shown by overriding
 * either.
 */
package com.dravedex.imageking.ui.web;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;

/**
 * 协议/说明页: the page of the app's site for the "type" its caller starts it with, titled by it;
 * back closes it.
 */
public class PolicyBrowserActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_browser);

        // The status bar takes the primary colour with light text; fitsSystemWindows keeps the
        // layout below it, and keyboardEnable lets the layout adjust for the keyboard.
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();

        TextView titleView = findViewById(R.id.tvTitle);
        titleView.setText(type());
        findViewById(R.id.back_ly).setOnClickListener(this);
        WebView webView = findViewById(R.id.x5View);
        // Example: type "privacy policy" loads site_url followed by privacy%20policy, and no type
        // loads site_url itself.
        webView.loadUrl(getString(R.string.site_url) + page());
    }

    /**
     * The document shown: the type the page is started with, blank for the site's first page.
     */
    protected String type() {
        Bundle bundle = getIntent().getExtras();
        // With no extras, or no "type" among them, the result is "".
        return bundle == null ? "" : bundle.getString("type", "");
    }

    /**
     * Its page on the app's site (the site_url setting): the type, encoded.
     */
    protected String page() {
        return Uri.encode(type());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_ly) {
            finish();
        }
    }
}
