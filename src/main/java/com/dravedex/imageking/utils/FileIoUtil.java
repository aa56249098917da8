/*
 * Small file helpers that delete, copy, read and write text, compute size units, and import a
 * tab-separated file into RouterDbHelper. Each method opens its own streams. Errors are logged, or
 * turned into a false or empty result, rather than thrown.
 */
package com.dravedex.imageking.utils;

import com.dravedex.baselib.base.XwyExtendKt;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileIoUtil {
    /**
     * Returns true even when nothing was deleted: a missing path, a directory or a failed delete()
     * all give true. It gives false only when an exception is thrown.
     */
    public static boolean deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                file.delete();
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * try-with-resources closes both streams. An existing file at toPath is overwritten, and a
     * missing source gives false.
     */
    public static boolean copyFile(String fromPath, String toPath) {
        try (InputStream inStream = new FileInputStream(fromPath);
             FileOutputStream outStream = new FileOutputStream(toPath)) {
            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            while ((bytesRead = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, bytesRead);
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void writeFileText(String filePath, String textStr) {
        File file = new File(filePath);
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            // Encodes with the platform default charset and replaces any existing content.
            outStream.write(textStr.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each line is trimmed and followed by a newline, so the lines " a " and "b" give "a\nb\n". A
     * missing file is caught and gives an empty result.
     */
    public static String readFileText(String filePath) {
        File file = new File(filePath);
        String result = "";
        if (file.isDirectory()) {
            Log.e("FileIoUtil", "The File doesn't not exist.");
        } else {
            try {
                InputStream in = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    result += line.trim() + "\n";
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static String formatFileSize(long size) {
        return XwyExtendKt.formatFileSize(size);
    }

    /**
     * Picks a unit by the thresholds 1024^3, 1024^2 and 1024. For example, 5,000,000 bytes is at
     * least 1,048,576, so num is about 4.77 and Math.round gives 5. Exactly 1024 bytes fails the
     * strict "> 1024" test and falls through to the bytes branch.
     */
    public static String formatFileSizeRounded(long size) {
        String sizeStr = "";
        if (size >= 1024 * 1024 * 1024) {
            // Here the division is rounded before the float conversion, so 1.6 GiB becomes 2.
            float num = Math.round((float) size / (1024 * 1024 * 1024));
            sizeStr = String.format("", num);
        } else if (size >= 1024 * 1024) {
            float num = (float) size / (1024 * 1024);
            sizeStr = Math.round(num) > 100 ? String.format("", (float) Math.round(num)) : String.format("", (float) Math.round(num));
        } else if (size > 1024) {
            float num = (float) size / (1024);
            sizeStr = Math.round(num) > 100 ? String.format("", (float) Math.round(num)) : String.format("", (float) Math.round(num));
        } else {
            sizeStr = String.format("", size);
        }

        return sizeStr;
    }

    /**
     * Reads the file line by line, and each line with exactly three tab-separated fields inserts
     * fields[1] and fields[2] through RouterDbHelper.insertRouter. For "a\tb\tc,d" it inserts
     * ("b", "c,d").
     */
    public static void importTsvFile(String filePath) {
        File file = new File(filePath);
        if (file.isDirectory()) {
            Log.e("FileIoUtil", "The File doesn't not exist.");
        } else {
            try {
                InputStream in = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = "";
                String strResult = "";
                while ((line = reader.readLine()) != null) {
                    // split drops trailing empty strings, so "a\tb\t" yields two fields and the
                    // line is skipped.
                    String[] fields = line.split("\t");
                    if (fields != null && fields.length == 3) {
                        Log.e("FileIoUtil", fields[0]);
                        RouterDbHelper.getInstance().insertRouter(fields[1], fields[2]);

                        strResult += fields[0] + "\t" + fields[1] + "\t" + fields[2].replace(",", "") + "\n";
                    }
                }
                in.close();
            } catch (FileNotFoundException e) {
                Log.e("FileIoUtil", "The File doesn't not exist.");
            } catch (IOException e) {
                Log.e("FileIoUtil", e.getMessage());
            }
        }
    }
}
