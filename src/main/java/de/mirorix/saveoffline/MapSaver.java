package de.mirorix.saveoffline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.StatFs;

import de.mirorix.alpregio.Bodenseeteam.R;
import de.mirorix.maps.MapLayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the tiles of areas for the given layers and saves the missing ones into the tile
 * database.
 */
public class MapSaver {
  /** The estimated size of a tile, as SaveMapTilesTask counts progress. */
  static final long BYTES_PER_TILE = 35480;
  private final List<MapLayer> mLayers;
  private final int mMinZoom;
  private final int mMaxZoom;
  private final List<TileInfo> mTiles = new ArrayList<TileInfo>();
  private String mDatabasePath;

  public MapSaver(Context context, List<MapLayer> layers) {
    mLayers = layers;
    mMinZoom = context.getResources().getInteger(R.integer.map_save_min_zoom);
    mMaxZoom = context.getResources().getInteger(R.integer.map_save_max_zoom);
  }

  /**
   * Opens (and creates if needed) the tile database to learn its path, which the other methods
   * use.
   */
  public boolean hasDatabase() {
    SQLiteDatabase db = TileDatabaseUtils.getTilesDatabase();
    if (db != null) {
      mDatabasePath = db.getPath();
      db.close();
    }
    return db != null;
  }

  /**
   * Adds the tiles covering the box at each zoom level to save, in the web map ("slippy") tile
   * scheme.
   */
  public void addArea(double north, double west, double east, double south) {
    for (MapLayer layer : mLayers) {
      for (int zoom = mMinZoom; zoom <= mMaxZoom; zoom++) {
        for (int x = tileX(west, zoom); x <= tileX(east, zoom); x++) {
          for (int y = tileY(north, zoom); y <= tileY(south, zoom); y++) {
            mTiles.add(new TileInfo(zoom, x, y, layer));
          }
        }
      }
    }
  }

  private static int tileX(double longitude, int zoom) {
    return (int) Math.floor((longitude + 180) / 360 * (1 << zoom));
  }

  private static int tileY(double latitude, int zoom) {
    double rad = Math.toRadians(latitude);
    return (int) Math.floor((1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * (1 << zoom));
  }

  /**
   * True when the folder of the database has room for getBytesToLoad().
   */
  public boolean canSaveTiles() {
    return new StatFs(new File(mDatabasePath).getParent()).getAvailableBytes() >= getBytesToLoad();
  }

  /**
   * The estimated bytes of the tiles not yet in the database.
   */
  public long getBytesToLoad() {
    SQLiteDatabase db = SQLiteDatabase.openDatabase(mDatabasePath, null, SQLiteDatabase.OPEN_READONLY);
    long missing = 0;
    for (TileInfo tile : mTiles) {
      if (!BlockingTileLoader.isTilePresent(db, tile)) {
        missing++;
      }
    }
    db.close();
    return missing * BYTES_PER_TILE;
  }

  /**
   * Loads the tiles on the calling thread.
   */
  public void saveTiles(BlockingTileLoader.BlockingTileLoaderListener listener) {
    SQLiteDatabase db = SQLiteDatabase.openDatabase(mDatabasePath, null, SQLiteDatabase.OPEN_READWRITE);
    new BlockingTileLoader(db).load(mTiles, listener);
    db.close();
  }
}
