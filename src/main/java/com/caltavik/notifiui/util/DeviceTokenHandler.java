package com.caltavik.notifiui.util;

/**
 * Interface for handling received the device token
 */
public interface DeviceTokenHandler {

  /**
   * Called when device token has been retrieved
   *
   * @param token device token
   */
  void onTokenReceived(String token);
}
