/*
 * Downloads map tiles over HTTP one at a time on the caller's thread and inserts each into the
 * tiles table, keyed by the tile's key and provider. Tiles already in the table are skipped. The
 * listener gets progress after each tile and is asked before each one whether to stop.
 */
package de.mirorix.saveoffline;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import de.mirorix.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Loads tiles one after another over HTTP on the calling thread and stores them in the tiles
 * table.
 */
public class BlockingTileLoader {

  public interface BlockingTileLoaderListener {
    /**
     * done counts the tiles handled so far, this one included; remaining is how many are left
     * after it.
     */
    void onTileLoaded(TileInfo tileInfo, int done, int remaining);

    void onTileAlreadyPresent(TileInfo tileInfo, int done, int remaining);

    boolean shouldCancel();
  }

  private final SQLiteDatabase mDatabase;

  public BlockingTileLoader(SQLiteDatabase database) {
    mDatabase = database;
  }

  /**
   * A tile counts as present when any row has the same key and provider.
   */
  static boolean isTilePresent(SQLiteDatabase database, TileInfo tile) {
    return DatabaseUtils.queryNumEntries(database, TileDatabaseUtils.TILES_TABLE_NAME, "key = ? AND provider = ?",
        new String[] { String.valueOf(tile.getKey()), tile.getProvider() }) > 0;
  }

  /**
   * Stops before the next tile once the listener asks to cancel. A tile that fails to load is
   * logged and skipped.
   */
  public void load(List<TileInfo> tiles, BlockingTileLoaderListener listener) {
    int done = 0;
    for (TileInfo tile : tiles) {
      if (listener.shouldCancel()) {
        return;
      }
      done++;
      // Example: with 3 tiles the first one reports done 1 and remaining 2. A tile that fails also
      // advances done but gets no callback.
      int remaining = tiles.size() - done;
      if (isTilePresent(mDatabase, tile)) {
        listener.onTileAlreadyPresent(tile, done, remaining);
        continue;
      }
      try {
        ContentValues values = new ContentValues();
        values.put("key", tile.getKey());
        values.put("provider", tile.getProvider());
        // An error status makes getInputStream throw, so the tile is logged and skipped with no
        // row inserted.
        values.put("tile", download(tile.getUrl()));
        mDatabase.insert(TileDatabaseUtils.TILES_TABLE_NAME, null, values);
        listener.onTileLoaded(tile, done, remaining);
      } catch (IOException e) {
        Log.e(getClass(), "Tile not loaded: " + tile.getUrl() + " " + e);
      }
    }
  }

  private static byte[] download(String url) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try (InputStream in = connection.getInputStream()) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) != -1;) {
        out.write(buffer, 0, n);
      }
      return out.toByteArray();
    } finally {
      // Runs even when reading fails, so the connection is released on every path.
      connection.disconnect();
    }
  }
}
