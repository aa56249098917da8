/*
 * Gives the tool-screen tests one way to make inputs, pass the VIP gate, start and tap screens,
 * stand in for uCrop, export, and read the output list's records. Pictures are real JPEG files
 * under the app's files folder, split red and blue so later pixel checks show how a tool cut or
 * turned them. The helpers that wait go through TestApp.waitFor with a condition. next and
 * forResult consume the started intents they check, so each call sees only the screens started
 * since the last one. records waits for the database and also checks that no extra record is on
 * its way.
 */
package com.dravedex.imageking.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.R;
import com.dravedex.imageking.TestApp;
import com.dravedex.imageking.dbBase.bean.DbMediaInfo;
import com.dravedex.imageking.ui.export.OutputListActivity;
import com.dravedex.imageking.ui.preview.ImgPreviewActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.SpUtils;
import com.yalantis.ucrop.UCrop;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import database.MediaDatabase;

/**
 * What the tool screens' tests share: pictures made on the spot, the VIP grace window, taps,
 * uCrop's answer, the export step and the records of the output list.
 */
final class ToolTestKit {

    static AppAplication app() {
        return AppAplication.getInstance();
    }

    /** A JPEG of w x h, red on its left half and blue on its right half, under filesDir/in. */
    static String picture(String name, int w, int h) throws Exception {
        // The canvas is painted blue and its left half red. For 400 x 300, columns 0 to 199 are
        // red and 200 to 399 are blue.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        canvas.drawRect(0, 0, w / 2f, h, red);
        File file = new File(app().getFilesDir(), "in/" + name);
        // The "in" folder may not exist yet in a fresh test's storage.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps the two halves' colours well within the reddish and bluish bounds
            // after decoding.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    /** A signed-in user whose VIP state was checked a moment ago: the gate lets them through. */
    static void signedInVip() {
        // A stored user entry with a token marks the user as signed in.
        SpUtils.put(app(), "USER_INFO", "{\"token\":\"tools-test-user\"}");
        app().setRunVip(true);
        // A check time of now keeps the VIP state inside the window in which it is not checked
        // again.
        app().setLastRunVipTime(System.currentTimeMillis());
    }

    static <T extends Activity> T start(Class<T> screen, Bundle extras) {
        Intent intent = new Intent(app(), screen).putExtras(extras);
        // setup() carries the screen through create, start and resume, so its views can be tapped
        // at once.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Starts a screen from an intent another screen sent, such as the preview intent the tools
     * start.
     */
    static <T extends Activity> T start(Intent intent, Class<T> screen) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Bundle extras(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /** A tap as a user makes it (the screens ignore the same button twice within half a second). */
    static void tap(Activity screen, int id) {
        // A call with View.NO_ID comes before each click, so two taps on one button in a row are
        // not taken for the repeated tap the screens ignore.
        DeviceInfoUtils.isRepeatAction(View.NO_ID);
        // performClick returns false when the view has no click listener, so a tap on a button
        // without a handler fails the test.
        assertTrue(screen.findViewById(id).performClick());
    }

    /** Waits until no loading dialog is up. */
    static void settle() {
        TestApp.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing ProgressDialog counts as loading, so any other dialog left open does
            // not hold the wait.
            return !(dialog instanceof ProgressDialog && dialog.isShowing());
        });
    }

    /** The next screen started (waiting for it), checked to be of the given class. */
    static Intent next(Activity from, Class<?> screen) {
        // Peeks first so the wait does not use up the intent; get then takes it off the list.
        TestApp.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen started for a result (it leaves both of Robolectric's lists of started screens). */
    static ShadowActivity.IntentForResult forResult(Activity from, Class<?> screen) {
        // Throws a NullPointerException when no screen was started for a result.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // Also takes the same intent off the plain started list, so a later next() does not see it
        // again.
        assertEquals(started.intent.getComponent(), shadowOf(from).getNextStartedActivity().getComponent());
        return started;
    }

    /** uCrop's answer as UCropActivity.setResultUri gives it. */
    static Intent cropped(Uri output, int x, int y, int w, int h) {
        // The aspect ratio is w / h as a float, so 300 x 300 gives 1 and 400 x 225 gives about
        // 1.78.
        return new Intent()
                .putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                .putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, w / (float) h)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, w)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, h)
                .putExtra(UCrop.EXTRA_OUTPUT_OFFSET_X, x)
                .putExtra(UCrop.EXTRA_OUTPUT_OFFSET_Y, y);
    }

    /** Does uCrop's part: writes the rect of the source picture to the output path as a JPEG. */
    static void cropInto(String output, String source, int x, int y, int w, int h) throws Exception {
        // Bitmap.createBitmap throws IllegalArgumentException when the rect runs past the source
        // picture, so a rect that does not fit fails the test here.
        Bitmap part = Bitmap.createBitmap(BitmapFactory.decodeFile(source), x, y, w, h);
        try (FileOutputStream out = new FileOutputStream(output)) {
            // JPEG at quality 90, the form the tools read back as uCrop's output.
            part.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The export step: the preview screen's button, then the output list; returns the record made. */
    static DbMediaInfo export(Intent preview) {
        // The preview is started from the intent the tool sent, so it gets exactly the tool's
        // extras.
        ImgPreviewActivity screen = start(preview, ImgPreviewActivity.class);
        tap(screen, R.id.next_ly);
        next(screen, OutputListActivity.class);
        // The output list is newest first, and the export must have made exactly one record.
        return records(1).get(0);
    }

    /** The output list's records once there are n of them; asserts there are no more. */
    static List<DbMediaInfo> records(int n) {
        // Waits only until at least n records exist.
        TestApp.waitFor(() -> list().size() >= n);
        try {
            // A short pause lets any record still on its way land, so an extra one fails the exact
            // count below.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // One more waitFor pass with an always-true condition before the list is read.
        TestApp.waitFor(() -> true);
        List<DbMediaInfo> records = list();
        assertEquals(n, records.size());
        return records;
    }

    static List<DbMediaInfo> list() {
        // The first page of up to 100 records; no test here makes more.
        return MediaDatabase.getInstance(app()).queryPage(0, 100);
    }

    static BitmapFactory.Options header(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, filling in the size and type without decoding the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    static void assertPicture(String path, String mime, int w, int h) {
        BitmapFactory.Options options = header(path);
        // outMimeType shows the actual encoding, so a file named .png that holds JPEG data fails
        // this check.
        assertEquals(mime, options.outMimeType);
        assertEquals(w, options.outWidth);
        assertEquals(h, options.outHeight);
    }

    static boolean reddish(int pixel) {
        // The thresholds allow for JPEG drift: a red pixel keeps red above 180 and blue below 80.
        return Color.red(pixel) > 180 && Color.blue(pixel) < 80;
    }

    static boolean bluish(int pixel) {
        return Color.blue(pixel) > 180 && Color.red(pixel) < 80;
    }
}
