/*
 * Robolectric tests for image and zip helpers on real files in the app's files directory.
 * Solid-colour JPEGs are generated, measured, turned upright by their EXIF tag, greyed, re-encoded
 * as PNG and scaled; then files are zipped from a list, unzipped byte for byte and the extracted
 * folder zipped again.
 */
package com.dravedex.imageking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import com.dravedex.imageking.utils.ImageUtils;
import com.dravedex.imageking.utils.ZipUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class ImageAndZipUtilsTest {

    private final File dir = AppAplication.getInstance().getFilesDir();

    /**
     * Writes a solid w by h red picture as JPEG at quality 90 and returns its path; the assert
     * stops the test at once if saving fails.
     */
    private String picture(String name, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 40, 40));
        String path = new File(dir, name).getPath();
        assertTrue(ImageUtils.saveJpeg(bitmap, 90, path));
        return path;
    }

    @Test
    public void picturesAreSizedTurnedUprightGreyedScaledAndSavedInTheirFormat() throws Exception {
        String path = picture("in.jpg", 40, 20);
        // Sizes come back as {width, height}.
        assertArrayEquals(new int[]{40, 20}, ImageUtils.getImageSize(path));

        // Tagging the file as rotated 90 degrees means upright loading must swap the sides, 40x20
        // becoming 20x40, and getImageSize then reports the upright size too.
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap upright = ImageUtils.loadRotated(path);
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
        assertArrayEquals(new int[]{20, 40}, ImageUtils.getImageSize(path));

        // After greyscale the three channels must agree within 2 at a sample pixel, leaving room
        // for rounding.
        int grey = ImageUtils.toGrayscale(upright).getPixel(5, 5);
        assertEquals(Color.red(grey), Color.green(grey), 2);
        assertEquals(Color.green(grey), Color.blue(grey), 2);

        String png = new File(dir, "out.png").getPath();
        assertTrue(ImageUtils.saveBitmap(upright, "png", png));
        // Decoding the written file and reading outMimeType checks the bytes really are PNG.
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeFile(png, options);
        assertEquals("image/png", options.outMimeType);

        String scaled = new File(dir, "scaled.jpg").getPath();
        // Scaling to 10 by 8 and reading the saved size back checks the target dimensions are used
        // as given.
        assertTrue(ImageUtils.scaleAndSaveBitmap(upright, 10, 8, 80, scaled));
        assertArrayEquals(new int[]{10, 8}, ImageUtils.getImageSize(scaled));
    }

    @Test
    public void filesAndFoldersAreZippedAndUnzipped() throws Exception {
        List<String> paths = new ArrayList<>(Arrays.asList(picture("one.jpg", 4, 4), picture("two.jpg", 6, 6)));
        String zip = new File(dir, "pack.zip").getPath();
        assertTrue(ZipUtils.zipFiles(paths, zip));
        try (ZipFile file = new ZipFile(zip)) {
            assertEquals(2, file.size());
            // Entries are named by file name alone, so two.jpg is found without its directory.
            assertTrue(file.getEntry("two.jpg") != null);
        }

        File out = new File(dir, "unzipped");
        // Unzipping into a new folder must restore exactly the bytes of the second source file.
        assertTrue(ZipUtils.unzip(zip, out.getPath()));
        assertArrayEquals(Files.readAllBytes(new File(paths.get(1)).toPath()),
                Files.readAllBytes(new File(out, "two.jpg").toPath()));

        String dirZip = new File(dir, "dir.zip").getPath();
        // Zipping the extracted folder must give its two files as two entries.
        assertTrue(ZipUtils.zipDir(out.getPath(), dirZip));
        try (ZipFile file = new ZipFile(dirZip)) {
            assertEquals(2, file.size());
        }
    }
}
