/*
 * Robolectric tests for baselib helpers, each building its own inputs and checking results: a
 * request manager against a real local HTTP server, a timer and thread pools, an object pool,
 * preferences, Kotlin extension functions, app foreground state, click debouncing, a
 * swipe-lockable pager and a random helper. Kotlin objects are reached through INSTANCE and
 * top-level functions through their ...Kt classes, and Kotlin lambdas return Unit.INSTANCE from
 * Java. Work posted to the main thread runs only when a test idles the main looper or polls with
 * TestApp.waitFor, so every asynchronous step is followed by one of these before asserting.
 */
package com.dravedex.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dravedex.baselib.assembly.baseViewpager.BaseViewPager;
import com.dravedex.baselib.base.DebounceClickListener;
import com.dravedex.baselib.base.XwyExtendKt;
import com.dravedex.baselib.manage.AppStateManager;
import com.dravedex.baselib.network.ApiRequestManager;
import com.dravedex.baselib.network.RequestLogger;
import com.dravedex.baselib.utils.HandlerTimer;
import com.dravedex.baselib.utils.SimpleObjectPool;
import com.dravedex.baselib.utils.SpUtilsKt;
import com.dravedex.baselib.utils.ThreadPools;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.TestApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import androidx.appcompat.app.AppCompatActivity;
import jdkrandom.JdkRandom;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScopeKt;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class BaseLibTest {

    /**
     * Retrofit service with one GET on the relative path hello, resolved against the base URL
     * given to initialize; the server below answers exactly that path, and the extension test
     * reuses the type as a fromJson target.
     */
    public interface Hello {
        @GET("hello")
        Call<ResponseBody> hello();
    }

    @Test
    public void apiRequestManagerCallsTheServerOnlyOnceEnabled() throws Exception {
        // Port 0 on loopback lets the OS pick a free port, read back through getAddress() to build
        // the base URL; the second 0 asks for the default backlog.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Sends the fixed 8-byte UTF-8 body with its exact length, then close() ends the exchange
        // so the client sees a complete response.
        http.createContext("/hello", ex -> {
            byte[] body = "hi there".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        List<String> log = new ArrayList<>();
        AtomicReference<String> result = new AtomicReference<>();
        // Both logger levels feed one list, so every message the manager writes is counted
        // whatever its level.
        ApiRequestManager.INSTANCE.initialize("http://127.0.0.1:" + http.getAddress().getPort() + "/", new RequestLogger() {
            @Override
            public void d(String message) {
                log.add(message);
            }

            @Override
            public void e(String message) {
                log.add(message);
            }
        }, null, null);
        try {
            // The disabled pass runs first, so result is still at its initial null and proves
            // nothing was delivered; the enabled pass must then fill it.
            for (boolean enabled : new boolean[]{false, true}) {
                ApiRequestManager.INSTANCE.setEnabled(enabled);
                // execute() runs the call synchronously and the body text is returned; checked
                // exceptions are wrapped because the Java lambda cannot declare them.
                ApiRequestManager.INSTANCE.<Hello, String>request(Hello.class, (service, continuation) -> {
                    try {
                        return service.hello().execute().body().string();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }, data -> {
                    result.set(data);
                    return Unit.INSTANCE;
                }, (code, message) -> Unit.INSTANCE, null, CoroutineScopeKt.MainScope(), null, null);
                // Callbacks dispatched through MainScope run only when the main looper is idled,
                // so results are read after this.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(enabled ? "hi there" : null, result.get());
                // Checked as 1 after each pass: across initialize and both calls exactly one
                // message is written, and it already exists before the enabled call runs.
                assertEquals(1, log.size());
            }
        } finally {
            // Stopping in finally frees the port even when an assertion fails; 0 gives open
            // exchanges no grace delay.
            http.stop(0);
        }
    }

    @Test
    public void handlerTimerRepeatsUntilCancelled() {
        AtomicInteger runs = new AtomicInteger();
        HandlerTimer timer = new HandlerTimer(10);
        timer.schedule(0, 100, () -> {
            runs.incrementAndGet();
            return Unit.INSTANCE;
        });
        // Each poll moves the Robolectric clock 50 ms forward so delayed posts come due without
        // real sleeping; polling ends once three runs are seen.
        TestApp.waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return runs.get() >= 3;
        });
        timer.cancel();
        int stopped = runs.get();
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        SystemClock.sleep(0);
        // One extra run is tolerated for a tick already in flight at cancel; more would mean it
        // kept rescheduling through 500 ms of advanced clock.
        assertTrue(runs.get() <= stopped + 1);
        // the cancelled timer leaves no thread of its own behind
        TestApp.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("XwyTimer")));
    }

    @Test
    public void threadPoolsNameTheirThreads() throws Exception {
        // get() blocks until the task has run on a pool thread, so the name returned is the pool's
        // own: XwyIO- for the IO executor, Net- for the network one.
        assertTrue(ThreadPools.INSTANCE.getIoExecutor().submit(() -> Thread.currentThread().getName()).get().startsWith("XwyIO-"));
        assertTrue(ThreadPools.INSTANCE.getNetExecutor().submit(() -> Thread.currentThread().getName()).get().startsWith("Net-"));
    }

    @Test
    public void objectPoolKeepsUpToItsCapacityOnceEach() {
        // Capacity 2. The strings are built with new String so assertSame checks the exact object
        // handed back, not an interned literal.
        SimpleObjectPool<String> pool = new SimpleObjectPool<>(2);
        String a = new String("a"), b = new String("b");
        assertTrue(pool.release(a));
        // The same instance released twice is refused, so a pooled object is never held twice.
        assertFalse(pool.release(a));
        assertTrue(pool.release(b));
        // With a and b stored the pool is full, so c is refused.
        assertFalse(pool.release("c"));
        // acquire is last-in first-out: b, released last, comes out first, then a, then null once
        // empty.
        assertSame(b, pool.acquire());
        assertSame(a, pool.acquire());
        assertNull(pool.acquire());
    }

    @Test
    public void preferencesKeepValuesPerFile() {
        // The last argument names the preference file; key k goes into both the file named by the
        // empty string and other, so each read proves the values are kept apart.
        SpUtilsKt.putString("k", "default file", "");
        SpUtilsKt.putString("k", "named file", "other");
        SpUtilsKt.putLong("n", 5L, "");
        assertEquals("default file", SpUtilsKt.getString("k", "", ""));
        assertEquals("named file", SpUtilsKt.getString("k", "", "other"));
        assertEquals(5L, SpUtilsKt.getLong("n", 0L, ""));
        SpUtilsKt.clear("other");
        assertEquals("gone", SpUtilsKt.getString("k", "gone", "other"));
    }

    @Test
    public void extensionsParseFormatAndConvert() {
        // Text that isn't a whole number gives the fallback: 12a yields 7 instead of throwing.
        assertEquals(7, XwyExtendKt.safeParseInt("12a", 7));
        assertEquals(12L, XwyExtendKt.safeParseLong(" 12".trim(), 0));
        // Seconds to clock text: 3725 s is 1 h 2 min 5 s giving 01:02:05, while 125 s drops the
        // hour field and gives 02:05.
        assertEquals("01:02:05", XwyExtendKt.formatDuration(3725));
        assertEquals("02:05", XwyExtendKt.formatDuration(125));
        assertEquals("b", XwyExtendKt.substringBetween("a[b]c", "[", "]", true));
        // With the same quote as opening and closing delimiter, the text between the first pair,
        // hi, is returned.
        assertEquals("hi", XwyExtendKt.substringBetween("say 'hi' now", "'", "'", true));
        // Units step by 1024 with one decimal: 1048575 is 1023.999K shown as 1024.0K, 1048576 is
        // exactly 1.0M, 1572864 is 1.5M, and 1073741823 rounds to 1024.0M before 1073741824
        // becomes 1.0G.
        assertEquals("[8.0K, 1024.0K, 1.0M, 1.5M, 1024.0M, 1.0G]", Arrays.toString(Stream.of(
                8_192L, 1_048_575L, 1_048_576L, 1_572_864L, 1_073_741_823L, 1_073_741_824L).map(XwyExtendKt::formatFileSize).toArray()));
        assertEquals("0", XwyExtendKt.formatFileSize(0L));
        // With limit 4 and suffix ..., abcdefgh keeps abc and appends the suffix.
        assertEquals("abc...", XwyExtendKt.truncate("abcdefgh", 4, "..."));
        float density = AppAplication.getInstance().getResources().getDisplayMetrics().density;
        // dp multiplies by the display density and rounds to nearest: at density 1.5 it is (int)
        // 15.5, that is 15.
        assertEquals((int) (10 * density + 0.5f), XwyExtendKt.dp(10));
        // Malformed JSON yields null rather than an exception.
        Hello none = XwyExtendKt.fromJson("not json", Hello.class);
        assertNull(none);
    }

    @Test
    public void appStateFollowsTheActivitiesAndTheScreen() {
        // setup() drives create, start and resume; idling then runs lifecycle callbacks still
        // queued on the main thread.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppStateManager.INSTANCE.isForeground());
        assertSame(controller.get(), AppStateManager.currentActivity());
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppStateManager.INSTANCE.isBackground());
        assertNull(AppStateManager.currentActivity());

        // A screen-off broadcast through the application context; after idling the screenOn
        // LiveData must hold false, compared boxed since getValue returns Boolean.
        AppAplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, AppStateManager.INSTANCE.getScreenOn().getValue());
    }

    @Test
    public void debouncedClicksCountOncePerHalfSecond() {
        AtomicInteger clicks = new AtomicInteger();
        View view = new View(AppAplication.getInstance());
        view.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                clicks.incrementAndGet();
            }
        });
        // Robolectric's clock does not move between these two clicks, so both fall in one debounce
        // window and only the first counts.
        view.performClick();
        view.performClick();
        assertEquals(1, clicks.get());
    }

    @Test
    public void viewPagerIgnoresSwipesWhileScrollingIsOff() {
        BaseViewPager pager = new BaseViewPager(AppAplication.getInstance());
        // With scrolling off both touch entry points must return false: the down event is neither
        // consumed nor intercepted from children.
        pager.setYesScroll(false);
        // obtain(downTime, eventTime, action, x, y, metaState): a down at (10, 10) at time 0.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(pager.onTouchEvent(down));
        assertFalse(pager.onInterceptTouchEvent(down));
    }

    @Test
    public void jdkRandomStaysInItsRangesAndPrivateOnlyRefuses() {
        JdkRandom random = new JdkRandom();
        for (int i = 0; i < 200; i++) {
            // Upper bounds are exclusive: nextInt(5, 8) stays in 5..7 and nextLong(-3, 3) in
            // -3..2, negative values included.
            int n = random.nextInt(5, 8);
            assertTrue(n >= 5 && n < 8);
            long l = random.nextLong(-3, 3);
            assertTrue(l >= -3 && l < 3);
            assertTrue(random.nextDouble(2.0) < 2.0);
        }
        // fail() is reached only if the call returns; both monitorEnter with a value and
        // monitorExit with null must throw UnsupportedOperationException.
        try {
            guard.PrivateOnly.monitorEnter(1);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            guard.PrivateOnly.monitorExit(null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}
