/*
 * Robolectric tests of FavoritesAccess and its favorites managers. They cover list order and
 * custom lists, items persisting in every list, copying, moving and deleting between lists, the
 * old single-list mode, the one-time conversion of the old list file, planned routes landing in my
 * content, and the string ids chosen by the new-favorites flag. Each test reloads with fresh(),
 * which clears the cached static manager and builds a new one. Assertions made after a reload
 * therefore check what was stored, not what one manager held in memory.
 */
package de.mirorix.api;

import static de.mirorix.api.FavoritesAccess.*;
import static de.mirorix.application.AppProperties.*;
import static de.mirorix.alpregio.Bodenseeteam.R.string.*;
import static de.mirorix.objects.DetailedTourOrPoiType.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.google.gson.Gson;

import de.mirorix.api.FavoritesAccess.IFavoritesManager;
import de.mirorix.community.Property;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoritesAccessTest {

	/**
	 * Preference key that the tests expect to be set once conversion has run and removed while the
	 * old mode is active.
	 */
	private static final String MARKER = "favorites_loaded_compatibility";
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Three sample items: a plain tour, a POI and a routing tour. Only the routing tour is
	 * expected to be editable and accepted into my content.
	 */
	private final TourOrPoi a = new TourOrPoi("a", "A", tour);
	private final TourOrPoi b = new TourOrPoi("b", "B", poi);
	private final TourOrPoi r = new TourOrPoi("r", "R", routingTour);

	/** Forgets the cached manager, as a new process does. */
	@Before
	public void reset() throws Exception {
		// The cached manager is a private static field, so reflection sets it to null before each
		// test and inside fresh().
		Field field = FavoritesAccess.class.getDeclaredField("favoritesManager");
		field.setAccessible(true);
		field.set(null, null);
	}

	private IFavoritesManager fresh() throws Exception {
		reset();
		return getManager(ctx);
	}

	private static Set<TourOrPoi> set(TourOrPoi... items) {
		return new HashSet<>(Arrays.asList(items));
	}

	private static List<String> names(List<FavoriteCategory> categories) {
		List<String> result = new ArrayList<>();
		for (FavoriteCategory category : categories) {
			result.add(category.getFriendlyName());
		}
		return result;
	}

	@Test
	public void listsInOrderAndCustomListsKept() throws Exception {
		IFavoritesManager m = fresh();
		// An empty name is refused.
		assertFalse(m.addNewCustomCategory(""));
		assertTrue(m.addNewCustomCategory("Meine Liste"));
		m = fresh();
		// A list added as "Meine Liste" is expected to be found under the key "Meine_Liste".
		assertTrue(m.hasCustomCategory() && m.hasCategory("Meine_Liste"));
		// All categories keep this fixed order, with custom lists last. The favorite categories
		// drop the tracks, own tours, own comments and current conditions lists.
		assertEquals(Arrays.asList("Merkzettel", "Eigene Inhalte", "Meine Tracks", "Eigene Touren", "Eigene Kommentare",
				"Eigene aktuelle Bedingungen", "Zuletzt angesehen", "Habe ich bereits gemacht", "Möchte ich noch machen",
				"Meine Liste"), names(m.getAllCategories()));
		assertEquals(Arrays.asList("Merkzettel", "Eigene Inhalte", "Zuletzt angesehen", "Habe ich bereits gemacht",
				"Möchte ich noch machen", "Meine Liste"), names(m.getFavoriteCategories()));
		assertTrue(m.removeCustomCategory("Meine Liste"));
		assertFalse(fresh().hasCategory("Meine Liste"));
		// The built-in memos key cannot be removed as a custom list. The result of adding a list
		// under that name is not checked.
		m.addNewCustomCategory("memos");
		assertFalse(m.removeCustomCategory("memos"));
	}

	@Test
	public void itemsInEveryListPersist() throws Exception {
		IFavoritesManager m = fresh();
		FavoriteCategory custom = new FavoriteCategory("Meine Liste");
		m.addNewCustomCategory("Meine Liste");
		assertFalse(m.hasTodoCategory() || m.hasDoneCategory());
		assertTrue(m.addToMemo(a) && m.addToTodo(a) && m.addToDone(a) && m.addToRecent(a) && m.addToMyContent(r));
		m.addToMemo(new ArrayList<>(Arrays.asList(b)));
		assertTrue(m.addToFavoritesCategory(Arrays.asList(a, r), custom));
		// A list call returns false when any item is already present, but still adds the others.
		// Here b was missing from the custom list and ends up in it, as the set(a, b, r) check
		// shows.
		assertFalse(m.addToMemo(a) || m.addToFavoritesCategory(Arrays.asList(b, r), custom));
		// Only the routing tour is editable.
		assertTrue(m.isEditable(r) && !m.isEditable(a));

		m = fresh();
		assertTrue(m.isInMemos(a) && m.isInTodo(a) && m.isInDone(a) && m.hasTodoCategory() && m.hasDoneCategory());
		assertEquals(set(a, b), m.getFavorites("memos"));
		assertEquals(set(a), m.getFavorites("recent"));
		assertEquals(set(r), m.getFavorites("mycontent"));
		assertEquals(set(a, b, r), m.getFavorites("Meine_Liste"));
		assertTrue(m.removeFromTodo(a) && m.removeFromDone(a) && m.removeFromMyContent(r) && m.removeFromMemo(a));
		assertTrue(m.removeFromMemo(Arrays.asList(b)) && m.removeFromFavoritesCategory(Arrays.asList(a), custom));
		// The list removal returns false because a is already gone, yet it still removes r. That
		// is why only b remains in the custom list afterwards.
		assertFalse(m.removeFromTodo(a) || m.removeFromFavoritesCategory(Arrays.asList(a, r), custom));

		m = fresh();
		assertFalse(m.isInTodo(a) || m.isInDone(a) || m.isInMemos(b) || m.hasTodoCategory());
		assertEquals(set(b), m.getFavorites("Meine Liste"));
	}

	@Test
	public void copyMoveDeleteAndTargets() throws Exception {
		fresh().addNewCustomCategory("Meine Liste");
		IFavoritesManager m = fresh();
		List<TourOrPoi> sel = Arrays.asList(a);
		// Copies a into memos, so the move has something to take out of memos.
		copyElements(ctx, sel, "Merkzettel");
		assertTrue(moveElements(ctx, sel, "Merkzettel", "Meine Liste"));
		assertEquals(set(), m.getFavorites("memos"));
		assertEquals(set(a), m.getFavorites("Meine Liste"));
		assertTrue(deleteElements(ctx, sel, "Meine Liste"));
		// Deleting again returns false because nothing is left to delete.
		assertFalse(deleteElements(ctx, sel, "Meine Liste"));
		assertEquals(FavoriteCategory.TODO, getCategoryByName(ctx, "Möchte ich noch machen"));
		assertNull(getCategoryByName(ctx, "todo"));

		List<String> targets = new ArrayList<>();
		for (Property p : getCategoriesToSelect(ctx, "Merkzettel").getChildren()) {
			targets.add(p.getId() + p.getName());
		}
		// From memos, the targets leave out memos itself, my content and recent. Existing lists
		// carry id -1, and the "new list" entry carries id 1.
		assertEquals(Arrays.asList("-1Habe ich bereits gemacht", "-1Möchte ich noch machen", "-1Meine Liste",
				"1Neue Liste ..."), targets);
		setBoolean(KEY_CAN_EDIT_FAVORITE_LISTS, false);
		// With list editing switched off, three targets remain for the custom list as source.
		assertEquals(3, getCategoriesToSelect(ctx, "Meine Liste").getChildren().size());
	}

	@Test
	public void oldFavoritesKeepOneCombinedList() throws Exception {
		// The marker is removed by the old mode, so the conversion would run again once the new
		// mode returns.
		getPreferences().edit().putBoolean(MARKER, true).commit();
		setBoolean(KEY_ENABLE_NEW_FAVORITES, false);
		IFavoritesManager m = fresh();
		assertFalse(getPreferences().contains(MARKER));
		assertTrue(m.addToMemo(a) && m.addToMyContent(r));
		assertFalse(m.addToMyContent(a) || m.addToTodo(b) || m.addToDone(b) || m.addToRecent(b) || m.isInTodo(a)
				|| m.addNewCustomCategory("x") || m.addToFavoritesCategory(Arrays.asList(b), FavoriteCategory.TODO));
		// Both items sit in one memo list of the API, in the order they were added.
		assertEquals(Arrays.asList(a, r), OAApiV1.instance(ctx).recieveMerkzettelListElements());
		m = fresh();
		assertTrue(m.isInMemos(r) && m.getFavorites("todo").isEmpty());
		// Old-mode memos and my content share that one list, so a shows up in my content too.
		// Removing a from my content also drops it from memos.
		assertEquals(set(a, r), m.getFavorites("mycontent"));
		assertTrue(m.removeFromMyContent(a));
		assertEquals(set(r), m.getFavorites("memos"));
	}

	@Test
	public void conversionSplitsOldListOnce() throws Exception {
		File old = new File(ctx.getFilesDir(), "oids-merkzettel");
		setBoolean(KEY_ENABLE_NEW_FAVORITES, false);
		// Fills the old list file with a tour and a routing tour while the old mode is active.
		fresh().addToMemo(new ArrayList<>(Arrays.asList(a, r)));
		setBoolean(KEY_ENABLE_NEW_FAVORITES, true);
		// An item added through a new manager before conversion must survive the merge.
		new FavoritesManager(ctx).addToMemo(b);
		IFavoritesManager m = fresh();
		// Conversion moves the routing tour into my content, keeps a alongside b in memos, deletes
		// the old file and sets the marker.
		assertEquals(set(a, b), m.getFavorites("memos"));
		assertEquals(set(r), m.getFavorites("mycontent"));
		assertTrue(!old.exists() && getPreferences().getBoolean(MARKER, false));

		TourOrPoi c = new TourOrPoi("c", "C", poi);
		new OldFavoritesManager(ctx).addToMemo(c);
		// With the marker set, items later written to the old store are ignored.
		assertFalse(fresh().isInMemos(c));
		getPreferences().edit().remove(MARKER).commit();
		setBoolean(KEY_DELETE_OLD_FAVORITES, false);
		// Without the marker, conversion runs again and picks up c. With deletion disabled, the
		// old file is kept.
		assertTrue(fresh().isInMemos(c) && old.exists());
	}

	@Test
	public void plannedRouteInMyContentAndCached() throws Exception {
		// The id contains a slash. The cached file is expected under the name detailed_r_1_0.json.
		DetailedTourOrPoi route = new DetailedTourOrPoi("r/1", "Runde", routingTour, "Über den Pfänder",
				Arrays.asList(new double[] {47.5, 9.7}));
		addPlannedRoute(ctx, route);
		assertEquals(set(route), fresh().getFavorites("mycontent"));
		Gson gson = new Gson();
		String json = Files.readString(new File(ctx.getFilesDir(), "detailed_r_1_0.json").toPath());
		// Compares the JSON of the route with the JSON of the read-back copy, so every serialized
		// field must survive the round trip.
		assertEquals(gson.toJson(route), gson.toJson(gson.fromJson(json, DetailedTourOrPoi.class)));
	}

	/**
	 * Sets the new-favorites flag, then collects the seven wording string ids in a fixed order.
	 */
	private static int[] wording(boolean on) {
		setBoolean(KEY_ENABLE_NEW_FAVORITES, on);
		return new int[] {addToMemosResId(), addToMemosQuestionResId(), removeMemosQuestionResId(),
				emptyCategoryCaptionResId(), emptyCategoryDescriptionResId(), addedToMemosResId(), removedFromMemosResId()};
	}

	@Test
	public void wordingFollowsNewFavorites() {
		// With the flag on, the memo-list wording is used; with it off, the favorites wording is
		// used.
		assertArrayEquals(new int[] {Zum_Merkzettel_hinzufuegen, Wollen_Sie_das_Objekt_zum_Merkzettel_hinzufuegen_,
				Wollen_Sie_das_Objekt_vom_Merkzettel_entfernen_, Diese_Liste_ist_leer,
				Sie_koennen_ueber_den_Menuepunkt__Mehr__der_Detailansichten_Inhalte_zum_Merkzettel_hinzufuegen_,
				Das_Objekt_wurde_zum_Merkzettel_hinzugefuegt_, Das_Objekt_wurde_vom_Merkzettel_entfernt_}, wording(true));
		assertArrayEquals(new int[] {Zu_Favoriten_hinzufuegen, Wollen_Sie_das_Objekt_zu_Ihren_Favoriten_hinzufuegen_,
				Wollen_Sie_das_Objekt_von_Ihren_Favoriten_entfernen_, Ihr_Merkzettel_ist_leer,
				Sie_koennen_den_Merkzettel_ueber_den_Menuepunkt__Mehr__in_der_Touren__bzw__POI_Detailansicht_befuellen_,
				Das_Objekt_wurde_zu_Ihren_Favoriten_hinzugefuegt_, Das_Objekt_wurde_von_Ihren_Favoriten_entfernt_}, wording(false));
	}
}
