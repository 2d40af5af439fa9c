package de.mirorix.api;

import de.mirorix.alpregio.Bodenseeteam.R;
import de.mirorix.application.MyApplication;
import de.mirorix.utils.FileUtils;

/**
 * Defines a single category for favorite elements (tours and POIs).
 */
public class FavoriteCategory {

	// favorite categories
	public static final FavoriteCategory MEMOS = new FavoriteCategory(FavoriteType.MEMOS);
	public static final FavoriteCategory MYCONTENT = new FavoriteCategory(FavoriteType.MYCONTENT);
	public static final FavoriteCategory MYTRACKS = new FavoriteCategory(FavoriteType.MYTRACKS);
	public static final FavoriteCategory TODO = new FavoriteCategory(FavoriteType.TODO);
	public static final FavoriteCategory DONE = new FavoriteCategory(FavoriteType.DONE);
	public static final FavoriteCategory RECENT = new FavoriteCategory(FavoriteType.RECENT);
	public static final FavoriteCategory MYTOURS = new FavoriteCategory(FavoriteType.MYTOURS);
	public static final FavoriteCategory MYCOMMENTS = new FavoriteCategory(FavoriteType.MYCOMMENTS);
	public static final FavoriteCategory MYCONDITIONS = new FavoriteCategory(FavoriteType.MYCONDITIONS);

	/**
	 * Predefined constants leave mName null; it is only read for CUSTOM categories, so that null
	 * is never returned.
	 */
	private FavoriteType mType;
	private String mName;

	/**
	 * Creates a favorite category with the given name.
	 * The name is part of the corresponding API values and the Filename
	 *
	 * @param name the name
	 */
	public FavoriteCategory(final String name) {
		mName = name;
		mType = FavoriteType.CUSTOM;
		for (final FavoriteType type : FavoriteType.values()) {
			if (type.getIdentifier().equals(name)) {
				mType = type;
				break;
			}
		}
	}

	/**
	 * Creates a favorite category with the given type.
	 * The type's identifier is part of the corresponding API values and the Filename
	 *
	 * @param type the category type
	 */
	private FavoriteCategory(final FavoriteType type) {
		mType = type;
	}

	/**
	 * Checks if the given name represents a custom favorite category.
	 *
	 * @param name the category name
	 * @return true if it is a custom one
	 */
	public static boolean isCustomCategory(final String name) {
		// True for every name that matches no predefined identifier; the name "custom" itself also
		// counts as custom.
		final FavoriteCategory category = new FavoriteCategory(name);
		return category.isCustomCategory();
	}

	/**
	 * Gets the identifier of this favorite category.
	 * this being a custom one, the name is taken as identifier.
	 *
	 * @return the identifier
	 */
	public String getIdentifier() {
		return isCustomCategory() ? mName : mType.getIdentifier();
	}

	/**
	 * Gets the user-friendly name of this category.
	 *
	 * @return the name
	 */
	public String getFriendlyName() {
		// Predefined names come from localized string resources, so they follow the device
		// language; custom names are shown exactly as entered.
		return isCustomCategory() ? mName : MyApplication.getStringValue(mType.getNameResId());
	}

	/**
	 * Gets the filename for the file to which favorites should be stored.
	 *
	 * @return the filename
	 */
	public String getFilename() {
		return FileUtils.generateFilename(getIdentifier());
	}

	@Override
	public boolean equals(final Object obj) {
		boolean result = false;
		if (obj instanceof FavoriteCategory) {
			final FavoriteCategory category = (FavoriteCategory) obj;
			// Categories match if either their identifiers or their generated filenames match, so
			// two distinct names that map to the same file are treated as one category.
			if (getIdentifier().equals(category.getIdentifier()) || getFilename().equals(category.getFilename())) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Equal identifiers give equal filenames, so the filename covers both ways equals matches.
		return getFilename().hashCode();
	}

	private boolean isCustomCategory() {
		return mType.equals(FavoriteType.CUSTOM);
	}

	/**
	 * Represents the favorite category type.
	 */
	private enum FavoriteType {
		/**
		 * Identifiers feed getFilename, so changing one changes the file a category maps to.
		 * Declaration order only affects the lookup in the name constructor; display order is set
		 * in FavoriteCategorySet.
		 */
		MYTRACKS("mytracks", R.string.Meine_Tracks),
		MEMOS("memos", R.string.Merkzettel),
		MYCONTENT("mycontent", R.string.Eigene_Inhalte),
		TODO("todo", R.string.Moechte_ich_noch_machen),
		DONE("done", R.string.Habe_ich_bereits_gemacht),
		RECENT("recent", R.string.Zuletzt_angesehen),
		/**
		 * Resource ID 0 is never resolved, because getFriendlyName returns the custom name before
		 * any resource lookup.
		 */
		CUSTOM("custom", 0),
		MYTOURS("mytours", R.string.Eigene_Touren),
		MYCOMMENTS("mycomments", R.string.Eigene_Kommentare),
		MYCONDITIONS("myconditions", R.string.Eigene_aktuelle_Bedingungen);

		private String mIdentifier;
		private int mResId;

		/**
		 * Creates a favorite category type with the given identifier and name resource ID.
		 *
		 * @param identifier the associated identifier
		 * @param resId      the resource ID of the user-friendly name
		 */
		FavoriteType(final String identifier, final int resId) {
			mIdentifier = identifier;
			mResId = resId;
		}

		public String getIdentifier() {
			return mIdentifier;
		}

		public int getNameResId() {
			return mResId;
		}
	}
}
