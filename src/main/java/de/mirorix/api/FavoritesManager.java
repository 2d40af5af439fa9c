/*
 * Keeps favorite lists on disk, one JSON file per category, with nothing cached in memory. Each
 * query rereads the category's file through OAApiV1.readJson. Each change goes through change,
 * which loads the set, adds or removes the items and writes the whole set back. Questions about
 * which categories exist are handed to FavoriteCategorySet. The many add, remove and is-in methods
 * are fixed-category shortcuts onto loadFavorites and change.
 */
package de.mirorix.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.TourOrPoi;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Favorites in categories: one JSON file per category in internal storage.
 */
public class FavoritesManager implements FavoritesAccess.IFavoritesManager {

	/**
	 * Used only to find the app's files folder for each category file.
	 */
	private Context mContext;
	/**
	 * Answers all questions about which categories exist; the favorites themselves are read from
	 * the files, not from here.
	 */
	private FavoriteCategorySet mCategories;

	public FavoritesManager(final Context context) {
		mContext = context;
		mCategories = new FavoriteCategorySet(context);
	}

	/**
	 * Loads the elements of the given category.
	 *
	 * @param category the category
	 * @return a mutable set, empty if nothing is stored
	 */
	public Set<TourOrPoi> loadFavorites(final FavoriteCategory category) {
		// A missing or unreadable file makes readJson return null, so a category that was never
		// stored reads as empty.
		final Set<TourOrPoi> result = OAApiV1.readJson(getFile(category), new TypeToken<Set<TourOrPoi>>() {}.getType());
		return result != null ? result : new LinkedHashSet<TourOrPoi>();
	}

	/**
	 * Stores the elements of the given category.
	 *
	 * @return true if successful
	 */
	public boolean storeFavorites(final FavoriteCategory category, final Set<TourOrPoi> favorites) {
		return OAApiV1.writeJson(getFile(category), favorites);
	}

	@Override
	public boolean hasCustomCategory() {
		return mCategories.hasCustomCategory();
	}

	@Override
	public List<FavoriteCategory> getFavoriteCategories() {
		return mCategories.getFavoriteCategories();
	}

	@Override
	public List<FavoriteCategory> getAllCategories() {
		return mCategories.getAllCategories();
	}

	@Override
	public boolean addNewCustomCategory(final String category) {
		return mCategories.addNewCustomCategory(category);
	}

	@Override
	public boolean removeCustomCategory(final String category) {
		return mCategories.removeCustomCategory(category);
	}

	@Override
	public boolean hasCategory(final String category) {
		return mCategories.containsCategory(category);
	}

	@Override
	public boolean hasDoneCategory() {
		// True only when the done file holds at least one item; a stored but empty set counts as
		// no done category.
		return !loadFavorites(FavoriteCategory.DONE).isEmpty();
	}

	@Override
	public boolean hasTodoCategory() {
		return !loadFavorites(FavoriteCategory.TODO).isEmpty();
	}

	@Override
	public Set<TourOrPoi> getFavorites(final String category) {
		// Any name is accepted; a name with no stored file yields an empty set.
		return loadFavorites(new FavoriteCategory(category));
	}

	/**
	 * Planned routes are the user's own and thus editable.
	 */
	@Override
	public boolean isEditable(final TourOrPoi tourOrPoi) {
		// Only planned routes are editable; portal tours, recorded tracks and POIs are not.
		return tourOrPoi.isOfType(DetailedTourOrPoiType.routingTour);
	}

	@Override
	public boolean addToTodo(final TourOrPoi tourOrPoi) {
		return change(FavoriteCategory.TODO, tourOrPoi, true);
	}

	@Override
	public boolean addToRecent(final TourOrPoi tourOrPoi) {
		return change(FavoriteCategory.RECENT, tourOrPoi, true);
	}

	@Override
	public boolean isInTodo(final TourOrPoi tourOrPoi) {
		return loadFavorites(FavoriteCategory.TODO).contains(tourOrPoi);
	}

	@Override
	public boolean isInDone(final TourOrPoi tourOrPoi) {
		return loadFavorites(FavoriteCategory.DONE).contains(tourOrPoi);
	}

	@Override
	public boolean isInMemos(final TourOrPoi tourOrPoi) {
		return loadFavorites(FavoriteCategory.MEMOS).contains(tourOrPoi);
	}

	@Override
	public boolean addToMyContent(final TourOrPoi tourOrPoi) {
		return change(FavoriteCategory.MYCONTENT, tourOrPoi, true);
	}

	@Override
	public boolean addToDone(final TourOrPoi tourOrPoi) {
		return change(FavoriteCategory.DONE, tourOrPoi, true);
	}

	@Override
	public boolean removeFromTodo(final TourOrPoi tourOrPoi) {
		return change(FavoriteCategory.TODO, tourOrPoi, false);
	}

	@Override
	public boolean addToMemo(final TourOrPoi tourOrPoi) {
		return change(FavoriteCategory.MEMOS, tourOrPoi, true);
	}

	@Override
	public void addToMemo(final ArrayList<TourOrPoi> tourOrPois) {
		// The result of the change is dropped, as this overload returns nothing.
		addToFavoritesCategory(tourOrPois, FavoriteCategory.MEMOS);
	}

	@Override
	public boolean removeFromMyContent(final TourOrPoi tourOrPoi) {
		return change(FavoriteCategory.MYCONTENT, tourOrPoi, false);
	}

	@Override
	public boolean removeFromMemo(final TourOrPoi tourOrPoi) {
		return change(FavoriteCategory.MEMOS, tourOrPoi, false);
	}

	@Override
	public boolean removeFromMemo(final List<TourOrPoi> tourOrPois) {
		return removeFromFavoritesCategory(tourOrPois, FavoriteCategory.MEMOS);
	}

	@Override
	public boolean removeFromFavoritesCategory(final List<TourOrPoi> list, final FavoriteCategory category) {
		return change(category, list, false);
	}

	@Override
	public boolean addToFavoritesCategory(final List<TourOrPoi> list, final FavoriteCategory category) {
		return change(category, list, true);
	}

	@Override
	public boolean removeFromDone(final TourOrPoi tourOrPoi) {
		return change(FavoriteCategory.DONE, tourOrPoi, false);
	}

	private boolean change(final FavoriteCategory category, final TourOrPoi tourOrPoi, final boolean add) {
		// Wraps the single item so both paths share the same load, change and store steps.
		return change(category, Collections.singletonList(tourOrPoi), add);
	}

	/**
	 * Adds or removes the items and stores the category.
	 *
	 * @return true if every item was added (not there yet) or removed (was there) and stored
	 */
	private boolean change(final FavoriteCategory category, final List<TourOrPoi> items, final boolean add) {
		// Each call reads the file anew, so nothing from an earlier call is reused.
		final Set<TourOrPoi> favorites = loadFavorites(category);
		boolean result = true;
		for (final TourOrPoi item : items) {
			// The &= does not short-circuit, so every item is processed even after one fails.
			// Example: adding [A, B] with A already stored gives false for A and true for B, so B
			// is added but the result is false. Equality is by id, so an item with a stored id but
			// a new title is not added.
			result &= add ? favorites.add(item) : favorites.remove(item);
		}
		// The store runs first, so the set is written even when some item changed nothing; the
		// result is false if writing fails or any item was a no-op.
		return storeFavorites(category, favorites) && result;
	}

	private File getFile(final FavoriteCategory category) {
		// Each category maps to its own file in internal storage, named by the category.
		return new File(mContext.getFilesDir(), category.getFilename());
	}
}
