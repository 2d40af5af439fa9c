package de.mirorix.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings the user (or the app) can change, kept in the app's "ApplicationPreferences" file.
 */
public class UserSettings {

  public static SharedPreferences getPreferences() {
    return MyApplication.getAppContext().getSharedPreferences("ApplicationPreferences", Context.MODE_PRIVATE);
  }

  public static boolean getBoolean(String key, boolean defaultValue) {
    return getPreferences().getBoolean(key, defaultValue);
  }

  public static void setBoolean(String key, boolean value) {
    getPreferences().edit().putBoolean(key, value).commit();
  }
}
