package de.mirorix.maps;

import android.content.Context;

import de.mirorix.alpregio.Bodenseeteam.R;
import de.mirorix.application.UserSettings;

import java.util.Collections;
import java.util.List;

/**
 * The map layers of the app.
 */
public class MapLayerContainer {
  /** Preference that overrides the tile URL template R.string.map_tile_url. */
  public static final String KEY_TILE_URL = "map_tile_url";
  private static final String PROVIDER = "osm";
  private final Context mContext;

  private MapLayerContainer(Context context) {
    mContext = context;
  }

  public static MapLayerContainer instance(Context context) {
    return new MapLayerContainer(context);
  }

  /**
   * The layers whose tiles are saved for offline use; the URL template is read on each call.
   */
  public List<MapLayer> getLayersForMapSaving() {
    String url = UserSettings.getPreferences().getString(KEY_TILE_URL, mContext.getString(R.string.map_tile_url));
    return Collections.singletonList(new MapLayer(PROVIDER, url));
  }
}
