/*
 * Serves the favorites API from the single combined list that OAApiV1 keeps in its old list file.
 * Memos and my content both map to that one list, so adding to either shows up in both. The
 * categories it lacks answer false or empty and never touch storage. Every call reads the file
 * anew through a fresh OAApiV1, and each change writes the whole list back.
 */
package de.mirorix.api;

import android.content.Context;

import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The old favorites: one combined list of memos and my content, read and written by OAApiV1.
 * It has no todo, done, recent or custom lists.
 */
public class OldFavoritesManager implements FavoritesAccess.IFavoritesManager {

	/**
	 * Passed to each new OAApiV1, which needs it to find the files folder.
	 */
	private Context mContext;

	public OldFavoritesManager(final Context context) {
		mContext = context;
	}

	@Override
	public boolean hasCustomCategory() {
		return false;
	}

	/**
	 * The combined list is shown as the memos.
	 */
	@Override
	public List<FavoriteCategory> getFavoriteCategories() {
		// Only memos is listed, although my content is also accepted by hasCategory and change.
		return Collections.singletonList(FavoriteCategory.MEMOS);
	}

	@Override
	public List<FavoriteCategory> getAllCategories() {
		return getFavoriteCategories();
	}

	@Override
	public boolean addNewCustomCategory(final String category) {
		return false;
	}

	@Override
	public boolean removeCustomCategory(final String category) {
		return false;
	}

	@Override
	public boolean hasCategory(final String category) {
		// True only for a name that yields a category equal to memos or my content.
		return isCombined(new FavoriteCategory(category));
	}

	@Override
	public boolean hasDoneCategory() {
		return false;
	}

	@Override
	public boolean hasTodoCategory() {
		return false;
	}

	@Override
	public Set<TourOrPoi> getFavorites(final String category) {
		// The list is copied into an insertion-ordered set, which keeps the stored order and drops
		// any repeated id.
		return hasCategory(category) ? new LinkedHashSet<TourOrPoi>(OAApiV1.instance(mContext).recieveMerkzettelListElements())
				: new LinkedHashSet<TourOrPoi>();
	}

	/**
	 * Planned routes are the user's own and thus editable.
	 */
	@Override
	public boolean isEditable(final TourOrPoi tourOrPoi) {
		return tourOrPoi.isOfType(DetailedTourOrPoiType.routingTour);
	}

	@Override
	public boolean addToTodo(final TourOrPoi tourOrPoi) {
		return false;
	}

	@Override
	public boolean addToRecent(final TourOrPoi tourOrPoi) {
		return false;
	}

	@Override
	public boolean isInTodo(final TourOrPoi tourOrPoi) {
		return false;
	}

	@Override
	public boolean isInDone(final TourOrPoi tourOrPoi) {
		return false;
	}

	@Override
	public boolean isInMemos(final TourOrPoi tourOrPoi) {
		// Checks the combined list, so an item added as my content also counts as a memo.
		return OAApiV1.instance(mContext).recieveMerkzettelListElements().contains(tourOrPoi);
	}

	@Override
	public boolean addToMyContent(final TourOrPoi tourOrPoi) {
		// My content has no list of its own here; it is the same as adding a memo.
		return addToMemo(tourOrPoi);
	}

	@Override
	public boolean addToDone(final TourOrPoi tourOrPoi) {
		return false;
	}

	@Override
	public boolean removeFromTodo(final TourOrPoi tourOrPoi) {
		return false;
	}

	@Override
	public boolean addToMemo(final TourOrPoi tourOrPoi) {
		return addToFavoritesCategory(Collections.singletonList(tourOrPoi), FavoriteCategory.MEMOS);
	}

	@Override
	public void addToMemo(final ArrayList<TourOrPoi> tourOrPois) {
		addToFavoritesCategory(tourOrPois, FavoriteCategory.MEMOS);
	}

	@Override
	public boolean removeFromMyContent(final TourOrPoi tourOrPoi) {
		return removeFromMemo(tourOrPoi);
	}

	@Override
	public boolean removeFromMemo(final TourOrPoi tourOrPoi) {
		return removeFromMemo(Collections.singletonList(tourOrPoi));
	}

	@Override
	public boolean removeFromMemo(final List<TourOrPoi> tourOrPois) {
		return removeFromFavoritesCategory(tourOrPois, FavoriteCategory.MEMOS);
	}

	@Override
	public boolean removeFromFavoritesCategory(final List<TourOrPoi> list, final FavoriteCategory category) {
		return change(list, category, false);
	}

	@Override
	public boolean addToFavoritesCategory(final List<TourOrPoi> list, final FavoriteCategory category) {
		return change(list, category, true);
	}

	@Override
	public boolean removeFromDone(final TourOrPoi tourOrPoi) {
		return false;
	}

	private static boolean isCombined(final FavoriteCategory category) {
		// The two categories that share the combined list.
		return FavoriteCategory.MEMOS.equals(category) || FavoriteCategory.MYCONTENT.equals(category);
	}

	/**
	 * Adds or removes the items in the combined list.
	 *
	 * @return true if the category is memos or my content and every item was added (not there yet)
	 * or removed (was there) and stored
	 */
	private boolean change(final List<TourOrPoi> items, final FavoriteCategory category, final boolean add) {
		if (!isCombined(category)) {
			// Any other category is refused before the file is read, so nothing is written.
			return false;
		}
		final OAApiV1 api = OAApiV1.instance(mContext);
		// A list, not a set, so duplicates must be kept out by hand below.
		final List<TourOrPoi> list = api.recieveMerkzettelListElements();
		boolean result = true;
		for (final TourOrPoi item : items) {
			// For add, contains is checked first because a list's add reports true even for a
			// repeat. For remove, only the first entry with the same id goes. Example: adding [A,
			// A] to an empty list adds A once, and the second A makes the result false.
			result &= add ? !list.contains(item) && list.add(item) : list.remove(item);
		}
		// The list is stored even when some item changed nothing; the result is false if writing
		// fails or any item was a no-op.
		return api.storeMerkzettelListElements(list) && result;
	}
}
