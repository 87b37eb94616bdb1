/*
 * Shows one tab's list of an object, paging as the user scrolls. Each load runs an AsyncTask: in
 * the background it asks the object's APIService to fetch the page starting at an index, then
 * reads every stored row for the tab's list identifier, ordered by the object's saved sort. On the
 * main thread it replaces the rows behind the adapter. shownPageStart gates paging, so only one
 * load runs at a time. loadedSortChoice makes the tab reload from page 0 when it is shown after
 * the sort was changed elsewhere.
 */
package com.velviza.common;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velviza.apiservicelayer.APIService;
import com.velviza.apputil.AppUtil;
import com.velviza.apputil.MessageLogger;
import com.velviza.contentproviders.ListHelper;
import com.velviza.contentproviders.SortColumnsHelper;
import com.velviza.dbhelper.ListSortDBHelper;
import com.velviza.followups.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One tab's list: loads its page from the server through the object's APIService, then shows the
 * rows ListProvider stored for the tab's list identifier in the object's stored sort order.
 */
public class ObjectList extends Fragment {

	/**
	 * Paired by position with the object's listFields: the first field fills the top-left view,
	 * and so on, as SimpleAdapter maps from[i] to to[i].
	 */
	private static final int[] ROW_VIEWS = { R.id.item_top_left, R.id.item_top_right, R.id.item_bottom_left,
			R.id.item_bottom_right };
	private ListView listView;
	private TextView tvNoData;
	private long objectId;
	/**
	 * The adapter holds this very list, so it is cleared and refilled in place, never replaced.
	 */
	private final List<Map<String, String>> shownRows = new ArrayList<Map<String, String>>();
	/** The start index of the last page shown; none while a page loads. */
	private int shownPageStart = Integer.MAX_VALUE;
	/** The sort choice the list was loaded under. */
	private String loadedSortChoice;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_list, container, false);
		listView = (ListView) view.findViewById(R.id.common_list);
		tvNoData = (TextView) view.findViewById(R.id.no_data);
		objectId = getArguments().getLong("objectId");
		setHasOptionsMenu(true);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// At the end of the list, the next page starts after the rows it holds.
				if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > shownPageStart) {
					// Example: page 0 brings 25 rows, so shownPageStart becomes 0; at the end, 25
					// > 0 loads from 25, and while it runs MAX_VALUE blocks repeats. If that page
					// adds no rows, shownPageStart is 25 and 25 > 25 stops further loads.
					refreshObjectListPage(totalItemCount);
				}
			}
		});
		refreshObjectListPage(0);
		return view;
	}

	/**
	 * A sort chosen on another tab reloads this one when it is shown.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// listView is null when the hint arrives before onCreateView; the check also keeps tabs
		// that already match the stored sort from reloading.
		if (isVisibleToUser && listView != null && !getSortChoice().equals(loadedSortChoice)) {
			refreshObjectListPage(0);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.object_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_sort) {
			ObjectSortDialog sortDialog = new ObjectSortDialog();
			Bundle bundle = new Bundle();
			bundle.putLong("objectId", objectId);
			sortDialog.setArguments(bundle);
			sortDialog.initCallBack(this);
			sortDialog.show(getFragmentManager(), "ObjectSortDialog");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Loads the page that starts at startIndex off the main thread, then shows the stored list.
	 */
	public void refreshObjectListPage(final int startIndex) {
		final Context context = getActivity().getApplicationContext();
		final Bundle arguments = getArguments();
		// Closes the scroll gate until onPostExecute reopens it.
		shownPageStart = Integer.MAX_VALUE;
		if (startIndex == 0) {
			// Only a full reload records the sort; later pages follow the order already loaded.
			loadedSortChoice = getSortChoice();
		}
		new AsyncTask<Void, Void, List<Map<String, String>>>() {
			@Override
			protected List<Map<String, String>> doInBackground(Void... voids) {
				// With no service for the object, nothing is fetched and the list shows only what
				// is already stored.
				APIService apiService = APIService.getAPIService(objectId);
				if (apiService != null) {
					apiService.getListObjects(context, objectId, arguments.getString("listIdentifierId"), startIndex,
							arguments.getStringArrayList("keys"), arguments.getStringArrayList("values"));
				}
				// Reads all stored rows of the list, not just the new page, so the adapter always
				// holds every page fetched so far.
				return readStoredRows(context, arguments.getString("listIdentifierId"));
			}

			@Override
			protected void onPostExecute(List<Map<String, String>> rows) {
				// Set before the isAdded check, so the gate reopens even when the fragment has
				// left its activity.
				shownPageStart = startIndex;
				// A detached fragment can no longer touch its views.
				if (!isAdded()) {
					return;
				}
				shownRows.clear();
				shownRows.addAll(rows);
				if (listView.getAdapter() == null) {
					// The adapter is built only once, on the first load, from the object's
					// listFields.
					String[] fields = new AppUtil(context).getHomeViewsInstance(objectId).getListFields()
							.toArray(new String[0]);
					listView.setAdapter(new SimpleAdapter(context, shownRows, R.layout.list_item_row, fields, ROW_VIEWS));
				} else {
					// The same adapter keeps the list where the user scrolled it.
					((SimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
				}
				tvNoData.setText(arguments.getString("noDataMessage"));
				tvNoData.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}.execute();
	}

	private List<Map<String, String>> readStoredRows(Context context, String listIdentifier) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Cursor cursor = context.getContentResolver().query(ListHelper.getContentListUri(objectId), null, null,
				new String[] { listIdentifier }, getSortOrder());
		while (cursor != null && cursor.moveToNext()) {
			try {
				// A row whose JSON fails to parse is logged and skipped; the other rows still
				// show.
				JSONObject record = new JSONObject(
						cursor.getString(cursor.getColumnIndex(ListHelper.AppList.SUMMARY_DATA_JSON)));
				Map<String, String> row = new HashMap<String, String>();
				for (Iterator<String> keys = record.keys(); keys.hasNext();) {
					String key = keys.next();
					// optString turns every value into text; a nested object or array appears as
					// its JSON.
					row.put(key, record.optString(key));
				}
				rows.add(row);
			} catch (JSONException e) {
				MessageLogger.getLoggerInstance().log("ObjectList", "readStoredRows", e.getMessage());
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return rows;
	}

	/**
	 * The object's stored sort: its column's value in the given order, else the order stored.
	 */
	private String getSortOrder() {
		String listTable = ListHelper.getListTableName(objectId);
		// With no sort chosen, rows keep the order they were stored in.
		String sortOrder = listTable + ".rowid";
		Cursor cursor = new ListSortDBHelper().selectSortColumByObjectId(objectId);
		// Needs both a sort row and a non-null column; the "None" choice (null column) keeps rowid
		// order.
		if (cursor.moveToFirst() && cursor.getString(cursor.getColumnIndex(SortColumnsHelper.SORT_COLUMN)) != null) {
			String order = cursor.getString(cursor.getColumnIndex("sort_order"));
			// Example: order "desc" gives "<table>.<sort field> DESC"; any other value, null
			// included, gives ASC.
			sortOrder = listTable + "." + ListHelper.AppList.SORT_FIELD_VALUE + ("desc".equals(order) ? " DESC" : " ASC");
		}
		cursor.close();
		return sortOrder;
	}

	/**
	 * The object's stored sort column and order.
	 */
	private String getSortChoice() {
		Cursor cursor = new ListSortDBHelper().selectSortColumByObjectId(objectId);
		// Column and order joined by a space; with no sort row the choice is "", so a change from
		// none to any sort still differs.
		String choice = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(SortColumnsHelper.SORT_COLUMN))
				+ " " + cursor.getString(cursor.getColumnIndex("sort_order")) : "";
		cursor.close();
		return choice;
	}
}
