/*
 * Drives each crop tool from its start screen to the exported file, without running uCrop itself.
 * Each test follows the same path. It makes a red-and-blue picture and signs in a VIP user. It
 * starts the tool with the picture's path, taps next, and checks the crop request the tool sent.
 * The ucrop, output and answer helpers then write the crop uCrop would have made into the
 * requested output path and feed the result back to the tool. Last, the test follows the tool to
 * the preview or the output list and checks the file and its record.
 */
package com.dravedex.imageking.ui;

import static com.dravedex.imageking.ui.ToolTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dravedex.imageking.R;
import com.dravedex.imageking.dbBase.bean.DbMediaInfo;
import com.dravedex.imageking.ui.changebg.ChangeBgActivity;
import com.dravedex.imageking.ui.crop.CertificateCropImageActivity;
import com.dravedex.imageking.ui.crop.CropImageActivity;
import com.dravedex.imageking.ui.crop.CropRectActivity;
import com.dravedex.imageking.ui.crop.MultiCropImageActivity;
import com.dravedex.imageking.ui.export.OutputListActivity;
import com.dravedex.imageking.ui.preview.ImgPreviewActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * J4 single crop, J5 batch crop, J6 ID-photo crop and J9 ChangeBg. uCrop's own screen does not run
 * here: the test crops the picture as it would and hands its answer back to the tool.
 */
@RunWith(RobolectricTestRunner.class)
public class CropToolsTest {

    /** The uCrop screen the tool started for a result, checked against the tool's request. */
    private ShadowActivity.IntentForResult ucrop(Activity screen, Class<?> cropScreen, int requestCode, String source) {
        // Takes the request off both of Robolectric's started lists, so a later next() sees only
        // what the tool starts after the crop.
        ShadowActivity.IntentForResult crop = forResult(screen, cropScreen);
        assertEquals(requestCode, crop.requestCode);
        // The input URI must point at the very file the test handed over; uCrop reads the picture
        // only from there.
        assertEquals(source, ((Uri) crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath());
        return crop;
    }

    /**
     * The tool chooses where the crop goes; the tests write there, so the tool later finds the
     * crop at the path it asked for.
     */
    private String output(ShadowActivity.IntentForResult crop) {
        return ((Uri) crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)).getPath();
    }

    /** Crops as uCrop would and answers the tool with uCrop's result. */
    private void answer(Activity screen, ShadowActivity.IntentForResult crop, String source, int x, int y, int w, int h)
            throws Exception {
        // The file must be written before the result arrives, because the tool reads the output as
        // soon as it receives the result.
        cropInto(output(crop), source, x, y, w, h);
        // Delivered with RESULT_OK to the request's own intent, so the tool handles it in the same
        // branch as a real uCrop answer.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK,
                cropped(Uri.fromFile(new File(output(crop))), x, y, w, h));
    }

    @Test
    public void singleCrop_squareIsExportedUnderTheOriginalName_andListed() throws Exception {
        // The source is 400 x 300, so the left 200 columns are red and the right 200 are blue.
        String in = picture("photo.jpg", 400, 300);
        signedInVip();
        CropImageActivity screen = start(CropImageActivity.class, extras("data", in));
        tap(screen, R.id.next_ly);

        // The tool starts uCrop with request code 69 and the picture as input.
        ShadowActivity.IntentForResult crop = ucrop(screen, UCropActivity.class, 69, in);
        // A 1:1 ratio: the square crop is fixed before the user sees uCrop.
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        // The tool caps the crop's width at 300 for this 400 x 300 source; the test checks the
        // value and does not derive it.
        assertEquals(300, crop.intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        // A 300 x 300 square cut at (50, 0) fits the 400 x 300 source: 50 + 300 = 350 columns.
        answer(screen, crop, in, 50, 0, 300, 300);

        // The preview is told it came from the crop tool through inType "crop".
        Intent preview = next(screen, ImgPreviewActivity.class);
        assertEquals("crop", preview.getStringExtra("inType"));
        DbMediaInfo made = export(preview);
        // The export keeps the source's file name and puts it straight under the DCIM folder.
        assertEquals(DeviceInfoUtils.getDcimDirPath() + "photo.jpg", made.getPath());
        assertPicture(made.getPath(), "image/jpeg", 300, 300);
        // The crop screen closes itself once it has handed the crop to the preview.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCancelledCropMakesNothing_aFailedOneSaysSo() throws Exception {
        String in = picture("photo.jpg", 400, 300);
        signedInVip();
        CropImageActivity screen = start(CropImageActivity.class, extras("data", in));
        tap(screen, R.id.next_ly);
        ShadowActivity.IntentForResult crop = ucrop(screen, UCropActivity.class, 69, in);
        // A cancel brings no data, so the tool must simply stay put.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        settle();
        // Nothing is started after the cancel: no preview and no error screen.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The same screen takes a second attempt after the cancel, so the cancel left the next
        // button working.
        tap(screen, R.id.next_ly);
        crop = ucrop(screen, UCropActivity.class, 69, in);
        // uCrop reports failure with RESULT_ERROR and a Throwable under EXTRA_ERROR, as this
        // intent mimics.
        shadowOf(screen).receiveResult(crop.intent, UCrop.RESULT_ERROR,
                new Intent().putExtra(UCrop.EXTRA_ERROR, new IllegalStateException("no bitmap")));
        settle();
        // The failure is shown to the user as a toast, and its text is matched exactly.
        assertEquals("数据为空,裁剪失败,请重新打开页面尝试!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Neither attempt left a record in the output list.
        assertEquals(0, list().size());
    }

    /** Batch crop of these pictures with the custom size 300 x 300, cut at (100, 0) on the first. */
    private MultiCropImageActivity batchCrop300(String... paths) throws Exception {
        // The batch screen takes the picks as LocalMedia parcelables under "data", each carrying
        // only its real path.
        ArrayList<LocalMedia> picks = new ArrayList<>();
        for (String path : paths) {
            LocalMedia media = new LocalMedia();
            media.setRealPath(path);
            picks.add(media);
        }
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("data", picks);
        signedInVip();
        MultiCropImageActivity screen = start(MultiCropImageActivity.class, extras);
        settle();
        // The fourth ratio option opens the custom size inputs; the check that follows proves
        // those fields exist before they are filled in.
        tap(screen, R.id.ratio_ly4);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.diyratio_input_ly).getVisibility());
        ((EditText) screen.findViewById(R.id.crop_width_et)).setText("300");
        ((EditText) screen.findViewById(R.id.crop_height_et)).setText("300");
        // Next crops only the first picture through uCrop; the rect chosen there is then applied
        // to the others.
        tap(screen, R.id.next_ly);

        // The batch tool uses its own CropRectActivity with request code 609.
        ShadowActivity.IntentForResult rect = ucrop(screen, CropRectActivity.class, 609, paths[0]);
        // CropRectActivity is a uCrop screen, so uCrop's extras and result format apply to it.
        assertTrue(UCropActivity.class.isAssignableFrom(CropRectActivity.class));
        // Cut at (100, 0), the 300 x 300 rect covers source columns 100 to 399. The crop's columns
        // 0 to 99 come from the red half and 100 to 299 from the blue half.
        answer(screen, rect, paths[0], 100, 0, 300, 300);
        return screen;
    }

    @Test
    public void batchCrop_appliesTheCustomRectChosenOnTheFirstPictureToEach_andListsEach() throws Exception {
        MultiCropImageActivity screen = batchCrop300(picture("a.jpg", 400, 300), picture("b.jpg", 400, 300));
        // Reaching the output list means every picture was cropped.
        next(screen, OutputListActivity.class);

        // Exactly two records are made, one for each picture.
        records(2);
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            String made = DeviceInfoUtils.getDcimDirPath() + name;
            assertPicture(made, "image/jpeg", 300, 300);
            Bitmap bitmap = BitmapFactory.decodeFile(made);
            // The same split as the first picture, so the same rect was cut from each picture.
            // Column 50 comes from source column 150, which is red. Column 250 comes from source
            // column 350, which is blue.
            assertTrue(reddish(bitmap.getPixel(50, 150)));
            assertTrue(bluish(bitmap.getPixel(250, 150)));
        }
    }

    @Test
    public void batchCrop_aPictureTooSmallForTheRectIsReportedAsFailed() throws Exception {
        // The 200 x 150 picture cannot hold a 300 x 300 rect at (100, 0), so the batch fails on
        // it.
        MultiCropImageActivity screen = batchCrop300(picture("a.jpg", 400, 300), picture("small.jpg", 200, 150));
        settle();

        // The batch failure uses the same toast text as the failed single crop.
        assertEquals("数据为空,裁剪失败,请重新打开页面尝试!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        // The first picture was still cropped and recorded before the failure; only that one
        // record exists.
        assertEquals(DeviceInfoUtils.getDcimDirPath() + "a.jpg", records(1).get(0).getPath());
    }

    @Test
    public void idPhotoCrop_makesA295x413PictureAt300Dpi_andListsIt() throws Exception {
        // The 400 x 600 source leaves room for a 295 x 413 cut at (50, 100): 345 columns and 513
        // rows.
        String in = picture("photo.jpg", 400, 600);
        signedInVip();
        CertificateCropImageActivity screen = start(CertificateCropImageActivity.class, extras("data", in));
        tap(screen, R.id.next_ly);

        ShadowActivity.IntentForResult crop = ucrop(screen, UCropActivity.class, 69, in);
        // The ID-photo tool fixes the crop ratio at 295:413, the size of the photo it makes.
        assertEquals(295f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(413f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        // The cut matches the ratio exactly, so the file keeps 295 x 413 pixels.
        answer(screen, crop, in, 50, 100, 295, 413);
        next(screen, OutputListActivity.class);

        DbMediaInfo made = records(1).get(0);
        // The ID photo is saved under the source name with a leading underscore.
        assertEquals(DeviceInfoUtils.getDcimDirPath() + "_photo.jpg", made.getPath());
        assertPicture(made.getPath(), "image/jpeg", 295, 413);
        byte[] jpeg = Files.readAllBytes(new File(made.getPath()).toPath());
        // In a JFIF header the density units byte sits at offset 13; the value 1 means dots per
        // inch.
        assertEquals(1, jpeg[13]);
        // The two bytes after the units byte hold the horizontal density, big-endian. The two
        // after those hold the vertical density. Both must read 300.
        assertEquals(300, ((jpeg[14] & 0xff) << 8) | (jpeg[15] & 0xff));
        assertEquals(300, ((jpeg[16] & 0xff) << 8) | (jpeg[17] & 0xff));
    }

    @Test
    public void changeBg_cropsLikeTheSingleCrop_andExports() throws Exception {
        String in = picture("photo.jpg", 400, 300);
        signedInVip();
        ChangeBgActivity screen = start(ChangeBgActivity.class, extras("data", in));
        // The second ratio option asks uCrop for a 16:9 crop.
        tap(screen, R.id.ratio_ly2);
        tap(screen, R.id.next_ly);

        ShadowActivity.IntentForResult crop = ucrop(screen, UCropActivity.class, 69, in);
        // Only the x side of the ratio is checked; 16 marks the 16:9 option.
        assertEquals(16f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        // A 16:9 cut across the whole 400-pixel width is 400 * 9 / 16 = 225 high. It is centred in
        // the 300 rows at y = (300 - 225) / 2 = 37, rounded down.
        answer(screen, crop, in, 0, 37, 400, 225);
        DbMediaInfo made = export(next(screen, ImgPreviewActivity.class));
        assertPicture(made.getPath(), "image/jpeg", 400, 225);
    }
}
