package de.mirorix.application;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The application class; gives static access to the context, string resources and the tracks
 * folder.
 */
public class MyApplication extends Application {

  private static MyApplication sInstance;

  @Override
  public void onCreate() {
    super.onCreate();
    sInstance = this;
  }

  public static Context getAppContext() {
    return sInstance;
  }

  public static String getStringValue(int resId) {
    return sInstance.getString(resId);
  }

  /**
   * Recorded tracks live in the "Tracks" folder below the app's "AlpRegio" folder on external
   * storage, beside the offline tile database.
   */
  public static File getTracksDirectory() {
    return new File(new File(Environment.getExternalStorageDirectory(), "AlpRegio"), "Tracks");
  }
}
