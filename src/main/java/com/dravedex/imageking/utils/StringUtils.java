/*
 * Maps a null string to the empty string and returns other strings unchanged.
 */
package com.dravedex.imageking.utils;

public class StringUtils {

  public static String nullToEmpty(String str) {
    if (str == null) {
      return "";
    } else {
      return str;
    }
  }
}
