package de.mirorix.tracking;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes a tour's points as a GPX 1.1 file named after the tour into a folder, in the background.
 */
public class GPXExportTask {

  private boolean mOverwrite;
  private Activity mActivity;
  private DetailedTourOrPoi mTourOrPoi;
  private File mFile;

  /**
   * File names come from titles, so a file of that name may already exist (from an earlier export
   * or another tour); it is written anew only if overwrite is set.
   */
  public GPXExportTask(boolean overwrite, Activity activity, DetailedTourOrPoi tourOrPoi, File folder) {
    mOverwrite = overwrite;
    mActivity = activity;
    mTourOrPoi = tourOrPoi;
    mFile = new File(folder, tourOrPoi.generateFilename() + ".gpx");
  }

  /**
   * Exports on the AsyncTask thread pool, then runs onDone on the UI thread.
   */
  public void runOnThreadPool(final Runnable onDone) {
    AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
      if (mOverwrite || !mFile.exists()) write();
      mActivity.runOnUiThread(onDone);
    });
  }

  private void write() {
    StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"AlpRegio\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n<trk><name>")
        .append(TextUtils.htmlEncode(mTourOrPoi.getTitle())).append("</name><trkseg>\n");
    for (double[] point : mTourOrPoi.getPoints()) {
      gpx.append("<trkpt lat=\"").append(point[0]).append("\" lon=\"").append(point[1]).append("\"/>\n");
    }
    gpx.append("</trkseg></trk>\n</gpx>\n");
    try (FileOutputStream out = new FileOutputStream(mFile)) {
      out.write(gpx.toString().getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      Log.e(GPXExportTask.class, "GPX export failed: " + e.getMessage());
    }
  }
}
