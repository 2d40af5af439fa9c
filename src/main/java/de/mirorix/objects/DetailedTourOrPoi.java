package de.mirorix.objects;

import de.mirorix.utils.FileUtils;

import java.util.List;

/**
 * A tour or POI with its details: a description to share and, for tours, the track's points
 * (latitude, longitude) in order.
 */
public class DetailedTourOrPoi extends TourOrPoi {

  private String mDescription;
  private List<double[]> mPoints;

  public DetailedTourOrPoi(String id, String title, DetailedTourOrPoiType type, String description, List<double[]> points) {
    super(id, title, type);
    mDescription = description;
    mPoints = points;
  }

  public boolean isTour() {
    return !isOfType(DetailedTourOrPoiType.poi);
  }

  public String getShareableDescription() {
    return mDescription;
  }

  public List<double[]> getPoints() {
    return mPoints;
  }

  /**
   * The base name of this object's files (GPX, ".tour" folder), made from its title.
   */
  public String generateFilename() {
    return FileUtils.generateFilename(getTitle());
  }
}
