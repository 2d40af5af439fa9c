package de.mirorix.maps;

/**
 * A map layer: the provider name stored with its tiles and a tile URL template with {z}, {x} and
 * {y}.
 */
public class MapLayer {
  private final String mProvider;
  private final String mUrlTemplate;

  public MapLayer(String provider, String urlTemplate) {
    mProvider = provider;
    mUrlTemplate = urlTemplate;
  }

  public String getProvider() {
    return mProvider;
  }

  public String getTileUrl(int zoom, int x, int y) {
    return mUrlTemplate.replace("{z}", String.valueOf(zoom)).replace("{x}", String.valueOf(x)).replace("{y}", String.valueOf(y));
  }
}
