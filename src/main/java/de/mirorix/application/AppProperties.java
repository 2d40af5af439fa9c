package de.mirorix.application;

/**
 * Feature switches of the app. Each is a setting in the app's preferences, so it can change
 * between runs; the defaults below apply while none is stored.
 */
public class AppProperties extends UserSettings {

  public static final String KEY_ENABLE_NEW_FAVORITES = "enable_new_favorites";
  public static final String KEY_CAN_EDIT_FAVORITE_LISTS = "can_edit_favorite_lists";
  public static final String KEY_DELETE_OLD_FAVORITES = "delete_old_favorites";
  public static final String KEY_EXTENDED_PDF_LAYOUT_OPTIONS = "extended_pdf_layout_options";

  public static boolean enableNewFavorites() {
    return getBoolean(KEY_ENABLE_NEW_FAVORITES, true);
  }

  public static boolean canEditFavoriteLists() {
    return getBoolean(KEY_CAN_EDIT_FAVORITE_LISTS, true);
  }

  public static boolean deleteOldFavorites() {
    return getBoolean(KEY_DELETE_OLD_FAVORITES, true);
  }

  public static boolean extendedPdfLayoutOptions() {
    return getBoolean(KEY_EXTENDED_PDF_LAYOUT_OPTIONS, false);
  }
}
