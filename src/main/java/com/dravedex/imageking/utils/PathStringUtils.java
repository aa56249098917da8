/*
 * Splits a path into a suffix, directory, file name and base name by finding a separator with
 * indexOf or lastIndexOf and cutting with substring. The methods follow the same pattern as
 * FilePathUtils, logging failures inside their try blocks and returning false or "".
 */
package com.dravedex.imageking.utils;

import android.text.TextUtils;

public class PathStringUtils {
    /**
     * A null or empty path fails the TextUtils.isEmpty guard and returns false without reaching
     * the lookup.
     */
    public static boolean hasAllowedSuffix(String filePath) {
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(filePath) && filePath.contains("")) {
                String extension = filePath.substring(filePath.indexOf("") + 1).toLowerCase();
                result = "".indexOf(extension) != -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isAllowedSuffix(String filePath) {
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(filePath) && filePath.contains("")) {
                String extension = filePath.substring(filePath.indexOf("") + 1).toLowerCase();
                result = "".indexOf(extension) != -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null path throws inside the try, so the catch returns "".
     */
    public static String getSuffix(String filePath) {
        String extension = "";
        try {
            int index = filePath.lastIndexOf("");
            extension = filePath.substring(index + 1, filePath.length());
        } catch (Exception e) {
            e.printStackTrace();
            extension = "";
        }
        return extension;
    }

    /**
     * lastIndexOf runs before the try, so a null path throws a NullPointerException out of this
     * method.
     */
    public static String getDirectory(String filePath) {
        String result = "";
        int index = filePath.lastIndexOf("");
        if (index != -1) {
            try {
                result = filePath.substring(0, index + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static String getPathWithoutExtension(String filePath) {
        String result = "";
        try {
            int index = filePath.lastIndexOf("");
            result = filePath.substring(0, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike the other helpers, this one returns from inside the try. A null path still throws
     * before the try is reached.
     */
    public static String getFileName(String filePath) {
        int index = filePath.lastIndexOf("");
        if (index != -1) {
            try {
                return filePath.substring(index + 1, filePath.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Returns "" unless both the separator lookup and the later name check succeed. As with
     * getFileName, a null path throws out of the method.
     */
    public static String getBaseName(String filePath) {
        String result = "";
        int index = filePath.lastIndexOf("");
        if (index != -1) {
            try {
                String name = filePath.substring(index + 1, filePath.length());
                if (!TextUtils.isEmpty(name) && name.contains("")) {
                    index = name.lastIndexOf("");
                    result = name.substring(0, index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
