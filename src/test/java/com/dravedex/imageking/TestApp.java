/*
 * Static helpers that the tests share. waitFor is how tests see background results: it alternates
 * running the paused main looper with short sleeps until a condition holds or ten seconds pass.
 * signIn posts to the server's login endpoint and stores the answer where the app looks for the
 * signed-in user. forgetLastTap resets a static value that survives from one test to the next.
 */
package com.dravedex.imageking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.SpUtils;

import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * What the app's tests share: waiting for background work, and a user signed in on the replacement
 * server the way LoginActivity stores one.
 */
public final class TestApp {

    /** Runs the main looper until cond holds (background threads and the server answer meanwhile). */
    public static void waitFor(BooleanSupplier cond) {
        // A ten-second deadline. The condition is checked after each idle, so a condition that
        // already holds returns after one idle without sleeping.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            // Fails the test with "timed out" once the deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * DeviceInfoUtils.isRepeatAction ignores a tap on the id of the last tap within 500 ms, and keeps
     * that tap across tests: a test that taps a button an earlier test tapped forgets it first.
     */
    public static void forgetLastTap() {
        // Zero puts the last tap far in the past, so the next tap passes the 500 ms check. The
        // field name must match DeviceInfoUtils, or ReflectionHelpers throws.
        ReflectionHelpers.setStaticField(DeviceInfoUtils.class, "lastActionTime", 0L);
    }

    /** Signs in on the server with a WeChat code (/vipcenter/loginAuth), stores the user in USER_INFO, returns its token. */
    public static String signIn(String wxCode) throws Exception {
        // The server base URL comes from a string resource with the path appended, so the resource
        // must end with "/".
        HttpURLConnection c = (HttpURLConnection) new URL(AppAplication.getInstance().getString(R.string.server_url)
                + "vipcenter/loginAuth").openConnection();
        // setDoOutput makes the request a POST with a form body. The code is not URL-encoded, so
        // it must not contain "&" or "=".
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("package_name=com.dravedex.imageking&wx_code=" + wxCode).getBytes(StandardCharsets.UTF_8));
        }
        // The response's "data" field is itself the user JSON. It is stored unchanged, and the
        // token is read from it.
        String data = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("data");
        SpUtils.put(AppAplication.getInstance(), "USER_INFO", data);
        return JSON.parseObject(data).getString("token");
    }
}
