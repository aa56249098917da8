/*
 * Runs the app as a program under Robolectric rather than testing it. start() resolves which
 * activity to open, builds it with the intent, then pumps the main looper for a set time so
 * background work and server answers arrive. It then renders and prints what is on screen.
 * putExtras turns the JSON property into intent extras. draw composes the activity window and any
 * shown dialogs into one bitmap. printTexts walks each window's view tree for visible text. The
 * @Config qualifiers give a 360 by 640 dp screen at xhdpi, which is 720 by 1280 pixels.
 */
package com.dravedex.imageking;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.TestServer;

/**
 * The start of the program (README, "Start the program"); not a test, and not in the test run.
 * With the replacement server running it starts, as Android does, the Application of the manifest
 * and then the launcher activity (or -Dstart.activity=<class> with -Dstart.extras=<JSON object>),
 * runs the main looper for -Dstart.wait milliseconds (default 3000), saves the screen (the
 * activity's window with its dialogs on top) as target/start/<Activity>.png and prints the texts
 * on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        // The server is started before the app, so the app's first requests find it.
        TestServer.fresh();
        // Registers an external storage directory named "external", so the app has one to write
        // to.
        ShadowEnvironment.addExternalDir("external");
        Application app = RuntimeEnvironment.getApplication();

        Intent intent;
        // The empty default selects the launcher path.
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            // The same lookup the home screen uses: MAIN with LAUNCHER, limited to this package.
            // resolveActivity gives null when the manifest has no such activity, hence the assert.
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            assertNotNull("no launcher activity in the manifest", info);
            // Setting the explicit component means both branches leave getComponent() set for the
            // class lookup below.
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        } else {
            // The name is used both as the component's class name and in Class.forName, so it must
            // be fully qualified.
            intent = new Intent().setClassName(app.getPackageName(), name);
        }
        putExtras(intent, System.getProperty("start.extras", ""));

        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // The wait is wall-clock milliseconds, and a non-numeric value makes parseLong throw. With
        // the default of 3000 the loop makes roughly 150 rounds of idle plus a 20 ms sleep.
        long end = System.currentTimeMillis() + Long.parseLong(System.getProperty("start.wait", "3000"));
        while (System.currentTimeMillis() < end) {
            // idle runs what is queued on the main looper. The sleep gives background threads and
            // the server time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle picks up anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();

        List<View> windows = new ArrayList<>();
        // The activity's window goes first; draw treats index 0 as the screen and the rest as
        // dialogs.
        windows.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing are kept, so dialogs that were shown and then dismissed
            // are left out.
            if (dialog.isShowing()) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        // The path is relative to the working directory, with one file per activity class; a later
        // run overwrites it.
        File png = new File("target/start", type.getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            draw(windows).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // "(finishing)" marks an activity that called finish while starting.
        System.out.println("Screen: " + type.getName() + (activity.isFinishing() ? " (finishing)" : ""));
        if (intent.getExtras() != null) {
            System.out.println("Extras: " + intent.getExtras());
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        for (View window : windows) {
            printTexts(window);
        }
        // Only the most recent toast is reported.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Strings, booleans, whole numbers and arrays of strings (a string array list) as extras. */
    private static void putExtras(Intent intent, String json) {
        // With no property, the intent keeps no extras.
        if (json.isEmpty()) {
            return;
        }
        // fastjson gives Integer for whole numbers that fit an int and Long for larger ones. So
        // {"n":5} becomes an int extra and {"n":5000000000} a long extra. A decimal such as 0.5
        // falls to the last branch and becomes the string "0.5", and a JSON null becomes the
        // string "null".
        JSONObject extras = JSON.parseObject(json);
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
            } else if (value instanceof JSONArray) {
                // Every element is converted to a String and stored as a string array list.
                intent.putStringArrayListExtra(key, new ArrayList<>(((JSONArray) value).toJavaList(String.class)));
            } else {
                intent.putExtra(key, String.valueOf(value));
            }
        }
    }

    /** The activity's window, then each dialog where its gravity puts it, over the dimmed screen. */
    private static Bitmap draw(List<View> windows) {
        View screen = windows.get(0);
        // Each side is at least 1 pixel, because createBitmap throws on a zero width or height, as
        // for a window that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White first, so transparent parts of the window come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        // The whole bitmap, inside which each dialog is placed by its gravity.
        Rect frame = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (View window : windows.subList(1, windows.size())) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            // Dims only windows that ask for it, with alpha 255 times dimAmount; for example 0.6
            // gives 153. The dim covers everything drawn so far, including earlier dialogs.
            if (lp != null && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
            }
            Rect at = new Rect();
            // Positions a rectangle of the window's size inside the frame. For example, a centered
            // 600 by 400 dialog on 720 by 1280 lands at left 60, top 440. A window without layout
            // params is centered.
            Gravity.apply(lp == null ? Gravity.CENTER : lp.gravity, window.getWidth(), window.getHeight(), frame, at);
            // save and restore keep this dialog's translation from carrying over to the next one.
            canvas.save();
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so whole hidden subtrees
        // are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped. Line breaks become " / " so each text prints on one line;
            // for example, "a\nb" prints as "a / b".
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().replace("\n", " / "));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
