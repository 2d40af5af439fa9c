package de.mirorix.saveoffline;

import android.os.Environment;

import de.mirorix.application.MyApplication;

import java.io.File;

/**
 * The state of the primary SD card and of an additional one, read anew by refresh().
 */
public class SdcardHelper {
  private static SdcardHelper sInstance;
  private boolean mSdcardMounted;
  private String mSdcardPath;
  private String mAdditionalSdcardPath;

  public static synchronized SdcardHelper instance() {
    if (sInstance == null) {
      sInstance = new SdcardHelper();
      sInstance.refresh();
    }
    return sInstance;
  }

  /**
   * The additional card is the app's media folder on the first mounted external storage after the
   * primary one, as a card's root is not writable for apps.
   */
  public void refresh() {
    mSdcardMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    mSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    mAdditionalSdcardPath = null;
    File[] dirs = MyApplication.getAppContext().getExternalMediaDirs();
    for (int i = 1; i < dirs.length && mAdditionalSdcardPath == null; i++) {
      if (dirs[i] != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))) {
        mAdditionalSdcardPath = dirs[i].getAbsolutePath();
      }
    }
  }

  public boolean isSdcardMounted() {
    return mSdcardMounted;
  }

  public String getSdcardPath() {
    return mSdcardPath;
  }

  public boolean hasAdditionalSdcard() {
    return mAdditionalSdcardPath != null;
  }

  public String getAdditionalSdcardPath() {
    return mAdditionalSdcardPath;
  }
}
