/*
 * Runs the rotate, format-convert and black-and-white tools from the picture they are given to the
 * file and record they leave. All of them use ToolTestKit's red-left, blue-right pictures. The
 * colour of chosen pixels shows how the picture was turned or greyed. Rotate and black-and-white
 * export through the preview screen. Convert goes straight to the output list, and its records are
 * counted there.
 */
package com.dravedex.imageking.ui;

import static com.dravedex.imageking.ui.ToolTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dravedex.imageking.R;
import com.dravedex.imageking.dbBase.bean.DbMediaInfo;
import com.dravedex.imageking.service.ImageShareHelper;
import com.dravedex.imageking.ui.convert.ConvertImageActivity;
import com.dravedex.imageking.ui.export.OutputListActivity;
import com.dravedex.imageking.ui.preview.ImgPreviewActivity;
import com.dravedex.imageking.ui.rotate.RotateImageActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** J7 rotate, J8 format convert and J10 black-and-white, from the hand-over to the listed file. */
@RunWith(RobolectricTestRunner.class)
public class RotateConvertGreyTest {

    @Test
    public void rotate90_turnsThePictureClockwise_andExportsIt() throws Exception {
        String in = picture("photo.jpg", 400, 300);
        RotateImageActivity screen = start(RotateImageActivity.class, extras("data", in));
        // The second option turns the picture a quarter turn.
        tap(screen, R.id.ratio_ly2);
        // Waits out the loading dialog, so the rotation is applied before next is tapped.
        settle();
        tap(screen, R.id.next_ly);

        Intent preview = next(screen, ImgPreviewActivity.class);
        assertEquals("rotate", preview.getStringExtra("inType"));
        DbMediaInfo made = export(preview);
        assertTrue(made.getPath().startsWith(DeviceInfoUtils.getDcimDirPath()));
        // A 400 x 300 picture turned a quarter comes out 300 wide and 400 high.
        assertPicture(made.getPath(), "image/jpeg", 300, 400);
        Bitmap bitmap = BitmapFactory.decodeFile(made.getPath());
        // Clockwise, the original's left red half becomes the top half and its right blue half the
        // bottom half. So (150, 50) is red and (150, 350) is blue.
        assertTrue(reddish(bitmap.getPixel(150, 50)));
        assertTrue(bluish(bitmap.getPixel(150, 350)));
    }

    @Test
    public void convert_writesEachPictureInTheChosenFormat_alsoForTheOneTheOutputListHandsOver() throws Exception {
        String a = picture("a.jpg", 400, 300);
        String b = picture("b.jpg", 200, 100);
        signedInVip();
        Bundle fromHome = new Bundle();
        // From the home screen the tool receives a string list of paths under "data".
        fromHome.putStringArrayList("data", new ArrayList<>(Arrays.asList(a, b)));
        ConvertImageActivity screen = start(ConvertImageActivity.class, fromHome);
        // The second format option writes PNG.
        tap(screen, R.id.ratio_ly2);
        tap(screen, R.id.start_ly);
        next(screen, OutputListActivity.class);
        // The conversion-success toast shows only after every picture was written.
        assertEquals("图片转换成功!", ShadowToast.getTextOfLatestToast());
        records(2);
        String dir = DeviceInfoUtils.getDcimDirPath();
        // The converted file keeps the base name, takes the new extension, and keeps the source's
        // size.
        assertPicture(dir + "a.png", "image/png", 400, 300);
        assertPicture(dir + "b.png", "image/png", 200, 100);

        // The output list hands over a single path as a plain string under "data", and the tool
        // must accept that too.
        ConvertImageActivity fromList = start(ConvertImageActivity.class, extras("data", a));
        // The third format option writes WebP.
        tap(fromList, R.id.ratio_ly3);
        tap(fromList, R.id.start_ly);
        next(fromList, OutputListActivity.class);
        // The newest record, first in the list, carries the new format's type.
        assertEquals("webp", records(3).get(0).getMine_type());
        assertPicture(dir + "a.webp", "image/webp", 400, 300);
    }

    @Test
    public void convert_anUnreadablePictureIsNotReportedAsConverted() throws Exception {
        String good = picture("a.jpg", 400, 300);
        File bad = new File(app().getFilesDir(), "in/broken.jpg");
        // A file with a picture's extension but text inside, so decoding it fails.
        Files.write(bad.toPath(), "not a picture".getBytes());
        signedInVip();
        Bundle fromHome = new Bundle();
        fromHome.putStringArrayList("data", new ArrayList<>(Arrays.asList(good, bad.getPath())));
        ConvertImageActivity screen = start(ConvertImageActivity.class, fromHome);
        tap(screen, R.id.ratio_ly2);
        tap(screen, R.id.start_ly);
        settle();

        // The success toast must not show when one of the pictures could not be converted.
        assertNotEquals("图片转换成功!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        // The good picture comes first and is converted and recorded before the failure; only its
        // record exists.
        assertEquals(DeviceInfoUtils.getDcimDirPath() + "a.png", records(1).get(0).getPath());
    }

    @Test
    public void blackAndWhite_greysThePicture_andExportsIt() throws Exception {
        String in = picture("photo.jpg", 400, 300);
        // A bare host activity, since compressAndPreview needs only an activity to start the
        // preview from.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImageShareHelper.compressAndPreview(host, in);

        DbMediaInfo made = export(next(host, ImgPreviewActivity.class));
        assertPicture(made.getPath(), "image/jpeg", 400, 300);
        Bitmap bitmap = BitmapFactory.decodeFile(made.getPath());
        for (int pixel : new int[]{bitmap.getPixel(50, 150), bitmap.getPixel(350, 150)}) {
            // Greyed pixels have almost equal channels. A tolerance of 3 allows for JPEG rounding,
            // and both the former red side and the former blue side are checked.
            assertEquals(Color.red(pixel), Color.green(pixel), 3);
            assertEquals(Color.green(pixel), Color.blue(pixel), 3);
        }
    }
}
