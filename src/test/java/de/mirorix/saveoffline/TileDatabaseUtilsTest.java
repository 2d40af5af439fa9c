/*
 * Robolectric tests of where the offline tile database is opened. A valid manual directory comes
 * first, then an additional SD card once that setting is on, else the AlpRegio folder on primary
 * external storage. The tests also check that a locked database yields null without losing rows,
 * and that recent manual directories are only those holding the database or its journal.
 * databaseFolder opens the writable database, closes it, and returns its parent folder.
 */
package de.mirorix.saveoffline;

import static org.junit.Assert.*;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import java.io.File;
import java.util.Set;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TileDatabaseUtilsTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private static String databaseFolder() {
    SQLiteDatabase db = TileDatabaseUtils.getTilesDatabase();
    db.close();
    return new File(db.getPath()).getParent();
  }

  @Test
  public void picksManualThenAdditionalThenPrimaryFolder() throws Exception {
    // Without mounted external storage there is no database.
    assertNull(TileDatabaseUtils.getTilesDatabase());
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    File primary = new File(Environment.getExternalStorageDirectory(), "AlpRegio");
    // A read-only open does not create the database file.
    assertNull(TileDatabaseUtils.getTilesDatabaseReadOnly());
    assertFalse(new File(primary, "offline_tiles.sqlite").exists());
    assertEquals(primary.getPath(), databaseFolder());

    ShadowEnvironment.addExternalDir("primary");
    File sd = ShadowEnvironment.addExternalDir("sd");
    ShadowEnvironment.setExternalStorageState(sd, Environment.MEDIA_MOUNTED);
    // A second external directory is ignored until the additional SD card setting is enabled.
    assertEquals(primary.getPath(), databaseFolder());
    UserOfflineSettings.setUseAdditionalSdCard(true);
    assertTrue(databaseFolder().startsWith(sd.getPath()));

    File manual = tmp.newFolder();
    UserOfflineSettings.setManualDirectory(manual.getPath());
    assertEquals(manual.getPath(), databaseFolder());
    // A manual path that is a file rather than a folder is skipped, and the SD card is used again.
    UserOfflineSettings.setManualDirectory(tmp.newFile().getPath());
    assertTrue(databaseFolder().startsWith(sd.getPath()));
  }

  @Test
  public void lockedDatabaseKeepsItsTiles() throws Exception {
    UserOfflineSettings.setManualDirectory(tmp.getRoot().getPath());
    SQLiteDatabase db = TileDatabaseUtils.getTilesDatabase();
    db.execSQL("INSERT INTO tiles (key, provider) VALUES (1, 'p')");
    db.beginTransaction();
    // While another transaction holds the lock, opening returns null. The row and the file still
    // survive.
    assertNull(TileDatabaseUtils.getTilesDatabase());
    db.endTransaction();
    assertEquals(1, DatabaseUtils.queryNumEntries(db, TileDatabaseUtils.TILES_TABLE_NAME));
    db.close();
    assertTrue(new File(db.getPath()).exists());
  }

  @Test
  public void recentManualDirectoriesHoldDatabaseOrJournal() throws Exception {
    File withJournal = tmp.newFolder();
    File withDatabase = tmp.newFolder();
    UserOfflineSettings.setManualDirectory(withJournal.getPath());
    new File(withJournal, "offline_tiles.sqlite-journal").createNewFile();
    UserOfflineSettings.setManualDirectory(withDatabase.getPath());
    databaseFolder();
    UserOfflineSettings.setManualDirectory(tmp.newFolder().getPath());
    // The last folder never received a database or journal, so only the first two are remembered.
    assertEquals(Set.of(withJournal.getPath(), withDatabase.getPath()), UserOfflineSettings.getRecentManualDirectories());
  }
}
