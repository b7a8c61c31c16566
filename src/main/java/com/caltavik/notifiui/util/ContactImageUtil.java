/*
 * Maps a contact type code to its drawable icon.
 */
package com.caltavik.notifiui.util;

import com.caltavik.notifiui.R;

public class ContactImageUtil {

  public static int getContactTypeImage(String contactType) {
    switch (contactType) {
      case "GCM":
        return R.drawable.ic_smartphone;
      case "IVR":
        return R.drawable.ic_phone;
      case "E_MAIL":
        return R.drawable.ic_email;
      case "SMS":
        return R.drawable.ic_sms;
      // Unknown codes get the same smartphone icon as "GCM".
      default:
        return R.drawable.ic_smartphone;

    }
  }

}
