package de.mirorix.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.mirorix.alpregio.Bodenseeteam.R;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.FileUtils;
import de.mirorix.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's local side of the portal API: cached details, the old favorites list and web links.
 * Everything is kept as JSON in internal storage.
 */
public class OAApiV1 {

	/**
	 * The old combined favorites list (memos and my content).
	 */
	static final String MERKZETTEL_FILE = "oids-merkzettel";
	private static final Gson GSON = new Gson();
	private Context mContext;

	private OAApiV1(final Context context) {
		mContext = context;
	}

	/**
	 * Holds nothing but the context, so each call makes a new one.
	 */
	public static OAApiV1 instance(final Context context) {
		return new OAApiV1(context);
	}

	/**
	 * Caches the given object as JSON in internal storage.
	 *
	 * @param id        the object's id
	 * @param version   the version of the cached details, part of the file name
	 * @param tourOrPoi the object
	 */
	public void cacheDetailedGsonToInternalStorage(final String id, final int version, final DetailedTourOrPoi tourOrPoi) {
		writeJson(new File(mContext.getFilesDir(), FileUtils.generateFilename("detailed_" + id + "_" + version) + ".json"), tourOrPoi);
	}

	/**
	 * Reads the old combined favorites list.
	 *
	 * @return the elements, an empty list if there is none
	 */
	public List<TourOrPoi> recieveMerkzettelListElements() {
		final List<TourOrPoi> result = readJson(new File(mContext.getFilesDir(), MERKZETTEL_FILE),
				new TypeToken<List<TourOrPoi>>() {}.getType());
		return result != null ? result : new ArrayList<TourOrPoi>();
	}

	boolean storeMerkzettelListElements(final List<TourOrPoi> elements) {
		return writeJson(new File(mContext.getFilesDir(), MERKZETTEL_FILE), elements);
	}

	/**
	 * Gets the web link to the page of the given tour or POI.
	 */
	public String getLinkForTourOrPoi(final DetailedTourOrPoi tourOrPoi) {
		return mContext.getString(R.string.api_object_link_base) + tourOrPoi.getId();
	}

	/**
	 * Reads a JSON file; null if it does not exist or cannot be read.
	 */
	static <T> T readJson(final File file, final Type type) {
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			return GSON.fromJson(reader, type);
		} catch (IOException e) {
			return null;
		}
	}

	static boolean writeJson(final File file, final Object object) {
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			GSON.toJson(object, writer);
			return true;
		} catch (IOException e) {
			Log.e(OAApiV1.class, "Could not write " + file + ": " + e);
			return false;
		}
	}
}
