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
    public static boolean deleteFile(String file_path) {
        try {
            File file = new File(file_path);
            if (file.exists() && file.isFile()) {
                file.delete();
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean copyFile(String fromPath, String toPath) {
        try (InputStream inStream = new FileInputStream(fromPath);
             FileOutputStream fs = new FileOutputStream(toPath)) {
            int byteread = 0;
            byte[] buffer = new byte[1024];
            while ((byteread = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, byteread);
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

    public static String readFileText(String filePath) {
        File file = new File(filePath);
        String str_return = "";
        if (file.isDirectory()) {
            Log.e("FileIoUtil", "The File doesn't not exist.");
        } else {
            try {
                InputStream in = new FileInputStream(file);
                InputStreamReader isd = new InputStreamReader(in);
                BufferedReader bufferedreader = new BufferedReader(isd);
                String tempString = "";
                while ((tempString = bufferedreader.readLine()) != null) {
                    String temp = tempString.trim();
                    str_return += temp + "\n";
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return str_return;
    }

    public static String formatFileSize(long size) {
        return XwyExtendKt.formatFileSize(size);
    }

    public static String formatFileSizeRounded(long size) {
        String sizeStr = "";
        if (size >= 1024 * 1024 * 1024) {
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

    public static void importTsvFile(String filePath) {
        File file = new File(filePath);
        if (file.isDirectory()) {
            Log.e("FileIoUtil", "The File doesn't not exist.");
        } else {
            try {
                InputStream in = new FileInputStream(file);
                InputStreamReader isd = new InputStreamReader(in);
                BufferedReader bufferedreader = new BufferedReader(isd);
                String tempString = "";
                String strResult = "";
                while ((tempString = bufferedreader.readLine()) != null) {
                    String strItem[] = tempString.split("\t");
                    if (strItem != null && strItem.length == 3) {
                        Log.e("FileIoUtil", strItem[0]);
                        RouterDbHelper.getInstance().insertRouter(strItem[1], strItem[2]);

                        strResult += strItem[0] + "\t" + strItem[1] + "\t" + strItem[2].replace(",", "") + "\n";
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
