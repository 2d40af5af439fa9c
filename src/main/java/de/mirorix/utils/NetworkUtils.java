/*
 * Reports whether the device has a connected active network, using the ConnectivityManager of the
 * application context.
 */
package de.mirorix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.mirorix.application.MyApplication;

/**
 * Network helpers.
 */
public class NetworkUtils {

  /**
   * True when the active network is connected.
   */
  public static boolean isNetworkAvailable() {
    ConnectivityManager manager = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager.getActiveNetworkInfo();
    // A null active network counts as unavailable.
    return info != null && info.isConnected();
  }
}
