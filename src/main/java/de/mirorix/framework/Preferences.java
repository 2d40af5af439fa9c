/*
 * Wraps a SharedPreferences file behind three calls: a key check, a string-set read and an editor
 * for writes.
 */
package de.mirorix.framework;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * Thin wrapper around a SharedPreferences file.
 */
public class Preferences {

  private SharedPreferences mPreferences;

  public Preferences(SharedPreferences preferences) {
    mPreferences = preferences;
  }

  public boolean contains(String key) {
    return mPreferences.contains(key);
  }

  public Set<String> getStringSet(String key, Set<String> defaultValues) {
    // The returned set belongs to the preferences; copy it before changing it.
    return mPreferences.getStringSet(key, defaultValues);
  }

  public SharedPreferences.Editor edit() {
    return mPreferences.edit();
  }
}
