package de.mirorix.objects;

import java.util.List;

/**
 * A track the user recorded, with the images taken on it.
 */
public class GPXTrack extends DetailedTourOrPoi {

  private List<GPXImage> mGpxImages;

  public GPXTrack(String id, String title, String description, List<double[]> points, List<GPXImage> gpxImages) {
    super(id, title, DetailedTourOrPoiType.gpxtrack, description, points);
    mGpxImages = gpxImages;
  }

  public List<GPXImage> getGpxImages() {
    return mGpxImages;
  }
}
