package de.mirorix.saveoffline;

import de.mirorix.maps.MapLayer;

/**
 * One map tile of a layer. Its key in the tiles table is zoom << 50 | x << 25 | y.
 */
public class TileInfo {
  private final int mZoom;
  private final int mX;
  private final int mY;
  private final MapLayer mLayer;

  public TileInfo(int zoom, int x, int y, MapLayer layer) {
    mZoom = zoom;
    mX = x;
    mY = y;
    mLayer = layer;
  }

  public int getZoom() {
    return mZoom;
  }

  public int getX() {
    return mX;
  }

  public int getY() {
    return mY;
  }

  public String getProvider() {
    return mLayer.getProvider();
  }

  public long getKey() {
    return (long) mZoom << 50 | (long) mX << 25 | mY;
  }

  public String getUrl() {
    return mLayer.getTileUrl(mZoom, mX, mY);
  }
}
