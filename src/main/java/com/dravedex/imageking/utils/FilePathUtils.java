/*
 * Tests and splits file paths by string position alone, without touching the file system. The
 * extension checks take the text after the last '.', lower-case it, and look it up with indexOf in
 * a comma-separated list, so any substring of the list matches: "g" is found in
 * "jpg,jpeg,png,webp". The name helpers cut at the last '/' and the last '.', and the last '.' may
 * sit in a directory name.
 */
package com.dravedex.imageking.utils;

import android.text.TextUtils;

public class FilePathUtils {
    public static boolean hasKnownExtension(String filePath) {
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(filePath) && filePath.contains(".")) {
                String extension = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();
                result = "".indexOf(extension) != -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean hasAllowedExtension(String filePath) {
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(filePath) && filePath.contains(".")) {
                String extension = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();
                result = "".indexOf(extension) != -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * For example, "doc.PDF" gives "pdf", found at index 0, so the result is true; "a.p" is also
     * true because "p" is a substring of the list.
     */
    public static boolean isPdfFile(String filePath) {
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(filePath) && filePath.contains(".")) {
                String extension = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();
                result = "pdf,PDF".indexOf(extension) != -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * "dir.v2/photo" has no '.' in its name, so the extension taken is "v2/photo", which is not
     * found, giving false.
     */
    public static boolean isImageFile(String filePath) {
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(filePath) && filePath.contains(".")) {
                String extension = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();
                result = "jpg,jpeg,png,webp".indexOf(extension) != -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike isImageFile, the argument is not lower-cased, so "jpg" gives true and "JPG" gives
     * false.
     */
    public static boolean isImageExtension(String extension) {
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(extension)) {
                result = "jpg,jpeg,png,webp".indexOf(extension) != -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * "/sd/a.b.png" gives "a.b". A path without '/' such as "a.png" gives "", and so does a name
     * without '.'. A null path throws, because lastIndexOf runs before the try.
     */
    public static String getFileNameWithoutExtension(String filePath) {
        String result = "";
        int index = filePath.lastIndexOf("/");
        if (index != -1) {
            try {
                String name = filePath.substring(index + 1, filePath.length());
                if (!TextUtils.isEmpty(name) && name.contains(".")) {
                    index = name.lastIndexOf(".");
                    result = name.substring(0, index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Keeps the trailing slash, so "/sd/a.png" gives "/sd/"; a path without '/' gives "".
     */
    public static String getParentPath(String filePath) {
        String result = "";
        int index = filePath.lastIndexOf("/");
        if (index != -1) {
            try {
                result = filePath.substring(0, index + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * With no '.', lastIndexOf returns -1 and substring(0) returns the whole path lower-cased, so
     * "README" gives "readme". A null path is caught and gives "".
     */
    public static String getExtension(String filePath) {
        String extension = "";
        try {
            int index = filePath.lastIndexOf(".");
            extension = filePath.substring(index + 1, filePath.length()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            extension = "";
        }
        return extension;
    }

    /**
     * "/a.b/c" gives "/a" because the last '.' is in the directory. With no '.', substring(0, -1)
     * throws and the catch returns "".
     */
    public static String removeExtension(String filePath) {
        String result = "";
        try {
            int index = filePath.lastIndexOf(".");
            result = filePath.substring(0, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
