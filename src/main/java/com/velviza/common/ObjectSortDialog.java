/*
 * Lets the user pick a sort column and order for one object's list and stores the choice.
 * onViewCreated reads objectId from the arguments (0 when absent) and fills the column spinner
 * from ListSortHelper's cursor. It then preselects the stored column and order from
 * ListSortDBHelper and wires the buttons. Apply writes the selection for objectId and, if
 * initCallBack supplied an ObjectList, asks it to refresh from page 0 before dismissing.
 */
package com.velviza.common;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.velviza.dbhelper.ListSortDBHelper;
import com.velviza.followups.R;

public class ObjectSortDialog extends DialogFragment {

	/**
	 * Set through initCallBack; if that is never called it stays null, and Apply saves without
	 * refreshing the list.
	 */
	private ObjectList callBack;

	public void initCallBack(ObjectList callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_Dialog_NoActionBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.sort_dialog, container, false);
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final Spinner spSortColumn = (Spinner) view.findViewById(R.id.sp_sort_column);
		final Spinner spSortOrder = (Spinner) view.findViewById(R.id.sp_sort_order);
		Button btApply = (Button) view.findViewById(R.id.bt_apply);
		Button btCancel = (Button) view.findViewById(R.id.bt_cancel);

		Bundle data = getArguments();
		long objectId = 0;

		if (data != null) {
			objectId = data.getLong("objectId", 0);
		}

		ListSortHelper listSortHelper = new ListSortHelper(getActivity());
		// Kept open and final because the Apply listener reads the chosen row's sort_column from
		// it later; as a SimpleCursorAdapter source it needs an _id column.
		final Cursor cursor = listSortHelper.getSortColumns(objectId);

		String[] adapterCols = new String[] { "sort_column_name" };
		int[] adapterRowViews = new int[] { android.R.id.text1 };

		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.sort_column_item, cursor,
				adapterCols, adapterRowViews, 0);
		adapter.setDropDownViewResource(R.layout.sort_column_spinner_item);
		spSortColumn.setAdapter(adapter);

		// Preselect the stored sort column and order of this object
		ListSortDBHelper sortHelper = new ListSortDBHelper();
		Cursor sortCursor = sortHelper.selectSortColumByObjectId(objectId);
		if (sortCursor != null && sortCursor.getCount() > 0) {
			sortCursor.moveToFirst();
			String sortColumn = sortCursor.getString(sortCursor.getColumnIndex("sort_column_name"));
			String sortOrder = sortCursor.getString(sortCursor.getColumnIndex("sort_order"));
			if ("desc".equals(sortOrder)) {
				// Order spinner positions are taken as 0 none, 1 ascending, 2 descending, matching
				// the texts Apply maps back; any other stored order selects position 0.
				spSortOrder.setSelection(2);
			} else if ("asc".equals(sortOrder)) {
				spSortOrder.setSelection(1);
			} else {
				spSortOrder.setSelection(0);
			}
			int n = adapter.getCount();

			// Scans the column rows for the first name equal to the stored one; with no match the
			// column spinner keeps its default selection.
			for (int i = 0; i < n; i++) {
				Cursor columnView = adapter.getCursor();
				columnView.moveToPosition(i);
				String columName = columnView.getString(columnView.getColumnIndex("sort_column_name"));
				if (columName.equals(sortColumn)) {
					spSortColumn.setSelection(i);
					break;
				}
			}
		}
		// Only the stored-setting cursor is closed; the column cursor must stay open for Apply.
		if (sortCursor != null) {
			sortCursor.close();
		}

		btCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				getDialog().dismiss();
			}
		});

		final long finalObjectId = objectId;
		btApply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				ListSortDBHelper sortHelper = new ListSortDBHelper();
				ContentValues values = new ContentValues();

				values.put("_id", finalObjectId);

				int selection = spSortColumn.getSelectedItemPosition();
				// Position 0 of the column list means no sort column, so both column fields are
				// stored as null.
				if (selection == 0) {
					values.putNull("sort_column");
					values.putNull("sort_column_name");
				} else {
					cursor.moveToPosition(selection);
					values.put("sort_column",
							cursor.getString(cursor.getColumnIndex("sort_column")));
					values.put("sort_column_name",
							cursor.getString(cursor.getColumnIndex("sort_column_name")));
				}
				// Maps spinner text to stored tokens: "Ascending" to "asc", "Descending" to
				// "desc", anything else to null.
				String sort_order = spSortOrder.getSelectedItem().toString();
				if ("Ascending".equals(sort_order)) {
					sort_order = "asc";
				} else if ("Descending".equals(sort_order)) {
					sort_order = "desc";
				} else {
					sort_order = null;
				}

				values.put("sort_order", sort_order);
				sortHelper.insertUpdateSortField(values, finalObjectId);

				if (callBack != null) {
					// Reloads from page 0 so the list restarts in the new order.
					callBack.refreshObjectListPage(0);
				}
				getDialog().dismiss();
			}
		});

	}
}
