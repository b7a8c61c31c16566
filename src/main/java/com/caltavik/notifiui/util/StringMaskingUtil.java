package com.caltavik.notifiui.util;

public class StringMaskingUtil {

  /**
   * Mask first part of the account number if the length of the passed account number is > 4
   * otherwise do nothing.
   *
   * @param accountNumber that needs masking
   * @return masked string
   */
  public static String MaskAccountNumber(String accountNumber) {
    // The lookahead keeps the last four characters: "12345678" becomes "****5678".
    if (accountNumber != null && accountNumber.length() > 4)
      return accountNumber.replaceAll(".(?=.{4})", "*");
    return accountNumber;
  }

  /**
   * mask entire part of the phone number if phone number's length is 10 or 11 for any format of input number
   *
   * @param number that needs masking
   * @return masked string
   */
  public static String MaskPhoneNumber(String number) {
    // Non-digits are stripped first, so "(555) 123-4567" gives 10 digits and shows only the last
    // four. A null number throws.
    String digitsOnly = number.replaceAll("(\\D)", "");
    if (digitsOnly.length() == 10) {// valid phone number
      return "(" + "***" + ")" + " " + "***" + "-" + digitsOnly.substring(6);
    } else if (digitsOnly.length() == 11) {// valid phone number
      // With 11 digits the suffix starts one later, so it is still the last four.
      return "(" + "***" + ")" + " " + "***" + "-" + digitsOnly.substring(7);
    }
    // Any other digit count is returned unmasked.
    return number;
  }

  /**
   * mask the string, keeping only a few characters visible.
   *
   * @param str, String that needs masking
   * @return the first two and last two characters with "..." between them if longer than 4,
   * otherwise the first character (or the whole string if only one character) followed by "..."
   */
  private static String maskString(String str) {
    // For example "alice" becomes "al...ce" and "bob" becomes "b...".
    if (str.length() > 4)
      return str.substring(0, 2) + "..." + str.substring(str.length() - 2);
    else if (str.length() > 1)
      return str.substring(0, 1) + "...";
    return str + "...";
  }

  /**
   * mask the entire part of the email except @ symbol part
   *
   * @param email that needs masking
   * @return masked email
   */
  public static String MaskEmail(String email) {
    //split the string based on @ symbol
    String emailSplitted[] = email.split("@");
    // An address without "@" leaves one element and throws here; text after a second "@" is
    // dropped.
    return maskString(emailSplitted[0]) + "@" + maskString(emailSplitted[1]);
  }
}
