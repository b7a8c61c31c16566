package com.caltavik.notifiui.util;

/**
 * Utility for various String related functions
 */
public class StringUtil {

  /**
   * Keeps digits and dots, so "$1,234.50" becomes "1234.50".
   */
  public static String getDigits(String str) {
    return str.replaceAll("[^\\d.]", "");
  }

}
