package de.mirorix.share;

import android.net.Uri;

import java.io.Serializable;

/**
 * What the tour PDF contains: the layout and whether pictures are included.
 */
public class PdfLayoutOptions implements Serializable {

  public enum LayoutType { COMPLETE_TOUR, SHORT_VERSION }

  private final LayoutType mLayoutType;
  private boolean mIncludePictures;

  public PdfLayoutOptions(LayoutType layoutType) {
    mLayoutType = layoutType;
  }

  public void includePictures(boolean includePictures) {
    mIncludePictures = includePictures;
  }

  /** Adds the options to the PDF URL as query parameters. */
  void appendTo(Uri.Builder uri) {
    uri.appendQueryParameter("layout", mLayoutType.name())
        .appendQueryParameter("pictures", String.valueOf(mIncludePictures));
  }
}
