package de.mirorix.utils;

/**
 * Logs onto android.util.Log, tagged with the calling class.
 */
public class Log {

  public static void e(Class<?> caller, String message) {
    android.util.Log.e(caller.getSimpleName(), message);
  }

  public static void i(Class<?> caller, String message) {
    android.util.Log.i(caller.getSimpleName(), message);
  }
}
