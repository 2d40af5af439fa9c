package de.mirorix.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A horizontal progress dialog for a download, counting bytes in kilobytes.
 */
public class DownloadProgressDialog extends ProgressDialog {

  public DownloadProgressDialog(Context context, String title, boolean cancelable) {
    super(context);
    setTitle(title);
    setCancelable(cancelable);
    setProgressStyle(STYLE_HORIZONTAL);
    setProgressNumberFormat("%1d/%2d KB");
  }

  /**
   * Only sets the maximum, so it may be called from a background thread.
   */
  public void setBytesToLoad(long bytes) {
    setMax((int) (bytes / 1024));
  }

  public void resetProgressOne() {
    setProgress(0);
  }

  /**
   * which is 1 for the first progress bar, else the secondary one.
   */
  public void setLoadedBytes(long bytes, int which) {
    if (which == 1) {
      setProgress((int) (bytes / 1024));
    } else {
      setSecondaryProgress((int) (bytes / 1024));
    }
  }
}
