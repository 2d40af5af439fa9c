package de.mirorix.api;

import android.content.Context;
import android.content.SharedPreferences;

import de.mirorix.alpregio.Bodenseeteam.R;
import de.mirorix.application.AppProperties;
import de.mirorix.community.Property;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One-stop wrapper for the favorites manager.
 * Controls which favorites implementation is used.
 */
public final class FavoritesAccess {

	/**
	 * Marks that the one-time conversion of the old favorites has run; while it is present,
	 * getManager skips the conversion.
	 */
	private static final String KEY_LOADED_COMPATIBILITY = "favorites_loaded_compatibility";
	/**
	 * Created on the first getManager call and then reused, so the implementation chosen then is
	 * kept for the rest of the process even if the setting changes.
	 */
	private static IFavoritesManager favoritesManager = null;

	/**
	 * Gets the general favorites manager.
	 *
	 * @param context the current context
	 * @return the favorites manager
	 */
	public static IFavoritesManager getManager(Context context) {
		if (favoritesManager == null) {
			SharedPreferences sp = context.getSharedPreferences("ApplicationPreferences", Context.MODE_PRIVATE);
			if (AppProperties.enableNewFavorites()) {
				FavoritesManager manager = new FavoritesManager(context);
				// The marker is written once a conversion succeeds, so conversion does not run
				// again while new favorites stay enabled; a failed one is tried again.
				if (!sp.contains(KEY_LOADED_COMPATIBILITY)) {
					if (convertToNewFavorites(context, manager)) {
						sp.edit().putBoolean(KEY_LOADED_COMPATIBILITY, true).commit();
					}
				}
				favoritesManager = manager;
			} else {
				// Dropping the marker makes a later switch back to the new favorites convert the
				// old list again.
				if (sp.contains(KEY_LOADED_COMPATIBILITY)) {
					sp.edit().remove(KEY_LOADED_COMPATIBILITY).commit();
				}
				favoritesManager = new OldFavoritesManager(context);
			}
		}
		return favoritesManager;
	}

	/**
	 * Adds the given planned route to "my content" and caches it.
	 *
	 * @param context   the current context
	 * @param tourToAdd the planned tour to be added
	 */
	public static void addPlannedRoute(Context context, DetailedTourOrPoi tourToAdd) {
		FavoritesAccess.IFavoritesManager manager = FavoritesAccess.getManager(context);
		manager.addToMyContent(tourToAdd);
		// The tour is added to my content first and then cached under its ID.
		OAApiV1.instance(context).cacheDetailedGsonToInternalStorage(tourToAdd.getId(), 0, tourToAdd);
	}

	/**
	 * Gets a tree description as a property object for selecting a favorite category.
	 *
	 * @param context    the current context
	 * @param sourceCategory the current category, might be ignored on selection
	 * @return the category setup in a property tree
	 */
	public static Property getCategoriesToSelect(final Context context, final String sourceCategory) {
		// Children use ID -1 for existing categories and 1 for the new-list entry, so callers can
		// tell them apart; a category child carries only its friendly name, which
		// getCategoryByName resolves back.
		final Property result = new Property(0, "root");
		final FavoritesAccess.IFavoritesManager manager = FavoritesAccess.getManager(context);
		// Null when no category has this friendly name; equals then never matches and no category
		// is excluded as the source.
		final FavoriteCategory source = getCategoryByName(context, sourceCategory);
		for (final FavoriteCategory category : manager.getFavoriteCategories()) {
			// Recent and my content are never offered as copy or move targets.
			if (!category.equals(source) && !category.equals(FavoriteCategory.RECENT)
					&& !category.equals(FavoriteCategory.MYCONTENT)) {
				result.addChild(new Property(-1, category.getFriendlyName()));
			}
		}
		// if needed, offer option to add a custom list
		if (AppProperties.canEditFavoriteLists()) {
			result.addChild(new Property(1, context.getString(R.string.Neue_Liste) + " ..."));
		}
		return result;
	}

	/**
	 * Copies the given item to the named category.
	 *
	 * @param context    the current context
	 * @param selected   the items to be copied
	 * @param targetCategory the target category
	 */
	public static void copyElements(final Context context, final List<TourOrPoi> selected, final String targetCategory) {
		final FavoritesAccess.IFavoritesManager manager = FavoritesAccess.getManager(context);
		manager.addToFavoritesCategory(selected, getCategoryByName(context, targetCategory));
	}

	/**
	 * Moves the given selection from one category to another.
	 *
	 * @param context        the current context
	 * @param selected       the items to be moved
	 * @param sourceCategory the save category
	 * @param targetCategory the target category
	 * @return true if successful
	 */
	public static boolean moveElements(final Context context, final List<TourOrPoi> selected,
			final String sourceCategory, final String targetCategory) {
		final FavoritesAccess.IFavoritesManager manager = FavoritesAccess.getManager(context);
		// Adding to the target before removing from the source means an interruption leaves the
		// items in both lists rather than in neither. The return value reflects only the removal.
		manager.addToFavoritesCategory(selected, getCategoryByName(context, targetCategory));
		return manager.removeFromFavoritesCategory(selected, getCategoryByName(context, sourceCategory));
	}

	/**
	 * Deletes the given selection from one category.
	 *
	 * @param context        the current context
	 * @param selected       the items to be deleted
	 * @param sourceCategory the save category
	 * @return true if successful
	 */
	public static boolean deleteElements(final Context context, final List<TourOrPoi> selected,
			final String sourceCategory) {
		final FavoritesAccess.IFavoritesManager manager = FavoritesAccess.getManager(context);
		return manager.removeFromFavoritesCategory(selected, getCategoryByName(context, sourceCategory));
	}

	/**
	 * The following resource getters pick the memo wording when new favorites are enabled and the
	 * favorites wording otherwise.
	 */
	public static int addToMemosResId() {
		return AppProperties.enableNewFavorites() ?
				R.string.Zum_Merkzettel_hinzufuegen : R.string.Zu_Favoriten_hinzufuegen;
	}

	public static int addToMemosQuestionResId() {
		return AppProperties.enableNewFavorites() ? R.string.Wollen_Sie_das_Objekt_zum_Merkzettel_hinzufuegen_
				: R.string.Wollen_Sie_das_Objekt_zu_Ihren_Favoriten_hinzufuegen_;
	}

	public static int removeMemosQuestionResId() {
		return AppProperties.enableNewFavorites() ? R.string.Wollen_Sie_das_Objekt_vom_Merkzettel_entfernen_
				: R.string.Wollen_Sie_das_Objekt_von_Ihren_Favoriten_entfernen_;
	}

	public static int emptyCategoryCaptionResId() {
		return AppProperties.enableNewFavorites() ? R.string.Diese_Liste_ist_leer : R.string.Ihr_Merkzettel_ist_leer;
	}

	public static int emptyCategoryDescriptionResId() {
		return AppProperties.enableNewFavorites() ? R.string.Sie_koennen_ueber_den_Menuepunkt__Mehr__der_Detailansichten_Inhalte_zum_Merkzettel_hinzufuegen_
				: R.string.Sie_koennen_den_Merkzettel_ueber_den_Menuepunkt__Mehr__in_der_Touren__bzw__POI_Detailansicht_befuellen_;
	}

	public static int addedToMemosResId() {
		return AppProperties.enableNewFavorites() ? R.string.Das_Objekt_wurde_zum_Merkzettel_hinzugefuegt_
				: R.string.Das_Objekt_wurde_zu_Ihren_Favoriten_hinzugefuegt_;
	}

	public static int removedFromMemosResId() {
		return AppProperties.enableNewFavorites() ? R.string.Das_Objekt_wurde_vom_Merkzettel_entfernt_
				: R.string.Das_Objekt_wurde_von_Ihren_Favoriten_entfernt_;
	}

	/**
	 * Gets the category that has the requested friendly name.
	 *
	 * @param context      the current context
	 * @param friendlyName the friendly name of the queried category
	 * @return the category or null
	 */
	public static FavoriteCategory getCategoryByName(Context context, String friendlyName) {
		// Friendly names of predefined categories are localized, so the lookup must use the text
		// of the current language. The first match in getAllCategories order wins, and null is
		// returned for an unknown or null name.
		FavoritesAccess.IFavoritesManager manager = FavoritesAccess.getManager(context);
		List<FavoriteCategory> categories = manager.getAllCategories();
		if (categories != null) {
			for (final FavoriteCategory category : categories) {
				if (category.getFriendlyName().equals(friendlyName)) {
					return category;
				}
			}
		}
		return null;
	}

	/**
	 * Converts the old combined (content and memos) favorite list to the new detailed one
	 *
	 * @param context     the application context
	 * @param favManager: the new manager
	 * @return true
	 */
	private static boolean convertToNewFavorites(final Context context, FavoritesManager favManager) {
		boolean result = false;
		final List<TourOrPoi> oldFavs = OAApiV1.instance(context).recieveMerkzettelListElements();
		Log.e(FavoritesAccess.class, "Loaded old favorites 'merkzettel': size = " + oldFavs.size());
		if (oldFavs.size() > 0) {
			final List<TourOrPoi> mycontent = new ArrayList<TourOrPoi>();
			// Planned routes (routingTour) go to my content and are removed from the old list
			// through the iterator, which allows removal while iterating; all remaining items go
			// to memos.
			for (final Iterator<TourOrPoi> i = oldFavs.iterator(); i.hasNext(); ) {
				final TourOrPoi t = i.next();
				if (t.isOfType(DetailedTourOrPoiType.routingTour)) {
					mycontent.add(t);
					i.remove();
				}
			}

			// The map starts empty, so both categories are always loaded from their stored content
			// and the old items are merged into it.
			final Map<FavoriteCategory, Set<TourOrPoi>> favorites = new HashMap<FavoriteCategory, Set<TourOrPoi>>();

			final boolean tempAddedMyContent = !favorites.containsKey(FavoriteCategory.MYCONTENT);
			if (tempAddedMyContent) {
				favorites.put(FavoriteCategory.MYCONTENT,
						favManager.loadFavorites(FavoriteCategory.MYCONTENT));
			}
			// Requires loadFavorites to return a mutable set.
			favorites.get(FavoriteCategory.MYCONTENT).addAll(mycontent);

			final boolean tempAddedMemos = !favorites.containsKey(FavoriteCategory.MEMOS);
			if (tempAddedMemos) {
				favorites.put(FavoriteCategory.MEMOS,
						favManager.loadFavorites(FavoriteCategory.MEMOS));
			}
			favorites.get(FavoriteCategory.MEMOS).addAll(oldFavs);

			// store both favorite categories
			if (favManager.storeFavorites(FavoriteCategory.MYCONTENT, favorites.get(FavoriteCategory.MYCONTENT))) {
				if (favManager.storeFavorites(FavoriteCategory.MEMOS, favorites.get(FavoriteCategory.MEMOS))) {
					result = true;
					// oldFavs now counts only non-route items, since the routes were removed from
					// it above.
					Log.e(FavoritesAccess.class, "Loaded old favorites: added " + oldFavs.size() + " to memo and "
							+ mycontent.size() + " to mycontent");
					if (tempAddedMemos) {
						favorites.remove(FavoriteCategory.MEMOS);
					}
					if (tempAddedMyContent) {
						favorites.remove(FavoriteCategory.MYCONTENT);
					}
				}
			}
		} else {
			// nothing to convert
			result = true;
		}
		if (result) {
			// The old file is deleted only after a successful conversion, or when there was
			// nothing to convert, and only if the app properties allow it.
			if (AppProperties.deleteOldFavorites()) {
				File oldFavorites = new File(context.getFilesDir(), "oids-merkzettel");
				if (oldFavorites.delete()) {
					Log.e(FavoritesAccess.class, "Deleted old favorites file");
				}
			}
		}
		return result;
	}

	/**
	 * Interface for managing favorites.
	 */
	public interface IFavoritesManager {

		/**
		 * Checks if there is at least one custom category.
		 *
		 * @return true if a custom category exists
		 */
		boolean hasCustomCategory();

		/**
		 * Gets the current favorite categories.
		 *
		 * @return the application favorite categories
		 */
		List<FavoriteCategory> getFavoriteCategories();

		/**
		 * Gets the list of all favorite categories.
		 *
		 * @return the favorite categories
		 */
		List<FavoriteCategory> getAllCategories();

		/**
		 * Adds a custom category.
		 *
		 * @param category the category name
		 * @return true if successfully added
		 */
		boolean addNewCustomCategory(String category);

		/**
		 * Removes a custom category.
		 *
		 * @param category the category name
		 * @return true if successfully removed
		 */
		boolean removeCustomCategory(String category);

		/**
		 * Checks if the given category is managed by this implementation.
		 *
		 * @param category the category name
		 * @return true if it is a favorite category
		 */
		boolean hasCategory(String category);

		/**
		 * Checks if the done category has elements.
		 *
		 * @return true if at least one element exists
		 */
		boolean hasDoneCategory();

		/**
		 * Checks if the todo category has elements.
		 *
		 * @return true if at least one element exists
		 */
		boolean hasTodoCategory();

		/**
		 * Gets all favorite elements in the given category.
		 *
		 * @param category the category name
		 * @return the items in category
		 */
		Set<TourOrPoi> getFavorites(String category);

		/**
		 * Checks if a given item is editable.
		 *
		 * @param tourOrPoi current element
		 * @return true, if element is editable.
		 */
		boolean isEditable(TourOrPoi tourOrPoi);

		/**
		 * Adds an item to the "todo" list.
		 *
		 * @param tourOrPoi current element
		 * @return true, if element is not already in category.
		 */
		boolean addToTodo(TourOrPoi tourOrPoi);

		/**
		 * Adds an item to the "recent" list.
		 *
		 * @param tourOrPoi current element
		 */
		boolean addToRecent(TourOrPoi tourOrPoi);

		/**
		 * Checks if an item is in the "todo" list.
		 *
		 * @param tourOrPoi current element
		 * @return true, if element is in the category.
		 */
		boolean isInTodo(TourOrPoi tourOrPoi);

		/**
		 * Checks if an item is in the "done" list.
		 *
		 * @param tourOrPoi current element
		 * @return true, if element is in the category.
		 */
		boolean isInDone(TourOrPoi tourOrPoi);

		/**
		 * Checks if an item is in the "memos" list.
		 *
		 * @param tourOrPoi current element
		 * @return true, if element is in the category.
		 */
		boolean isInMemos(TourOrPoi tourOrPoi);

		/**
		 * Adds an item to the "mycontent" list.
		 *
		 * @param tourOrPoi current element
		 * @return true, if element is not already in category.
		 */
		boolean addToMyContent(TourOrPoi tourOrPoi);

		/**
		 * Adds item to the "done" list.
		 *
		 * @param tourOrPoi current element
		 */
		boolean addToDone(TourOrPoi tourOrPoi);

		/**
		 * Removes an item from the "todo" list.
		 *
		 * @param tourOrPoi current element
		 * @return true, if element was already in the category.
		 */
		boolean removeFromTodo(TourOrPoi tourOrPoi);

		/**
		 * Adds item to the "memo" list.
		 *
		 * @param tourOrPoi current element
		 * @return true, if element is not already in category.
		 */
		boolean addToMemo(TourOrPoi tourOrPoi);

		/**
		 * Adds items to the "memo" list.
		 *
		 * @param tourOrPois the elements
		 */
		void addToMemo(ArrayList<TourOrPoi> tourOrPois);

		/**
		 * Removes an item from "my content".
		 *
		 * @param tourOrPoi current element
		 * @return true, if element was already in the category.
		 */
		boolean removeFromMyContent(TourOrPoi tourOrPoi);

		/**
		 * Removes an item from "memo".
		 *
		 * @param tourOrPoi current element
		 * @return true, if element was already in the category.
		 */
		boolean removeFromMemo(TourOrPoi tourOrPoi);

		/**
		 * Removes a list of items from "memo".
		 *
		 * @param tourOrPois
		 * @return true, if all elements were in the category and removed.
		 */
		boolean removeFromMemo(final List<TourOrPoi> tourOrPois);

		/**
		 * Removes the given item from the given category.
		 *
		 * @param list     the items
		 * @param category the category
		 * @return true, if all elements were in the category and removed.
		 */
		boolean removeFromFavoritesCategory(List<TourOrPoi> list, FavoriteCategory category);

		/**
		 * Adds the given item to the given category.
		 *
		 * @param list     the items
		 * @param category the category
		 * @return true, if all elements were not yet in the category and added.
		 */
		boolean addToFavoritesCategory(List<TourOrPoi> list, FavoriteCategory category);

		/**
		 * Removes an item from "done".
		 *
		 * @param tourOrPoi current element
		 * @return true, if element was already in the category.
		 */
		boolean removeFromDone(TourOrPoi tourOrPoi);
	}
}
