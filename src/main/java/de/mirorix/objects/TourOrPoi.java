package de.mirorix.objects;

/**
 * A tour or POI as lists keep it: id, title and type. Two are equal when their ids are, so a set
 * holds each object once.
 */
public class TourOrPoi {

  private String mId;
  private String mTitle;
  private DetailedTourOrPoiType mType;

  public TourOrPoi(String id, String title, DetailedTourOrPoiType type) {
    mId = id;
    mTitle = title;
    mType = type;
  }

  public String getId() {
    return mId;
  }

  public String getTitle() {
    return mTitle;
  }

  public boolean isOfType(DetailedTourOrPoiType type) {
    return mType == type;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof TourOrPoi && mId.equals(((TourOrPoi) obj).mId);
  }

  @Override
  public int hashCode() {
    return mId.hashCode();
  }
}
