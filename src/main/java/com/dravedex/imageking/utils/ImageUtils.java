/*
 * Reads picture sizes and EXIF rotation, builds upright, grey and view-snapshot bitmaps, and
 * writes bitmaps to files. getImageSize and loadRotated both rely on exifDegrees. Every saving
 * method funnels into save, which creates the folder and reports success as a boolean.
 */
package com.dravedex.imageking.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Decoding, transforming and saving the pictures the tools work on.
 */
public class ImageUtils {

    /**
     * {width, height} of the picture at path as it is seen, upright (read from its header only).
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixels are allocated; if the file cannot be decoded, both
        // sizes are -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int degrees = exifDegrees(path);
        // Example: a 4000x3000 file tagged ROTATE_90 reports {3000, 4000}.
        return degrees == 90 || degrees == 270 ? new int[]{options.outHeight, options.outWidth}
                : new int[]{options.outWidth, options.outHeight};
    }

    /**
     * The picture turned upright as its EXIF orientation says.
     */
    public static Bitmap loadRotated(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int degrees = exifDegrees(path);
        // A file that fails to decode gives null, and an upright one is returned exactly as
        // decoded.
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The rotated result is a new, filtered bitmap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int exifDegrees(String path) {
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to degrees; normal, flipped and transposed tags
            // give 0.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (Exception e) {
            // Any read error, such as a missing file, is printed and treated as no rotation.
            e.printStackTrace();
        }
        return degrees;
    }

    public static Bitmap toGrayscale(Bitmap source) {
        Bitmap gray = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 leaves only luminance, and alpha passes through. The result is always
        // ARGB_8888 at the source's size.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(source, 0, 0, paint);
        return gray;
    }

    /**
     * What the view shows now, as a picture.
     */
    public static Bitmap captureView(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean saveJpeg(Bitmap bitmap, int quality, String path) {
        // quality runs from 0 to 100.
        return save(bitmap, Bitmap.CompressFormat.JPEG, quality, path);
    }

    /**
     * Saves in the format of the extension: png, webp, else jpg.
     */
    public static boolean saveBitmap(Bitmap bitmap, String extension, String path) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        // Compared ignoring case, so "PNG" picks PNG. "jpeg", any other extension or null gives
        // JPEG, and all formats are written at quality 100, which PNG ignores.
        if ("png".equalsIgnoreCase(extension)) {
            format = Bitmap.CompressFormat.PNG;
        } else if ("webp".equalsIgnoreCase(extension)) {
            format = Bitmap.CompressFormat.WEBP;
        }
        return save(bitmap, format, 100, path);
    }

    /**
     * Scales to width x height, then saves as JPEG at quality.
     */
    public static boolean scaleAndSaveBitmap(Bitmap bitmap, int width, int height, int quality, String path) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        boolean saved = saveJpeg(scaled, quality, path);
        // createScaledBitmap may return the input itself when the size already matches, and that
        // bitmap belongs to the caller, so only a new copy is recycled.
        if (scaled != bitmap) {
            scaled.recycle();
        }
        return saved;
    }

    private static boolean save(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String path) {
        // A null bitmap writes nothing and reports false.
        if (bitmap == null) {
            return false;
        }
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The stream is closed on every path. Any exception, such as an unwritable path, gives
        // false, as does a failed compress.
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
