/*
 * Robolectric tests of offline map saving against a local stub tile server. Saving a small box
 * stores one tile per zoom level 10 to 14, and a second run finds every tile already present. The
 * tests also check the free-space rule, the refusals for missing network, space or folder, and the
 * cancel button. setUp points the tile URL preference at the stub server, uses a temporary folder
 * as the manual directory with free space registered, and builds an activity to host dialogs and
 * toasts.
 */
package de.mirorix.saveoffline;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.sun.net.httpserver.HttpServer;
import de.mirorix.alpregio.Bodenseeteam.R;
import de.mirorix.application.UserSettings;
import de.mirorix.maps.MapLayerContainer;
import de.mirorix.stubs.TileServer;
import de.mirorix.utils.DownloadProgressDialog;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveMapTilesTaskTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private HttpServer server;
  private Activity activity;
  private File folder;
  /**
   * These lists collect the tile callbacks across every run within one test.
   */
  private final List<TileInfo> loaded = new ArrayList<>();
  private final List<TileInfo> present = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    // Port 0 lets the server take any free port; the URL is then built from the port it actually
    // got.
    server = TileServer.start(0);
    UserSettings.getPreferences().edit().putString(MapLayerContainer.KEY_TILE_URL,
        "http://127.0.0.1:" + server.getAddress().getPort() + "/{z}/{x}/{y}.png").commit();
    folder = tmp.newFolder();
    UserOfflineSettings.setManualDirectory(folder.getPath());
    // The arguments are total, free and available block counts for the folder. Plenty of available
    // blocks lets the space check pass.
    ShadowStatFs.registerStats(folder, 1000, 1000, 1000);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void tearDown() {
    server.stop(0);
  }

  /** Saves a box lying in one tile at each zoom level 10..14. */
  private void save(SaveMapTilesTask task, int expectedMessage) throws Exception {
    // The box spans latitude 47.6595 to 47.66 and longitude 9.178 to 9.179, small enough to fit in
    // one tile per zoom level.
    task.run(47.66, 9.178, 9.179, 47.6595);
    // Waits up to 5 seconds for the background work. Idling the main looper then runs the posted
    // result, so the toast exists when it is checked.
    task.get(5, SECONDS);
    shadowOf(getMainLooper()).idle();
    assertEquals(activity.getString(expectedMessage), ShadowToast.getTextOfLatestToast());
  }

  private SaveMapTilesTask task() {
    return new SaveMapTilesTask(activity) {
      @Override
      public void onTileLoaded(TileInfo tile, int done, int remaining) {
        loaded.add(tile);
        super.onTileLoaded(tile, done, remaining);
      }

      @Override
      public void onTileAlreadyPresent(TileInfo tile, int done, int remaining) {
        present.add(tile);
        super.onTileAlreadyPresent(tile, done, remaining);
      }
    };
  }

  @Test
  public void savesAreaThenFindsEveryTilePresent() throws Exception {
    save(task(), R.string.Download_erfolgreich_);
    DownloadProgressDialog dialog = (DownloadProgressDialog) ShadowDialog.getLatestDialog();
    // Progress counts kilobytes. Five stub tiles of 35480 bytes give 177400 bytes, and 177400 /
    // 1024 = 173 in integer division.
    assertEquals(5 * 35480 / 1024, dialog.getProgress());
    assertFalse(dialog.isShowing());
    List<String> tiles = new ArrayList<>();
    SQLiteDatabase db = TileDatabaseUtils.getTilesDatabase();
    for (TileInfo t : loaded) {
      tiles.add(t.getZoom() + "/" + t.getX() + "/" + t.getY());
      // Each loaded tile must be stored under its key for provider osm, with exactly the bytes the
      // stub server serves.
      Cursor c = db.rawQuery("SELECT tile FROM tiles WHERE key = ? AND provider = 'osm'", new String[] { "" + t.getKey() });
      assertTrue(c.moveToFirst());
      assertArrayEquals(TileServer.png(t.getZoom(), t.getX(), t.getY()), c.getBlob(0));
      c.close();
    }
    // The tile indices roughly double per zoom level. Between zoom 13 and 14 the box falls in the
    // odd column 8609 (not 8608) and the even row 5718.
    assertEquals(List.of("10/538/357", "11/1076/714", "12/2152/1429", "13/4304/2859", "14/8609/5718"), tiles);

    save(task(), R.string.Download_erfolgreich_);
    // The second run loads nothing: all five tiles are reported present, and the table still has
    // five rows, with no duplicates.
    assertEquals(5, loaded.size());
    assertEquals(5, present.size());
    assertEquals(5, DatabaseUtils.queryNumEntries(db, "tiles"));
    db.close();
  }

  /** A larger box has 2+2+4+9+25 tiles at zoom levels 10..14. */
  @Test
  public void needsFreeSpaceForMissingTilesOfBox() {
    MapSaver saver = new MapSaver(activity, MapLayerContainer.instance(activity).getLayersForMapSaving());
    assertTrue(saver.hasDatabase());
    saver.addArea(47.70, 9.10, 9.20, 47.65);
    // The larger box needs 42 tiles (2+2+4+9+25) of 35480 bytes, which is 1490160 bytes. At 4096
    // bytes per block that is 363 whole blocks, 1486848 bytes, which is too little; 364 blocks,
    // 1490944 bytes, is enough.
    int blocks = (int) (42 * 35480L / 4096);
    assertEquals(42 * 35480L, saver.getBytesToLoad());
    ShadowStatFs.registerStats(folder, 1000, 1000, blocks);
    assertFalse(saver.canSaveTiles());
    ShadowStatFs.registerStats(folder, 1000, 1000, blocks + 1);
    assertTrue(saver.canSaveTiles());
  }

  @Test
  public void refusesWithoutNetworkSpaceOrFolder() throws Exception {
    ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
    NetworkInfo network = cm.getActiveNetworkInfo();
    shadowOf(cm).setActiveNetworkInfo(null);
    // With no active network, the task refuses with the connection message.
    save(task(), R.string.Download_fehlgeschlagen__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung);
    shadowOf(cm).setActiveNetworkInfo(network);
    ShadowStatFs.registerStats(folder, 1000, 0, 0);
    // With zero free and available blocks, it refuses with the space message.
    save(task(), R.string.Download_fehlgeschlagen__Nicht_genuegend_Speicherplatz_auf_der_SD_Karte_);
    UserOfflineSettings.setUseManualDirectory(false);
    // Without the manual directory, no storage folder is found, so it refuses with the missing SD
    // card message.
    save(task(), R.string.Download_fehlgeschlagen__Es_konnte_keine_SD_Karte_gefunden_werden_);
    // None of the refusals fetched a tile.
    assertTrue(loaded.isEmpty());
  }

  @Test
  public void cancelButtonStopsLoaderAtNextTile() throws Exception {
    // Three latches: one for the first tile loaded, one for the cancel click being done, and one
    // for shouldCancel having returned true.
    CountDownLatch first = new CountDownLatch(1);
    CountDownLatch clicked = new CountDownLatch(1);
    CountDownLatch stopped = new CountDownLatch(1);
    SaveMapTilesTask task = new SaveMapTilesTask(activity) {
      @Override
      public void onTileLoaded(TileInfo tile, int done, int remaining) {
        loaded.add(tile);
        first.countDown();
        try {
          // Holds the loader thread inside the first tile's callback until the click has been
          // handled, so the cancel lands between two tiles.
          clicked.await(5, SECONDS);
        } catch (InterruptedException e) {
          throw new RuntimeException(e);
        }
      }

      @Override
      public boolean shouldCancel() {
        // Counts down only when the base check reports a cancel.
        if (!super.shouldCancel()) {
          return false;
        }
        stopped.countDown();
        return true;
      }
    };
    task.run(47.66, 9.178, 9.179, 47.6595);
    assertTrue(first.await(5, SECONDS));
    DownloadProgressDialog dialog = (DownloadProgressDialog) ShadowDialog.getLatestDialog();
    // The neutral button of the progress dialog is the one expected to cancel.
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    shadowOf(getMainLooper()).idle();
    clicked.countDown();
    assertTrue(stopped.await(5, SECONDS));
    assertFalse(dialog.isShowing());
    // Exactly one tile was loaded, so the loader stopped before fetching the second.
    assertEquals(1, loaded.size());
  }
}
