/*
 * Reads and writes the offline-storage preferences through the inherited UserSettings helpers.
 * These cover whether to use an additional SD card, whether to use a manual directory, that
 * directory's path, and a set of directories used before. TileDatabaseUtils reads these settings
 * to choose where the tile database lives.
 */
package de.mirorix.saveoffline;

import de.mirorix.application.UserSettings;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class UserOfflineSettings extends UserSettings {

  private static final String PREFERENCES_KEY_USE_ADDITIONAL_SD = "use_additional_sd";
  private static final String PREFERENCES_KEY_USE_MANUAL_DIRECTORY = "use_manual_directory";
  private static final String PREFERENCES_KEY_MANUAL_DIRECTORY = "manual_directory";
  private static final String PREFERENCES_KEY_RECENT_MANUAL_DIRECTORIES = "recent_manual_directories";
  
  public static boolean useAdditionalSdCard() {
    return getBoolean(PREFERENCES_KEY_USE_ADDITIONAL_SD, false);
  }

  public static boolean useManualDirectory() {
    return getBoolean(PREFERENCES_KEY_USE_MANUAL_DIRECTORY, false);
  }

  public static String getManualDirectory() {
    // Null when no path was ever stored, which the manual-path check treats as not using one.
    return getPreferences().getString(PREFERENCES_KEY_MANUAL_DIRECTORY, null);
  }

  public static void setUseAdditionalSdCard(boolean value) {
    setBoolean(PREFERENCES_KEY_USE_ADDITIONAL_SD, value);
  }

  public static void setUseManualDirectory(boolean value) {
    setBoolean(PREFERENCES_KEY_USE_MANUAL_DIRECTORY, value);
  }
  
  public static void setManualDirectory(String directory) {
    // Starts from the filtered set, so saving a new path also drops stored entries that no longer
    // hold a tile database; the single commit below also turns manual mode on.
    Set<String> recentDirectories = getRecentManualDirectories();
    recentDirectories.add(directory);
    
    getPreferences()
      .edit()
      .putString(PREFERENCES_KEY_MANUAL_DIRECTORY, directory)
      .putStringSet(PREFERENCES_KEY_RECENT_MANUAL_DIRECTORIES, recentDirectories)
      .putBoolean(PREFERENCES_KEY_USE_MANUAL_DIRECTORY, true)
      .commit();
  }
  
  public static Set<String> getRecentManualDirectories() {
    // The set returned by the preferences is only read, and matches go into a new set, since
    // Android's returned set must not be modified.
    Set<String> recentDirectories = getPreferences().getStringSet(PREFERENCES_KEY_RECENT_MANUAL_DIRECTORIES, new HashSet<String>());
    HashSet<String> validRecentDirectories = new HashSet<String>();
    
    for(String directoryString : recentDirectories) {
      File directory = new File(directoryString);
      if(directory != null && directory.exists() && directory.isDirectory()) {
        File mapFile = new File(directory, "offline_tiles.sqlite");
        File journalFile = new File(directory, "offline_tiles.sqlite-journal");
        
        // The SQLite journal alone is enough to qualify; a folder with neither file is left out.
        if(mapFile.exists() || journalFile.exists()) {
          validRecentDirectories.add(directoryString);
        }
      }
    }
    return validRecentDirectories;
  }
}
