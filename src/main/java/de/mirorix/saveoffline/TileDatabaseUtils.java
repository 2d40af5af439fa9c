/*
 * Finds and opens the SQLite file offline_tiles.sqlite that holds saved map tiles. The folder is
 * chosen by priority: a usable manual directory from the settings first, then the AlpRegio folder
 * on the additional SD card when that is enabled and present, then the AlpRegio folder on the
 * mounted primary card. Without any of these, no database is opened. Opening read-write creates
 * the file and its tiles table on first use, opening read-only never creates anything, and both
 * can return null, which callers must handle.
 */
package de.mirorix.saveoffline;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import de.mirorix.utils.Log;

import java.io.File;

public class TileDatabaseUtils {

  /**
   * Rows hold an integer key, a provider name and the tile bytes; TILES_TABLE_NAME must match the
   * table name used here.
   */
  private static final String CREATE_TILES_TABLE = "CREATE TABLE tiles (id INTEGER PRIMARY KEY AUTOINCREMENT, key INTEGER, provider TEXT, tile BLOB)";
  public static final String TILES_TABLE_NAME = "tiles";
  
  /**
   * Selects the default location of the tile database.
   */
  private static File getDefaultDataFolder() {
    SdcardHelper sdcardHelper = SdcardHelper.instance();
    
    File defaultDataFolder = null;
    // The manual directory wins even when the additional card is enabled as well.
    if(usingManualPathForTileDatabase()) {
      defaultDataFolder = new File(UserOfflineSettings.getManualDirectory());
    } else if(usingTileDatabaseOnExtSd()) {
      defaultDataFolder = new File(sdcardHelper.getAdditionalSdcardPath(), "AlpRegio");
    } else if(sdcardHelper.isSdcardMounted()) {
      defaultDataFolder = new File(sdcardHelper.getSdcardPath(), "AlpRegio");
    }
    
    if(defaultDataFolder != null && !defaultDataFolder.exists()) {
      // The result of mkdirs is not checked; if the folder is still missing, opening the file
      // fails later.
      defaultDataFolder.mkdirs();
    }
    
    return defaultDataFolder;
  }
  
  public static SQLiteDatabase getTilesDatabase() {
    return openTilesDatabase(false);
  }

  public static SQLiteDatabase getTilesDatabaseReadOnly() {
    return openTilesDatabase(true);
  }
  
  public static boolean usingManualPathForTileDatabase() {
    boolean isUsing = false;
    
    boolean manualEnabled = UserOfflineSettings.useManualDirectory();
    if(manualEnabled) {
      String manualPath = UserOfflineSettings.getManualDirectory();
      
      if(manualPath != null) {
        File manualDirectory = new File(manualPath);

        // Although this method reads as a check of the setting, it creates the configured
        // directory as a side effect.
        if(!manualDirectory.exists()) {
          manualDirectory.mkdirs();
        }
        
        // A path naming an existing plain file, or a directory without both read and write access,
        // gives false.
        isUsing = manualDirectory.exists() && manualDirectory.isDirectory() && manualDirectory.canRead() && manualDirectory.canWrite();
      }
    }
    
    return isUsing;
  }

  public static boolean usingTileDatabaseOnExtSd() {
    SdcardHelper sdcardHelper = SdcardHelper.instance();
    sdcardHelper.refresh();
    boolean isUseAddSd = UserOfflineSettings.useAdditionalSdCard();
    boolean hasAddSd = sdcardHelper.hasAdditionalSdcard();
    
    return isUseAddSd && hasAddSd;
  }
  
  private static SQLiteDatabase openTilesDatabase(boolean readOnly) {
    SQLiteDatabase db = null;
    File defaultDataFolder = getDefaultDataFolder();
    
    if(defaultDataFolder != null) {
      String tileDatabasePath = defaultDataFolder.getAbsolutePath() + File.separator + "offline_tiles.sqlite";
      
      Log.i(TileDatabaseUtils.class, "Using Tiledatabase on path: " + tileDatabasePath);
    
      File tileDatabase = new File(tileDatabasePath);
      boolean canCreateDatabase = true;

      // Read-only callers get null for a missing file instead of an empty new database.
      if (readOnly && !tileDatabase.exists()) {
        Log.i(TileDatabaseUtils.class, "Database does'nt exist");
        canCreateDatabase = false;
      }

      if (canCreateDatabase) {
        db = null;
      
        try {
          // Without CREATE_IF_NECESSARY a missing file throws, which sends the first read-write
          // open into the create branch below.
          db = SQLiteDatabase.openDatabase(tileDatabasePath, null, readOnly ? SQLiteDatabase.OPEN_READONLY : SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
          if (readOnly) {
            Log.e(TileDatabaseUtils.class, "Database can't be opened");
            db = null;
          } else {
            // Recorded before the create attempt so the cleanup below can tell a new file from an
            // old one.
            boolean databaseExisted = tileDatabase.exists();
            try {
              db = SQLiteDatabase.openDatabase(tileDatabasePath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
              // If an existing file ends up here and already has a tiles table, this statement
              // throws and the handler returns null.
              db.execSQL(CREATE_TILES_TABLE);
            } catch (SQLiteException ex) {
              ex.printStackTrace();
              Log.e(TileDatabaseUtils.class, "Exception while creating database on path " + tileDatabasePath);
              if (db != null) {
                db.close();
                db = null;
              }
              // A file created by this call is removed so the next call starts fresh; an existing
              // one, e.g. locked for the moment, keeps its tiles.
              if (!databaseExisted && tileDatabase.exists()) {
                tileDatabase.delete();
              }
            }
          }
        }
      }
    }

    // Null when no folder is available, when a read-only file is missing, or when opening or
    // creating failed.
    return db;
  }
}
