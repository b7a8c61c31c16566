package com.caltavik.notifiui.util;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util for FCM to retrieve tokens and parse messages
 */
public class FCMMessageUtil {

  public static final String MESSAGE_KEY = "message";
  public static final String PAYLOAD_KEY = "payload";

  /**
   * Retrieves the message that was received in the payload.
   * @param remoteMessage The message to handle
   * @return The contents of the message, "" if there is no message.
   */
  public static String getMessageFromPayload(RemoteMessage remoteMessage) {
    // Stays empty when the payload is not valid JSON or has no message key.
    String message = "";
    try {
      String payload = remoteMessage.getData().get(PAYLOAD_KEY);
      if (payload == null) {
        return message;
      }
      JSONObject jsonObject = new JSONObject(payload);
      message = jsonObject.getString(MESSAGE_KEY);
    } catch (JSONException ex) {
      ex.printStackTrace();
    }
    return message;
  }
  /**
   * Retrieves the FCM device token
   *
   * @param deviceTokenHandler Handler method that takes the device token as a parameter
   * @return The device token
   */
  public static String getToken(final DeviceTokenHandler deviceTokenHandler) {
    // One-element array so the anonymous listener can write the result.
    final String[] token = new String[1];
    FirebaseMessaging.getInstance().getToken()
      .addOnCompleteListener(new OnCompleteListener<String>() {
        @Override
        public void onComplete(Task<String> task) {
          if (!task.isSuccessful()) {
            android.util.Log.w("TokenFailed",
              "Fetching FCM registration token failed", task.getException());
            // On failure the handler is still called, with a null token.
            deviceTokenHandler.onTokenReceived(token[0]);
            return;
          }

          // Get new FCM registration token
          token[0] = task.getResult();

          android.util.Log.w("TokenRetrieved", token[0]);
          deviceTokenHandler.onTokenReceived(token[0]);
        }
      });
    // The listener runs when the task completes, normally after this returns, so callers should
    // take the token from the handler.
    return token[0];
  }
}
