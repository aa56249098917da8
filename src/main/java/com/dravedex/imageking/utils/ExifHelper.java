/*
 * Copies Exif metadata between image files and rewrites the density in a JFIF header to 300 dpi in
 * place. setJpegDpi loads the whole file with readFileBytes, patches the bytes in memory and
 * writes them back over the same path with writeBytesToFile. copyExifAttributes works on paths
 * through ExifInterface. Every method logs and swallows its exceptions.
 */
package com.dravedex.imageking.utils;

import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class ExifHelper {
    /**
     * Returns null on any read error; setJpegDpi then fails on the null array inside its own try.
     */
    private static byte[] readFileBytes(File file) {
        byte[] result = null;
        try {
            FileInputStream fin = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = fin.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            result = baos.toByteArray();
            fin.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void copyExifAttributes(String originalImage, String processedImage) {
        try {
            ExifInterface oldPhoto = new ExifInterface(originalImage);
            ExifInterface newPhoto = new ExifInterface(processedImage);
            // Reflects over the public fields of ExifInterface and reads the static value of each
            // one whose name starts with TAG. This copies every tag constant the running platform
            // defines without a fixed list.
            Field[] fields = ExifInterface.class.getFields();
            for (int i = 0; i < fields.length; i++) {
                String name = fields[i].getName();
                if (!TextUtils.isEmpty(name) && name.startsWith("TAG")) {
                    String tag = fields[i].get(ExifInterface.class).toString();
                    String attribute = oldPhoto.getAttribute(tag);
                    // Tags absent from the source are left as they are on the target, not cleared.
                    if (attribute != null) {
                        newPhoto.setAttribute(tag, attribute);
                    }
                }
            }
            // Nothing reaches the target file until saveAttributes rewrites it.
            newPhoto.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setJpegDpi(String filePath) {
        try {
            byte[] data = readFileBytes(new File(filePath));

            // JFIF density fields: units = dpi, X and Y density = 300. They sit at these offsets only
            // when the first segment is JFIF; another one (e.g. Exif) is left as it is.
            if (!"JFIF".equals(new String(data, 6, 4, "US-ASCII"))) {
                return;
            }
            // Byte 13 is the units field. Bytes 14-15 and 16-17 are the big-endian X and Y
            // densities, so 1*256 + 44 = 300. A file shorter than 10 bytes makes the String
            // constructor throw, and the catch handles it.
            data[13] = 1;
            data[14] = 1;
            data[15] = 44;
            data[16] = 1;
            data[17] = 44;

            writeBytesToFile(data, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites outputFile with data, creating the file first if it is absent. Closing bout
     * flushes it and also closes out, so the later close of out has no further effect.
     */
    public static void writeBytesToFile(byte[] data, String outputFile) {
        FileOutputStream out = null;
        BufferedOutputStream bout = null;
        File file;

        try {
            file = new File(outputFile);
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            bout = new BufferedOutputStream(out);
            bout.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bout != null) {
                try {
                    bout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
