/*
 * Parses the raw home_views JSON once into a static cache shared by every instance, then each
 * instance keeps only the entry under "objects" keyed by its object id. The getters turn that
 * entry's arrays into DropDown lists filtered on isEnabled, string lists or a sort-column cursor,
 * and return its plain values with defaults. A HomeViews must be constructed at least once before
 * getRecurringList is called, since only the constructor fills the cache.
 */
package com.velviza.common;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.velviza.apputil.AppCommonUtil;
import com.velviza.apputil.AppConstants;
import com.velviza.followups.R;
import com.velviza.followups.data.DropDown;
import com.velviza.interfaces.HomeViewsObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The list views of one object, read from res/raw/home_views.json.
 */
public class HomeViews implements HomeViewsObject {

	/**
	 * Lives for the process, so edits to the resource are seen only after a restart.
	 */
	private static JSONObject homeViewsData;
	private final Context context;
	private final JSONObject object;

	public HomeViews(Context context, long objectId) {
		this.context = context;
		JSONObject objects = getHomeViewsData(context).optJSONObject("objects");
		JSONObject found = objects == null ? null : objects.optJSONObject(String.valueOf(objectId));
		// An unknown object id, or a file with no "objects" entry, yields an empty object, so
		// every getter falls back to null, an empty list or its default instead of failing.
		object = found == null ? new JSONObject() : found;
	}

	/**
	 * The whole data file, read once.
	 */
	private static JSONObject getHomeViewsData(Context context) {
		if (homeViewsData == null) {
			try {
				homeViewsData = new JSONObject(AppCommonUtil.readRawResource(context, R.raw.home_views));
			} catch (JSONException e) {
				throw new IllegalStateException("home_views is not JSON", e);
			}
		}
		return homeViewsData;
	}

	/**
	 * The enabled entries of a top-level list of the data file, once it has been read.
	 */
	public static List<DropDown> getRecurringList(String key) {
		return getEnabled(homeViewsData.optJSONArray(key));
	}

	/**
	 * The enabled entries of a list in the data file.
	 */
	private static List<DropDown> getEnabled(JSONArray entries) {
		List<DropDown> enabled = new ArrayList<DropDown>();
		// A missing array (null) gives an empty list.
		for (int index = 0; entries != null && index < entries.length(); index++) {
			JSONObject entry = entries.optJSONObject(index);
			// An entry without isEnabled reads as "" and is left out, so only entries that say YES
			// are shown.
			if (AppConstants.YES.equals(entry.optString("isEnabled"))) {
				DropDown dropDown = new DropDown();
				dropDown.setId(entry.optString("id"));
				dropDown.setName(entry.optString("name"));
				// A missing typeCode stays null rather than becoming "", which the id and name
				// lookups would give.
				dropDown.setTypeCode(entry.optString("typeCode", null));
				enabled.add(dropDown);
			}
		}
		return enabled;
	}

	private List<String> getStrings(String key) {
		JSONArray values = object.optJSONArray(key);
		if (values == null) {
			// Null, not an empty list, tells callers the key is absent; getListFields turns this
			// into an empty list.
			return null;
		}
		List<String> strings = new ArrayList<String>();
		for (int index = 0; index < values.length(); index++) {
			strings.add(values.optString(index));
		}
		return strings;
	}

	@Override
	public List<DropDown> getStatusesEnabled() {
		return getEnabled(object.optJSONArray("statuses"));
	}

	@Override
	public List<DropDown> getPrioritiesEnabled() {
		return getEnabled(object.optJSONArray("priorities"));
	}

	@Override
	public List<DropDown> getTypeEnabled() {
		return getEnabled(object.optJSONArray("types"));
	}

	@Override
	public List<String> getCollaborationOptions() {
		return getStrings("collaborationOptions");
	}

	@Override
	public String getObjectRefIdKey() {
		return object.optString("objectRefIdKey", null);
	}

	@Override
	public int getNoDataIcon() {
		// getIdentifier returns 0 when no drawable has that name, including the "noicon" default.
		return context.getResources().getIdentifier(object.optString("noDataIcon", "noicon"), AppConstants.DRAWABLE,
				context.getPackageName());
	}

	@Override
	public String getSearchTextHint() {
		return object.optString("searchTextHint", null);
	}

	@Override
	public String getSearchTextResultHint() {
		return object.optString("searchTextResultHint", null);
	}

	@Override
	public List<String> getListFields() {
		List<String> fields = getStrings("listFields");
		return fields == null ? new ArrayList<String>() : fields;
	}

	/**
	 * Row 0 is "None"; the others are the object's sort columns.
	 */
	@Override
	public Cursor getSortColumns() {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "sort_column", "sort_column_name" });
		// Row 0 has a null sort_column, and each configured column gets _id index + 1: two
		// sortColumns entries give _id 0, 1 and 2.
		cursor.addRow(new Object[] { 0, null, context.getString(R.string.sort_none) });
		JSONArray columns = object.optJSONArray("sortColumns");
		for (int index = 0; columns != null && index < columns.length(); index++) {
			JSONObject column = columns.optJSONObject(index);
			cursor.addRow(new Object[] { index + 1, column.optString("column"), column.optString("name") });
		}
		return cursor;
	}
}
