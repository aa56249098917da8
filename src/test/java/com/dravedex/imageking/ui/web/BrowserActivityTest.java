/*
 * Tests the in-app browser against a local HttpServer that is started for each test on a free
 * loopback port. It serves a one-link HTML page for every path and a 2048-byte body for paths
 * ending in .zip. The first test drives the WebView's callbacks by hand through Robolectric's
 * shadow: the title callback, URL overriding for http and for other schemes, and the download
 * listener up to a queued DownloadManager request. Another test checks that leaving the browser
 * destroys its WebView. The last opens the policy screens through the fresh TestServer and fetches
 * the URL each WebView loaded to check the page served.
 */
package com.dravedex.imageking.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dravedex.imageking.R;
import com.dravedex.imageking.TestApp;
import com.dravedex.imageking.ui.gzh.FollowGzhCourseActivity;
import com.dravedex.imageking.ui.mine.MineActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.TestServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** J17: the in-app browser on a page served here, its download tip, and the site's pages. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * Body of the .zip download; its 2048-byte length reaches the download listener as the content
     * length.
     */
    private static final byte[] FILE = new byte[2048];

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Any path not ending in .zip gets the same HTML page, whose only link points to
            // /pack.zip.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".zip") ? FILE
                    : "<html><head><title>Site</title></head><body><a href=\"/pack.zip\">pack</a></body></html>".getBytes();
            // The exact body length is sent as Content-Length, which the first test reads back
            // through its own connection.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, so its port is freed between tests.
        server.stop(0);
    }

    @Test
    public void theBannerSiteLoadsAndItsDownloadLinkOffersTheDownload() throws Exception {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(app, BrowserActivity.class).putExtra("url", base)).setup().get();
        // A short idle lets main-thread work queued during setup run before the test reads the
        // last loaded URL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        WebView web = activity.findViewById(R.id.x5View);
        assertEquals(base, shadowOf(web).getLastLoadedUrl());

        // WebView hands the page's title and the link the user follows back to the screen
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Site");
        // The title handed to the chrome client appears in the screen's title bar.
        assertEquals("Site", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        String link = base + "pack.zip";
        // An http link returns false, so the WebView loads it itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        // other schemes go to the apps that handle them
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=x"));
        // The other scheme left the app as an activity start whose data is the same URI.
        assertEquals("market://details?id=x", shadowOf(activity).getNextStartedActivity().getDataString());

        // the link is a file: WebView passes it to the download listener, which offers it
        HttpURLConnection file = (HttpURLConnection) new URL(link).openConnection();
        // The content length comes from a real request to the local server, here 2048, as a
        // WebView would report it.
        shadowOf(web).getDownloadListener().onDownloadStart(link, "test", "attachment; filename=\"pack.zip\"",
                "application/zip", file.getContentLengthLong());
        // The tip is a DialogFragment added under the tag ConvertDialog and does not appear at
        // once, so the test waits for it.
        TestApp.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ConvertDialog") != null);
        View tip = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ConvertDialog"))
                .getDialog().getWindow().getDecorView();
        // The tip's text begins with the file name pack.zip followed by an opening bracket.
        assertTrue(((TextView) tip.findViewById(R.id.content_tv)).getText().toString().startsWith("pack.zip("));
        tip.findViewById(R.id.ok_ly).performClick();

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Confirming the tip queues exactly one DownloadManager request, and it is for the link.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        try (Cursor queued = downloads.query(new DownloadManager.Query())) {
            assertTrue(queued.moveToFirst());
            assertEquals(link, queued.getString(queued.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)));
        }
    }

    @Test
    public void leavingTheBrowserDestroysItsWebView() {
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(app, BrowserActivity.class).putExtra("url", base)).setup();
        WebView web = browser.get().findViewById(R.id.x5View);
        browser.pause().stop().destroy();
        // Idles for the zoom controls timeout so that work the screen leaves queued on teardown,
        // the destroy included, has run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getZoomControlsTimeout()));
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void aPolicyRowOfMineOpensItsDocumentFromTheSite() throws Exception {
        // This test uses the app's test server, so it resets that server and the last tap as the
        // VIP tests do.
        TestServer.fresh();
        TestApp.forgetLastTap();
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.privacy_collection_ly).performClick();
        PolicyBrowserActivity policy = Robolectric.buildActivity(PolicyBrowserActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        assertEquals("个人信息收集清单", ((TextView) policy.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(page(policy).contains("<h1>个人信息收集清单</h1>"));
        policy.findViewById(R.id.back_ly).performClick();
        // The back button finishes the screen.
        assertTrue(policy.isFinishing());

        // the tools' help page is the official-account page; a blank type gets the site's first page
        assertTrue(page(Robolectric.buildActivity(FollowGzhCourseActivity.class).setup().get()).contains("<h1>关注公众号</h1>"));
        // Opened without extras, the policy screen loads the site's front page.
        assertTrue(page(Robolectric.buildActivity(PolicyBrowserActivity.class).setup().get()).contains("<h1>Sample site</h1>"));
    }

    /** What the site answers for the page the screen's WebView asked for. */
    private static String page(PolicyBrowserActivity activity) throws Exception {
        // Robolectric's WebView renders nothing, so the page text is fetched from the URL the
        // WebView last loaded.
        String url = shadowOf((WebView) activity.findViewById(R.id.x5View)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            // Decoded as UTF-8 so the Chinese headings compare equal.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
