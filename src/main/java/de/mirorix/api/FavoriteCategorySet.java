package de.mirorix.api;

import android.content.Context;

import de.mirorix.framework.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Manages the predefined and custom categories for favorite elements (tours and POIs).
 * Please note, that the order of predefined categories is hard-coded here.
 */
public class FavoriteCategorySet {

	/**
	 * Holds custom category names only, as a string set in the "ApplicationPreferences" file;
	 * predefined categories are never stored here.
	 */
	private static final String KEY_CUSTOM_CATEGORIES = "favorite_custom_categories";
	private Context mContext;
	private Set<String> mCustomCategories;

	public FavoriteCategorySet(final Context context) {
		mContext = context;
		mCustomCategories = new HashSet<String>();
		// Loaded once here, so changes made through another instance are not picked up later.
		loadCategories();
	}

	/**
	 * Gets the ordered list of all (predefined and custom) favorite categories.
	 *
	 * @return the all categories
	 */
	public List<FavoriteCategory> getAllCategories() {
		// Predefined categories always come first in this fixed order, followed by the custom ones
		// in sorted order.
		List<FavoriteCategory> result = new ArrayList<FavoriteCategory>();
		result.add(FavoriteCategory.MEMOS);
		result.add(FavoriteCategory.MYCONTENT);
		result.add(FavoriteCategory.MYTRACKS);
		result.add(FavoriteCategory.MYTOURS);
		result.add(FavoriteCategory.MYCOMMENTS);
		result.add(FavoriteCategory.MYCONDITIONS);
		result.add(FavoriteCategory.RECENT);
		result.add(FavoriteCategory.DONE);
		result.add(FavoriteCategory.TODO);
		result.addAll(getSortedCustomCategories());
		return result;
	}

	/**
	 * Gets the ordered list of favorite categories, excluding My Tracks, My Tours, My Comments and My Conditions
	 *
	 * @return the favorite categories
	 */
	public List<FavoriteCategory> getFavoriteCategories() {
		final List<FavoriteCategory> result = new ArrayList<FavoriteCategory>();
		result.add(FavoriteCategory.MEMOS);
		result.add(FavoriteCategory.MYCONTENT);
		result.add(FavoriteCategory.RECENT);
		result.add(FavoriteCategory.DONE);
		result.add(FavoriteCategory.TODO);
		result.addAll(getSortedCustomCategories());
		return result;
	}

	/**
	 * Gets the ordered list of memo (favorite) categories, excluding recent and mycontent
	 *
	 * @return the memo categories
	 */
	public List<FavoriteCategory> getMemoCategories() {
		List<FavoriteCategory> result = new ArrayList<FavoriteCategory>();
		result.add(FavoriteCategory.MEMOS);
		result.add(FavoriteCategory.DONE);
		result.add(FavoriteCategory.TODO);
		result.addAll(getSortedCustomCategories());
		return result;
	}

	/**
	 * Checks if there is at least one custom category.
	 *
	 * @return true if there is at least one custom category
	 */
	public boolean hasCustomCategory() {
		return mCustomCategories.size() > 0;
	}

	/**
	 * Checks if the given category (identifier or filename) is known.
	 *
	 * @param category
	 * @return true if it is available
	 */
	public boolean containsCategory(final String category) {
		// Wrapping the string lets it match a predefined identifier as well as a custom name,
		// using FavoriteCategory.equals (same identifier or same filename).
		final FavoriteCategory newCategory = new FavoriteCategory(category);
		boolean result = false;
		for (final FavoriteCategory item : getAllCategories()) {
			if (item.equals(newCategory)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Checks if the given category (name) exists as a custom category.
	 *
	 * @param category
	 * @return true if it is a custom category
	 */
	public boolean containsCustomCategory(final String category) {
		// Exact name match only, unlike containsCategory, which also accepts predefined
		// identifiers and equal filenames.
		return mCustomCategories.contains(category);
	}

	/**
	 * Adds the given custom category.
	 * A category is only added, if its name is not known already.
	 *
	 * @param category the new category name
	 * @return true if it was successfully added
	 */
	public boolean addNewCustomCategory(final String category) {
		boolean result = false;
		if (category.length() > 0) {
			// add only non-empty and non-known categories
			if (!containsCategory(category)) {
				if (mCustomCategories.add(category)) {
					// Every successful change is written back immediately.
					storeCategories();
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Removes the given custom category.
	 *
	 * @param category the category name to be removed
	 * @return true if the category was known and has been removed
	 */
	public boolean removeCustomCategory(final String category) {
		boolean result = false;
		// Names that equal a predefined identifier are never removed, even if they are in the set.
		if (FavoriteCategory.isCustomCategory(category)) {
			if (mCustomCategories.remove(category)) {
				storeCategories();
				result = true;
			}
		}
		return result;
	}

	private List<FavoriteCategory> getSortedCustomCategories() {
		final List<FavoriteCategory> result = new ArrayList<FavoriteCategory>();
		final List<String> customCategories = new ArrayList<String>(mCustomCategories);
		// Natural String order is case-sensitive, so for example "Zoo" sorts before "alps" because
		// uppercase letters come first.
		Collections.sort(customCategories);
		for (final String item : customCategories) {
			result.add(new FavoriteCategory(item));
		}
		return result;
	}

	private void loadCategories() {
		final Preferences preferences = new Preferences(mContext.getSharedPreferences("ApplicationPreferences", Context.MODE_PRIVATE));
		if (preferences.contains(KEY_CUSTOM_CATEGORIES)) {
			// Copied into this instance's own set, which storeCategories later writes back as a
			// whole.
			mCustomCategories.addAll(preferences.getStringSet(KEY_CUSTOM_CATEGORIES, new HashSet<String>()));
		}
	}

	private void storeCategories() {
		final Preferences preferences = new Preferences(mContext.getSharedPreferences("ApplicationPreferences", Context.MODE_PRIVATE));
		preferences.edit().putStringSet(KEY_CUSTOM_CATEGORIES, mCustomCategories).commit();
	}
}
