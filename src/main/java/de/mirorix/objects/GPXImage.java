package de.mirorix.objects;

/**
 * An image taken on a recorded track; its id is the image's URI.
 */
public class GPXImage {

  private String mId;

  public GPXImage(String id) {
    mId = id;
  }

  public String getId() {
    return mId;
  }
}
