package com.caltavik.notifiui.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

/**
* Stores previously used device tokens in shared preferences
*/
public class TokenUtil {

  //Preferences variables
  private  final static String NOTIFICATIONS_PREF_FILE = "com.kubra.smeco.notifications.tokens";
  /**
   * Static, so each new instance replaces the preferences used by all instances.
   */
  private static SharedPreferences prefs;
  private Gson gson;

  public final static String PREVIOUS_TOKENS = "previousTokens";

  /**
   * The constructor that initializes the shared preferences.
   *
   * @param applicationContext The application context.
   */
  public TokenUtil(Context applicationContext) {
    prefs = applicationContext.getSharedPreferences(NOTIFICATIONS_PREF_FILE, Context.MODE_PRIVATE);
    gson = new Gson();
  }

  /**
   * Returns the set of previous device tokens
   * @return The set of previous device tokens
   */
  public Set<String> getPreviousDeviceTokens() {
    Type type = new TypeToken<Set<String>>() {}.getType();
    // Returns null until the first token has been saved.
    return gson.fromJson(prefs.getString(PREVIOUS_TOKENS,null), type);
  }

  /**
   * Adds a device token to the token set
   *
   * @param token The token to add to the set
   */
  public void addDeviceToken(String token) {
    // Gson builds a LinkedHashSet for Set, which is a HashSet, so this cast holds.
    HashSet<String> previousTokens = (HashSet<String>) getPreviousDeviceTokens();
    if (previousTokens == null) {
      previousTokens = new HashSet<>();
      previousTokens.add(token);
    } else {
      previousTokens.add(token);
    }
    String gsonObject = gson.toJson(previousTokens);
    // apply() writes asynchronously; re-adding a known token stores the same set again.
    prefs.edit().putString(PREVIOUS_TOKENS, gsonObject).apply();
  }
}
